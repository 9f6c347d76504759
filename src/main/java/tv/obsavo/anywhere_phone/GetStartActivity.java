/*
 * Shows a swipeable tutorial of guide images, picking a phone or tablet set, with a dot indicator
 * below it; the last page gets a start button leading to login and the EN/TH language buttons. The
 * activity owns the image list, and each HelpFragment calls back into it for its image and its
 * start button, so the fragments only work inside this activity. If no generic data is loaded yet,
 * onCreate starts a connection, and onAnywhereComplete chains connect, then notice, then user
 * info, with an optional warning dialog before user info. Tapping the language buttons in a fixed
 * pattern reveals a developer-mode button.
 */
package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.view.CirclePageIndicator;

public class GetStartActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {

	private Button mbtEN, mbtTH;

	HelpPagerAdapter mPagerAdapter;
	ViewPager mViewPager;
	CirclePageIndicator mIndicator;

	/**
	 * Stays null until InitialData runs; getCount guards against null, but getImageResID and
	 * isShowGetStarted read it directly.
	 */
	int[] mGuideImages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getstart);

		mbtEN = (Button) findViewById(R.id.btn_en);
		mbtTH = (Button) findViewById(R.id.btn_th);
		// Styles the language buttons for the stored language before the pager exists.
		UpdateLanguage();

		// Data, adapter, pager and indicator are only set up when no adapter is held yet, and
		// InitialData must run before the adapter is attached so getCount sees the images.
		if (mPagerAdapter == null) {

			InitialData();

			mPagerAdapter = new HelpPagerAdapter(getSupportFragmentManager());
			mViewPager = (ViewPager) findViewById(R.id.imageslide);
			mViewPager.setAdapter(mPagerAdapter);

			mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mViewPager);
			// Radius and stroke are given as 4 and 1 and converted through Utils.getPixel.
			mIndicator.setRadius(Utils.getPixel(4));
			mIndicator.setStrokeWidth(Utils.getPixel(1));
			mIndicator.setStrokeColor(Color.LTGRAY);
			mIndicator.setPageColor(0xaaffffff);
			mIndicator.setFillColor(Utils.getResourceColor(getApplicationContext(), R.color.obsavo));
			mIndicator.setSnap(true);
			mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Language buttons are only shown on the last tutorial page
					if (isShowGetStarted(position)) { 
						showLanguageSwitcher(true);
					} else { 
						showLanguageSwitcher(false);
					}
				}

				@Override
				public void onPageSelected(int position) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			mViewPager.setCurrentItem(0);

			// The reply to this request arrives in onAnywhereComplete with the "connect_anywhere"
			// tag.
			if (ShareData.getGeneric() == null) {
				anywhereConnect().connectAnywhere();
			}
		}

		mbtEN.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// An EN tap counts as 0 in the debug pattern and a TH tap as 1.
				ShareData.getSetting().setGeneralLanguage("en");
				UpdateLanguage(); 
				updateDebugSequence(0);
			}
		});
		mbtTH.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				ShareData.getSetting().setGeneralLanguage("th"); 
				UpdateLanguage();
				updateDebugSequence(1); 
			}
		});
		

		// The side frames are hidden on this screen.
		findViewById(R.id.frameLeft).setVisibility(View.GONE);
		findViewById(R.id.frameRight).setVisibility(View.GONE);

		findViewById(R.id.btnDevMode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.goNextScreen(CustomLoginActivity.class, true);
			}
		});
		
		// Returning false leaves the hover event unconsumed, so the button's default handling
		// still runs after the popup shows the action code.
		mbtEN.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				Utils.showPopup(GetStartActivity.this, "","on Hover " + event.getAction(), null, null, null, null,null);
				return false;
			}
		});
	}
	int inputSequence = 0;
	/**
	 * Sixteen taps, where 0 is EN and 1 is TH.
	 */
	int[] patternDebug = new int[]{0,1,1,0,0,1,1,1,0,0,0,1,1,0,0,1};
	
	// Tracks EN/TH taps; the full pattern reveals the developer mode button
	void updateDebugSequence(int index){
		// A match moves one step forward and any miss resets to 0 without re-checking that tap.
		// For example, at step 2 the pattern expects TH; an EN tap there resets to 0, even though
		// EN is also the pattern's first entry.
		inputSequence = patternDebug[inputSequence]==index?inputSequence+1:0; 
		// After all 16 taps match, the counter restarts and the hidden developer button slides in.
		if (inputSequence==patternDebug.length){
			inputSequence = 0;
			Utils.loadAnimation(findViewById(R.id.btnDevMode), R.anim.push_top_in, 0, 0.5f, null);			
		} 
	}

	@Override
	protected void onResume() {
		// If sending the view fails, the app's launch intent is started with
		// FLAG_ACTIVITY_CLEAR_TOP, and super.onResume still runs afterwards.
		try {
			ShareData.anywhereAnalytic.sendView("/tutorial");
		} catch (Exception e) {
			e.printStackTrace();
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class HelpPagerAdapter extends FragmentPagerAdapter {
		public HelpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The page index travels in the fragment arguments, so a fragment rebuilt by the
			// framework can still find its image.
			Fragment fragment = new HelpFragment();
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return (mGuideImages == null ? 0 : mGuideImages.length);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}
	}

	public static class HelpFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = null;
			try {
				view = inflater.inflate(R.layout.help_view, null);
				// The cast assumes the host activity is GetStartActivity.
				int position = getArguments().getInt("position");
				int resId =  ((GetStartActivity)getActivity()).getImageResID(position);
				AnywhereImageView imageView = (AnywhereImageView) view.findViewById(R.id.imageHelp);					 
				imageView.setImageFromResource(resId,0.20f);
				// The view is tagged with its boxed position so UpdateLanguage can find it with
				// findViewWithTag; if anything throws, the fragment returns whatever view was
				// built, or null.
				view.setTag(position); 
				((GetStartActivity)getActivity()).updateStartButton(view, position);

			} catch (Throwable e) {
				e.printStackTrace();
			}
			
			return view;
		}

	}

	public int getImageResID(int position) {
		return (mGuideImages[position]);
	}

	public boolean isShowGetStarted(int position) {
		// With three images, only position 2 counts as the last page.
		return (position == (mGuideImages.length - 1));
	}

	public void InitialData() {
		
		// Every branch fills exactly three images, so the tutorial always has three pages.
		if(Utils.isPhone())
		{
			mGuideImages = new int[] { R.drawable.tutorial_1_phone,	R.drawable.tutorial_2_phone, R.drawable.tutorial_3_phone };
		}
		else
		{
			mGuideImages = new int[] { R.drawable.tutorial_1_tablet,	R.drawable.tutorial_2_tablet,R.drawable.tutorial_3_tablet };
		}
	}

	public void UpdateLanguage() {
		try {
			// Any stored language other than "en" gets the TH-highlighted look.
			if (ShareData.getSetting().getGeneralLanguage().equals("en")) {
				mbtEN.setBackgroundResource(ShareData.resource().getResource("language_en_button"));
				mbtTH.setBackgroundResource(ShareData.resource().getResource("language_d_th_button"));
			} else {
				mbtEN.setBackgroundResource(ShareData.resource().getResource("language_d_en_button"));
				mbtTH.setBackgroundResource(ShareData.resource().getResource("language_th_button"));
			}

			// On tablets both buttons are resized to 40 with a right margin of 10, and only the TH
			// button also gets a top margin of 10.
			if (Utils.isTablet()){
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mbtTH.getLayoutParams();
				lp.width = (int) Utils.getPixel(40);
				lp.height = (int) Utils.getPixel(40);
				lp.rightMargin = (int) Utils.getPixel(10);
				lp.topMargin = (int) Utils.getPixel(10);
				mbtTH.setLayoutParams(lp);
				
				lp = (RelativeLayout.LayoutParams)mbtEN.getLayoutParams();
				lp.width = (int) Utils.getPixel(40);
				lp.height = (int) Utils.getPixel(40);
				lp.rightMargin = (int) Utils.getPixel(10);
				mbtEN.setLayoutParams(lp);
			}
			
			// Pages the pager has not created yet have no tagged view, so they come back null and
			// updateStartButton skips them.
			for(int i=0;i<mGuideImages.length; i++){
				View v = mViewPager.findViewWithTag(i);
				updateStartButton(v, i);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLanguageSwitcher(boolean show) {
		mbtEN.setVisibility(show ? View.VISIBLE : View.GONE);
		mbtTH.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Non-final pages hide the button; the final page gets the login navigation and the current
	 * resource background.
	 */
	public void updateStartButton(View view, int position) {
		if (view != null) {
			Button btStart = (Button) view.findViewById(R.id.btnGetStart);
			if (isShowGetStarted(position)) { 
				btStart.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) { 
						Utils.goNextScreen(LoginActivity.class, true);
					}
				});

				btStart.setBackgroundResource(ShareData.resource().getResource(
						"getstarted_button"));
			} else { 
				btStart.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnywhereComplete(AnywhereConnect.Result result) {
		final GetStartActivity _this = this;
		// The 3803 status code is checked before the tag, so a reply carrying it from any request
		// shows the update popup instead of continuing the chain.
		if (result.status_code == 3803) { 
			Utils.showUpdatePopup(this,ShareData.getGeneric().getString("app.update.text",ShareData.getSetting().getGeneralLanguage()),
							ShareData.getGeneric().getString("app.update.android.url"));
		} else if (result.urlTag.equalsIgnoreCase("connect_anywhere")) { 
			if (result.status == 200) { // success
				// A successful connect moves on to the notice request, whose reply comes back with
				// the "request_notice" tag.
				anywhereConnect().requestNotice();
			} else { //fail
				// Retry starts the connection again and Close finishes the activity; any exception
				// while building the popup is swallowed and no popup appears.
				try {
					String msg = result.description.getText(ShareData .getSetting().getGeneralLanguage());
					Utils.showPopup(this, "",msg,ShareData.resource().getString("generic_error_popup_retry",ShareData.getSetting().getGeneralLanguage()),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									anywhereConnect().connectAnywhere();
									dialog.dismiss();
								}
							},ShareData.resource().getString( "generic_error_popup_close", ShareData.getSetting().getGeneralLanguage()),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									_this.finish();
								}
							}, null);
				} catch (Exception ex) {
				}
			}
		} else if (result.urlTag.equalsIgnoreCase("request_notice")) { // Notice response
			if (result.status == 200) {
				// A successful notice body is parsed as JSON; a failed notice request skips the
				// warning and goes straight to user info.
				JSONWrapper json = JSONWrapper.createWithString(result.handle.getResult());
				openWarning(json);
			} else {
				anywhereConnect().requestUserInfo(
						ShareData.getSetting().getAnywhereToken());
			}
		}
	}

	public void openWarning(JSONWrapper json) {
		// When "display" is false there is no dialog and user info is requested at once; otherwise
		// that request waits for the dialog to be dismissed.
		if (!json.getBool("display")) {
			anywhereConnect().requestUserInfo(
					ShareData.getSetting().getAnywhereToken());
		} else {
			String notice = json.getString("info_text", ShareData.getSetting().getGeneralLanguage());
			Dialog dlg = Utils.showDialog(this, "", notice, 1, R.layout.popup_tmh_warning, null);
			if (dlg!=null)
			{
				Utils.setFont(dlg.findViewById(R.id.buttonOk), ShareData.getFontLight(), 24, 26);
				((ImageView) dlg.findViewById(R.id.imageLabel)).setImageDrawable(Utils.getResourceDrawable(getApplicationContext(), ShareData.resource().getResource("img_warning_label")));
				((Button)dlg.findViewById(R.id.buttonOk)).setText(ShareData.resource().getString("button_purchase_ok"));
				// The warning dialog is stretched to fill the screen.
				dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT); 
				dlg.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The OK button only hides the dialog, and the dismiss listener below
						// continues the chain.
						Utils.hideDialog();
					}
				});
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					}
				});
			}
		}
	}
}
