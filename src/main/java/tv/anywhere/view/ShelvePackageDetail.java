/*
 * Shows the detail panel for one shelf package: its header, its expiry date, its buy buttons and a
 * list of the programs it holds. show() styles and animates the panel, resets it to an empty state
 * and covers it with a loading overlay. The caller then passes the package JSON to
 * UpdateProgramData, which fills the views, wires the purchase buttons and recounts the programs
 * the user owns. Each buy button stores paymentType, then either opens the purchase right away or
 * asks for confirmation when some programs are already owned. hide() animates the panel out and
 * calls clearView and postHide only when the fade ends.
 */
package tv.anywhere.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class ShelvePackageDetail extends SuperRelativeLayout {
	/**
	 * Passed unchanged to openPurchasePackage by both buy buttons and by the confirmation dialog;
	 * this class never assigns it beyond the empty default.
	 */
	public String currentPackageCode = "";
	/**
	 * Set by a buy button before showPopup runs, so the dialog's OK opens the purchase with the
	 * same payment type as the button that was tapped.
	 */
	public String paymentType = "";
	/**
	 * True from hide() until the next show(); both close paths check it, so taps during the
	 * fade-out cannot start hide() a second time.
	 */
	public boolean closingView = false;
	/**
	 * Key looked up in the "payments" object for the first buy button, and copied into paymentType
	 * when that button is tapped.
	 */
	String paymentField = "CC";
	/**
	 * Recomputed by CheckOwnedProgram at the end of every UpdateProgramData; any value above zero
	 * makes the buy buttons confirm through showPopup first.
	 */
	int ownedProgram = 0;
	int totalProgram = 0;
	
	/**
	 * Last JSON passed to UpdateProgramData; null selects the empty, hidden-header state.
	 */
	JSONWrapper libraryInfo = null;
	/**
	 * The package's "programs" array, read by CheckOwnedProgram and ProgramDetailAdapter; it is
	 * assigned only when UpdateProgramData receives non-null info.
	 */
	JSONWrapperArray programList = null;
	
	public ShelvePackageDetail(Context context) {
		super(context);
	}

	public ShelvePackageDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShelvePackageDetail(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Wires listeners on child views, so it must run before the panel is used; the empty listeners
	 * make those views clickable, so they consume taps instead of passing them through.
	 */
	public void InitialView() {
		//
		// program detail
		//
		findViewById(R.id.btnCloseLibaryDetail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isOpening() && !closingView )
					hide();
			}
		});
		
		// The empty listener makes the loading overlay swallow taps while data is pending.
		findViewById(R.id.lineupLoading).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// UpdateProgramData later replaces this empty listener with one that closes the panel.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}
	

	@Override
	public void show() {
		closingView = false;
		
		// Library Detail
		Utils.setFont(findViewById(R.id.textLibraryDetailTitle), ShareData.getFontBold(), 26, 28);
		Utils.setFont(findViewById(R.id.textProgramDetailExpire), ShareData.getFontLight(), 18, 20);
		Utils.setFont(findViewById(R.id.textLibraryDetail2), ShareData.getFontMedium(), 22, 24);
		Utils.setFont(findViewById(R.id.textOR), ShareData.getFontMedium(), 20, 22);
		Utils.setFont(findViewById(R.id.buttonBuyIAP), ShareData.getFontMedium(), 20, 22);
		Utils.setFont(findViewById(R.id.buttonBuyAC), ShareData.getFontMedium(), 20, 22);
		
		// The view is made visible before its fade-in, so the animation has something to draw.
		setVisibility(View.VISIBLE);
        Utils.loadAnimation(findViewById(R.id.btnCloseLibaryDetail), R.anim.push_top_in, View.VISIBLE, 0.8f, null);
		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.5f, null);

		// A null update hides the header and list, blanks every text and hides both buy buttons,
		// because their labels stay empty; the loading overlay then covers the panel until real
		// data arrives.
		UpdateProgramData(null);
		showLoading();
		super.show();
	}

	@Override
	public void hide() {
		// Set first, so taps that arrive while the exit animations run are ignored.
		closingView = true;

		Utils.loadAnimation(findViewById(R.id.btnCloseLibaryDetail), R.anim.push_top_out, View.GONE, 0.3f, null);
		Utils.loadAnimation(findViewById(R.id.headSectionContainer), R.anim.push_top_out, View.GONE, 0.5f, null);
		Utils.loadAnimation(findViewById(R.id.headShadow), R.anim.push_top_out, View.GONE, 0.5f, null);
		Utils.loadAnimation(findViewById(R.id.listLibraryScheduleContainer), R.anim.fade_out, View.GONE, 0.3f, null);
		Utils.loadAnimation(findViewById(R.id.listLibraryDetailSchedule), R.anim.push_bottom_out, View.GONE, 0.3f, null);
		// clearView and postHide wait for the whole-view fade to finish, so the content stays on
		// screen during the animation.
		Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
			@Override
			public void onFinish(View target) {
				clearView();
				postHide();
			}
		});
		super.hide();
	}
	
	
	/**
	 * Has an empty body; hide() calls it once the fade-out completes.
	 */
	public void clearView() {
	}
	
	
	public void showLoading() {
		// Any exception from these lookups is swallowed, so a failure leaves the overlay in
		// whatever state it had reached.
		try {
			findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
			Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1.0f, null);
			Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textLoadingTitle), ShareData.getFontBold(), 24, 24);
			((TextView)findViewById(R.id.lineupLoading).findViewById(R.id.textLoadingTitle)).setText( ShareData.resource().getString("dialog_loading_title"));
		}
		catch(Exception e) {
		}
	}

	public void hideLoading( float duration ) {
		try {
			// Forcing VISIBLE first means the fade-out always plays, even if the overlay was
			// already gone; the animation then ends at GONE after `duration`.
			findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
			Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, duration, null);
		}
		catch(Exception e) {
		}
	}
	
	
	public void UpdateProgramData(JSONWrapper info) {
		libraryInfo = info;
		// Every label defaults to "", so the null path blanks the texts and the visibility block
		// below hides both buy buttons.
		String img_url = "";
		String mainTitle = "";
		String subTitle = "";
		String date = "";
		String labelIAP = "";
		String labelAC = "";
		
		if( libraryInfo == null) {
			findViewById(R.id.headSectionContainer).setVisibility(View.INVISIBLE);
            findViewById(R.id.headShadow).setVisibility(View.INVISIBLE);
            findViewById(R.id.listLibraryScheduleContainer).setVisibility(View.INVISIBLE);
		}
		
		if( libraryInfo != null) {
			Utils.loadAnimation(findViewById(R.id.headSectionContainer), R.anim.push_top_in, View.VISIBLE, 0.3f, null);
			Utils.loadAnimation(findViewById(R.id.headShadow), R.anim.push_top_in, View.VISIBLE, 0.3f, null);
            Utils.loadAnimation(findViewById(R.id.listLibraryScheduleContainer), R.anim.fade_in, View.VISIBLE, 0.5f, null);
            Utils.loadAnimation(findViewById(R.id.listLibraryDetailSchedule), R.anim.push_bottom_in, View.VISIBLE, 0.5f, null);
			
			// The "programs" array must hold at least one entry, because the subtitle comes from
			// the first one and getObject(0) is used without a null check.
			programList = libraryInfo.getArray("programs");
			JSONWrapper program = programList.getObject(0);
			
			// Program Information
			img_url = Utils.GetLibraryImageUrl(libraryInfo, false, false, true);
			mainTitle = Utils.GetLibraryName(libraryInfo);
			subTitle = program.getString("title", ShareData.getSetting().getGeneralLanguage());

			// Expire date
			long js = libraryInfo.getLong("off_shelf");
			String d = Utils.unixTimeStampToStringWithFormat(String.valueOf(js), "dd");
			String m = Utils.unixTimeStampToStringWithFormat(String.valueOf(js), "M");
			String y = Utils.unixTimeStampToStringWithFormat(String.valueOf(js), "yyyy");
			date = d+" "+ShareData.resource().getString("month_short_name_"+m)+" "+Utils.convertYear(Integer.parseInt(y));
			date = ShareData.resource().getString("library_expire_label")+date;
			
			
			//
			//  UI
			//
			ImageView imgView = (ImageView) findViewById(R.id.imageLibraryDisplay);;

			Log.d(">", "load="+img_url);
			imgView.setVisibility(View.VISIBLE);
			ShareData.LoadImage(img_url, imgView);
	
			// Payment methods
			JSONWrapper payments = libraryInfo.getObject("payments");
			if( payments!=null ) {
				JSONWrapper pamentInfo = payments.getObject(paymentField);
				if( pamentInfo!=null ) {
					// The label is the buy text, the amount and the currency sign, separated by
					// spaces: an amount of 99 gives "<buy label> 99 <sign>".
					labelIAP = ShareData.resource().getString("library_buyiap_label")+" "+pamentInfo.getString("amount")+" "+Utils.GetCurrencySign(pamentInfo.getString("unit"));
				}
				JSONWrapper pamentInfo2 = payments.getObject("AC");
				if( pamentInfo2!=null ) {
					labelAC = ShareData.resource().getString("library_buyac_label");
				}
			}
			
			
			// Library Detail program list
			ListView lv = (ListView) findViewById(R.id.listLibraryDetailSchedule);
			// A new adapter is built on each update and reads the shared programList; the rows are
			// display-only, with no selection highlight and an empty item-click handler.
			lv.setAdapter(new ProgramDetailAdapter());
			lv.setClickable(false);
			lv.setFocusable(false);
			lv.setSelected(false);
			lv.setSelector(Utils.getResourceDrawable(getContext(),tv.obsavo.R.drawable.transparent));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				}
			});
	
	
			// Purchase Info
			OnClickListener signInEvent = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// check it's not in processing anything 
					if( !( (PlayerActivity) getContext()).checkRetryAll()) {
						paymentType = paymentField;
						if( ownedProgram > 0 ) {
							showPopup();
						}
						else {
							( (PlayerActivity) getContext()).openPurchasePackage(currentPackageCode, paymentType);
						}
					}
				}
			};
			findViewById(R.id.buttonBuyIAP).setOnClickListener(signInEvent);
	
			// Same flow as the first button, but with the fixed payment type "AC".
			signInEvent = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// check it's not in processing anything 
					if( !( (PlayerActivity) getContext()).checkRetryAll()) {
						paymentType = "AC";
						if( ownedProgram > 0 ) {
							showPopup();
						}
						else {
							( (PlayerActivity) getContext()).openPurchasePackage(currentPackageCode, paymentType);
						}
					}
				}
			};
			findViewById(R.id.buttonBuyAC).setOnClickListener(signInEvent);
		}	
		
		// Taps inside the content frame are absorbed here, so only taps outside it reach the outer
		// listener below, which closes the panel.
		findViewById(R.id.frameLibraryDetailContainer).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( isOpening() && !closingView )
					hide();
			}
		});
		
		
		{
			( (TextView) findViewById(R.id.textLibraryDetailTitle)).setText(mainTitle);
			( (TextView) findViewById(R.id.textLibraryDetail2)).setText(subTitle);
			( (TextView) findViewById(R.id.textProgramDetailExpire)).setText(date);

			( (TextView) findViewById(R.id.textOR)).setText(ShareData.resource().getString("library_or_label"));
			( (Button) findViewById(R.id.buttonBuyIAP)).setText(labelIAP);
			( (Button) findViewById(R.id.buttonBuyAC)).setText(labelAC);
			
			// Both buttons and the "or" text are shown first, then an empty label hides its button
			// and the "or" text; with a single payment method, e.g. only "AC", that button appears
			// alone.
			findViewById(R.id.textOR).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonBuyAC).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonBuyIAP).setVisibility(View.VISIBLE);
			if( labelAC.equals("")) {
				findViewById(R.id.textOR).setVisibility(View.GONE);
				findViewById(R.id.buttonBuyAC).setVisibility(View.GONE);
			}
			if( labelIAP.equals("")) {
				findViewById(R.id.textOR).setVisibility(View.GONE);
				findViewById(R.id.buttonBuyIAP).setVisibility(View.GONE);
			}
		
		}

		// Runs last, so ownedProgram and totalProgram are current before either buy button can be
		// tapped.
		CheckOwnedProgram();
	}

	
	/**
	 * Counts entries in programList that the library reports as owned. Entries without a "program"
	 * object count toward the total but are never owned: 5 entries with 2 owned give totalProgram
	 * 5 and ownedProgram 2.
	 */
	public void CheckOwnedProgram() {
		ownedProgram = 0;
		totalProgram = 0;
		
		// check how many programs are owned
		if(programList!=null) {
			totalProgram = programList.length();
			for(int i=0; i<totalProgram; i++) {
				if(programList.getObject(i)!=null && programList.getObject(i).getObject("program")!=null) {
					String pid = programList.getObject(i).getObject("program").getString("program_id");
					boolean owned = ShareData.getLibrary().getMyProgramOwned(pid);
					if( owned )
						ownedProgram += 1;
				}
			}
		}
	}
	
	
	public void showPopup() {
		AlertDialog.Builder alDlg = new AlertDialog.Builder(getContext());
		TextView myMsg = new TextView(getContext());
		
		// Full when every counted entry is owned (5 of 5): that message shows with a single OK
		// that only closes the dialog. Otherwise "%@" is replaced by the owned count, and OK opens
		// the purchase with the stored paymentType.
		boolean fullPack = (totalProgram-ownedProgram)==0?true:false;
		if( fullPack )
			myMsg.setText("\n"+ShareData.resource().getString("msg_purchasefull_package")+"\n");
		else
			myMsg.setText("\n"+ShareData.resource().getString("msg_purchase_package").replace("%@", ""+ownedProgram)+"\n");
		
		myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
		alDlg.setView(myMsg);
		
		if( fullPack ) {
			alDlg.setPositiveButton(ShareData.resource().getString("button_purchase_ok"), new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.cancel(); /* User clicked OK */
	              }
	          });
		}
		else {
			alDlg.setPositiveButton(ShareData.resource().getString("button_purchase_ok"), new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
		                dialog.cancel(); /* User clicked OK */
                  		((PlayerActivity) getContext()).openPurchasePackage(currentPackageCode,paymentType);
	              }
	          });
			alDlg.setNegativeButton(ShareData.resource().getString("button_purchase_cancel"), new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int whichButton) {
	                dialog.cancel(); /* User clicked CANCEL */
	              }
	          });
		}

		// Fonts are applied after show(), because the dialog's button views exist only from then
		// on; each lookup is null-checked because not every button id is present.
		AlertDialog dialog = alDlg.show();
		dialog.setCanceledOnTouchOutside(true);
		
		View v = (View) dialog.findViewById(android.R.id.closeButton);
		if( v!= null ) Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
		
		v = (View) dialog.findViewById(android.R.id.button1);
		if( v!= null ) Utils.setFont(v, ShareData.getFontMedium(), 18, 24);

		v = (View) dialog.findViewById(android.R.id.button2);
		if( v!= null ) Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
		
		v = (View) dialog.findViewById(android.R.id.button3);
		if( v!= null ) Utils.setFont(v, ShareData.getFontMedium(), 18, 24);
		
		Utils.setFont((View)myMsg, ShareData.getFontMedium(), 18, 24);
	}

	
	
	/**
	 * ProgramDetailAdapter
	 */
	public class ProgramDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// getItem and getItemId below return placeholders; rows are built straight from
			// programList by position.
			return programList!=null?programList.length():0;
		}

		@Override
		public Object getItem(int position) {
			return "";
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A view is inflated only when none is recycled; the resets below clear texts and the
			// tag background, so a recycled row never shows another entry's data.
			if( convertView==null ) {
				convertView = View.inflate(ShelvePackageDetail.this.getContext(), R.layout.row_shelvedetail_program, null);
			}
			
			if( convertView!=null ) {
				Utils.setFont(convertView.findViewById(R.id.textDate), ShareData.getFontMedium(), 20, 22);
				Utils.setFont(convertView.findViewById(R.id.textProgramDuration), ShareData.getFontMedium(), 20, 22);
				Utils.setFont(convertView.findViewById(R.id.textProgramTitle), ShareData.getFontLight(), 20, 22);
				Utils.setFont(convertView.findViewById(R.id.textProgramTag), ShareData.getFontMedium(), 20, 22);
			}
			
			if( convertView!=null && programList!=null ) {
				((TextView)convertView.findViewById(R.id.textDate)).setText("");
				((TextView)convertView.findViewById(R.id.textProgramDuration)).setText("");
				((TextView)convertView.findViewById(R.id.textProgramTitle)).setText("");
				((TextView)convertView.findViewById(R.id.textProgramTag)).setText("");
				convertView.findViewById(R.id.textProgramTag).setBackgroundResource(R.drawable.round_rect_flat_lightgray_r3);
				JSONWrapper library = programList.getObject(position);
				if( library!=null ) {
					JSONWrapper program = library.getObject("program");
					JSONWrapper streaminginfo = null;
					if( program!=null ) {
						// The row date is relative to server time; showing_date defaults to
						// "content_date" and is replaced by
						// library_program.streaminginfo.streaming.start_time whenever that path
						// exists.
						long now = Utils.nowOnServerSecond();
						long content_date = program.getLong("content_date");
						long showing_date = content_date;
						JSONWrapper library_program = library.getObject("library_program");
						if(library_program!=null) {
							streaminginfo = library_program.getObject("streaminginfo");
						}	
						if( streaminginfo!=null ) {
							JSONWrapper streaming = streaminginfo.getObject("streaming");
							if( streaming!=null ) {
								long start_time = streaming.getLong("start_time");
								showing_date = start_time;
							}
						}
						String pid = program.getString("program_id");
						boolean owned = ShareData.getLibrary().getMyProgramOwned(pid);
						String title = library.getString("title", ShareData.getSetting().getGeneralLanguage());
						
						((TextView)convertView.findViewById(R.id.textDate)).setText(Utils.getProgramDate(now, showing_date));
						((TextView)convertView.findViewById(R.id.textProgramDuration)).setText(Utils.getProgramTime(showing_date));
						((TextView)convertView.findViewById(R.id.textProgramTitle)).setText(title);
						
						// Owned programs get a magenta tag with the owned text; others get the
						// gray tag with the entry's "tag" field, or an empty tag when that field
						// is null.
						if( owned ) {
							convertView.findViewById(R.id.textProgramTag).setBackgroundResource(R.drawable.round_rect_magenta_r2);
							((TextView)convertView.findViewById(R.id.textProgramTag)).setText(ShareData.resource().getString("row_owned_tag"));
						}
						else {
							convertView.findViewById(R.id.textProgramTag).setBackgroundResource(R.drawable.round_rect_flat_lightgray_r3);
							if( library.isNull("tag") )
								((TextView)convertView.findViewById(R.id.textProgramTag)).setText("");
							else
								((TextView)convertView.findViewById(R.id.textProgramTag)).setText(library.getString("tag"));
						}
					}
				}
			}
			return convertView;
		}
	}
	
}
