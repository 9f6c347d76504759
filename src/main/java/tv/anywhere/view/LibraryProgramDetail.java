/*
 * Shows one library entry as an overlay, with its artwork, title and expiry date above a list of
 * its programs, and lets the user start a program or jump to the store. The activity passes data
 * in through UpdateProgramData, and UpdateView fills the header. The list adapter reads the same
 * programList and asks each program's CanPlay record which icons, date and progress ring its row
 * shows. Row taps and PlayProgram both start playback through Utils.PlayLibrary and record view
 * history when it succeeds. The flag that hide sets makes the buttons ignore taps until show
 * clears it.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.anywhere.data.LibraryData;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class LibraryProgramDetail extends SuperRelativeLayout {
	/**
	 * Set by hide and cleared by show; every click handler checks it so that a second hide or a
	 * store jump cannot start while the fade-out is running.
	 */
	public boolean closingView = false;
	/**
	 * Read by InitialView, show and hide, so it must be set before InitialView for the close
	 * button's visibility and animations to agree.
	 */
	public boolean showClose = false;
	
	/**
	 * Overwritten in getView with the code of whichever row was bound last; the store button looks
	 * up library info with it.
	 */
	String tv_show_code = "";
	String currentWorld = "";
	JSONWrapper libraryInfo = null;
	ArrayList<JSONWrapper> programList = null;
	HashMap<Integer, Integer> programPlayable = new HashMap<Integer, Integer>();
	
	public LibraryProgramDetail(Context context) {
		super(context);
	}
	
	public LibraryProgramDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LibraryProgramDetail(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Wires the list adapter and all click handlers; call it once after the layout is inflated and
	 * before show.
	 */
	public void InitialView() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		Utils.setBlurBackground(this, 0x88000000);
		
		// The close button exists only when showClose is set; the show and hide animations skip it
		// otherwise.
		findViewById(R.id.btnCloseLibaryDetail).setVisibility(showClose ? VISIBLE : GONE);
		
		((ListView) findViewById(R.id.listLibraryDetailSchedule)).setAdapter(new ProgramDetailAdapter());
		((ListView) findViewById(R.id.listLibraryDetailSchedule)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row layout from getView holds a CircleProgressBar under this id, so the cast
				// matches what the adapter inflates.
				View v = view.findViewById(R.id.progressLive);
				CircleProgressBar progress = (CircleProgressBar) v;
				View play_icon = view.findViewById(R.id.imagePlayIcon);
				
				// getView() shows the play icon with the progress ring only when a row can be
				// started. A failed row shows the icon without the ring, so both are checked.
				if (play_icon.getVisibility() == View.VISIBLE && progress.getVisibility() == View.VISIBLE) {
					// can play
					if (Utils.PlayLibrary((PlayerActivity) getContext(), programList, position, true))
						ShareData.AddViewHistory("library_detail", libraryInfo, programList, currentWorld);
				}
			}
		});
		
		findViewById(R.id.buttonLibraryDetailOpenStore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store shelf comes from the shared library data for currentWorld and
				// tv_show_code; when no info is found the tap does nothing and the overlay stays
				// open.
				if (isOpening() && !closingView) {
					JSONWrapper info = ShareData.getLibrary().getInfo(currentWorld, tv_show_code);
					if (info != null) {
						hide();
						((PlayerActivity) getContext()).openStore(info.getString("main_shelf"));
					}
				}
			}
		});
		
		findViewById(R.id.btnCloseLibaryDetail).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpening() && !closingView) {
					hide();
				}
			}
		});
		
		// A listener on the content container makes it consume its own taps, so they do not reach
		// the root listener below, which closes the overlay.
		findViewById(R.id.frameLibraryDetailContainer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		// A tap on the dimmed area around the container closes the overlay.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpening() && !closingView) {
					hide();
				}
			}
		});
	}
	
	@Override
	public void show() {
		// Cleared first so the buttons respond again after an earlier hide.
		closingView = false;
		
		Utils.setFont(findViewById(R.id.textLibraryDetailTitle), ShareData.getFontBold(), 26, 28);
		Utils.setFont(findViewById(R.id.textProgramDetailExpire), ShareData.getFontLight(), 18, 22);
		
		findViewById(R.id.buttonLibraryDetailOpenStore).setBackgroundResource(ShareData.resource().getResource("library_button_openstore"));
		// The store button is styled but hidden on every show.
		findViewById(R.id.buttonLibraryDetailOpenStore).setVisibility(View.GONE);
		
		// The root is made visible before the section animations start so they run on a shown
		// view.
		setVisibility(View.VISIBLE);
		if (showClose)
			Utils.loadAnimation(findViewById(R.id.btnCloseLibaryDetail), R.anim.push_top_in, View.VISIBLE, 0.8f, null);
		Utils.loadAnimation(findViewById(R.id.headSectionContainer), R.anim.push_top_in, View.VISIBLE, 0.3f, null);
		Utils.loadAnimation(findViewById(R.id.headShadow), R.anim.push_top_in, View.VISIBLE, 0.3f, null);
		Utils.loadAnimation(findViewById(R.id.bottomSectionContainer), R.anim.push_bottom_in, View.VISIBLE, 0.5f, null);
		Utils.loadAnimation(LibraryProgramDetail.this, R.anim.fade_in, View.VISIBLE, 0.5f, (AnywhereAnimationListener.AnywhereAnimationEvent) null);
		super.show();
	}
	
	@Override
	public void hide() {
		closingView = true;
		
		if (showClose)
			Utils.loadAnimation(findViewById(R.id.btnCloseLibaryDetail), R.anim.push_top_out, View.GONE, 0.3f, null);
		Utils.loadAnimation(findViewById(R.id.headSectionContainer), R.anim.push_top_out, View.GONE, 0.5f, null);
		Utils.loadAnimation(findViewById(R.id.headShadow), R.anim.push_top_out, View.GONE, 0.5f, null);
		Utils.loadAnimation(findViewById(R.id.bottomSectionContainer), R.anim.push_bottom_out, View.GONE, 0.3f, null);
		// Only the root fade-out has a finish callback, so clearView and postHide run once the
		// whole overlay has faded, while super.hide below runs at once.
		Utils.loadAnimation(LibraryProgramDetail.this, R.anim.fade_out, View.GONE, 0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent(){
			@Override
			public void onFinish(View target) {
				clearView();
				LibraryProgramDetail.this.postHide();
			}});
		super.hide();
	}
	
	public void clearView() {
	}
	
	/**
	 * Fades in the loading panel and sets its localized title each time it is shown.
	 */
	public void showLoading() {
		findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1.0f, null);
		Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textTitle), ShareData.getFontBold(), 24, 24);
		((TextView) findViewById(R.id.lineupLoading).findViewById(R.id.textTitle)).setText(ShareData.resource().getString("dialog_loading_title"));
	}
	
	public void hideLoading() {
		// The panel is made visible first so the fade-out animation has a shown view to run on.
		findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
		Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, 1.0f, null);	
	}
	
	/**
	 * Fills the header from libraryInfo and does nothing while it is null.
	 */
	public void UpdateView() {
		if (libraryInfo != null) {
			String img = Utils.GetLibraryImageUrl(libraryInfo, false, false, true);
			String title = Utils.GetLibraryName(libraryInfo);
			
			String expire = "";
					
			// The expiry label comes from the first program only; an empty or null list leaves it
			// blank.
			if (programList != null && programList.size() > 0) {
				JSONWrapper program_info = programList.get(0);
				long expiration = program_info.getLong("expiration");
				// An expiration of zero or less leaves the label empty.
				if (expiration > 0) {
					String dd = Utils.unixTimeStampToStringWithFormat(String.valueOf(expiration), "dd");
					String mm = Utils.unixTimeStampToStringWithFormat(String.valueOf(expiration), "M");
					String yyyy = Utils.unixTimeStampToStringWithFormat(String.valueOf(expiration), "yyyy");
					
					// The expiry timestamp is formatted three times to get day "05", month "3" and
					// year "2024"; these become "05 " + month_short_name_3 + " " +
					// convertYear(2024), and the library_expire_label string goes in front.
					expire = dd + " " + ShareData.resource().getString("month_short_name_"+mm) + " " + Utils.convertYear(Integer.parseInt(yyyy));
					expire = ShareData.resource().getString("library_expire_label") + expire;
				}
			}

			((TextView) findViewById(R.id.textLibraryDetailTitle)).setText(title);
			((TextView) findViewById(R.id.textProgramDetailExpire)).setText(expire);
			
			ImageView img_item = ((ImageView) findViewById(R.id.imageLibraryDisplay));
			Log.d(">", "load="+img);
			
			img_item.setVisibility(View.VISIBLE);
			((AnywhereImageView) img_item).setFadeTime(0.1f);
			((AnywhereImageView) img_item).setRoundRadius(Utils.getPixel(5.0f));
			ShareData.LoadImage(img, img_item);
		}
	}
	
	/**
	 * Stores the data for the adapter and header; when programs is null or empty, the else branch
	 * reads libraryInfo, so a library must be passed in that case.
	 */
	public void UpdateProgramData(String world, JSONWrapper library, ArrayList<JSONWrapper> programs) {
		
		libraryInfo = library;
		programList = programs;
		currentWorld = world;
		
		// The condition holds only for a non-null, non-empty list.
		if (programList != null && (programList == null || programList.size() > 0)) {
			Utils.loadAnimation(findViewById(R.id.listLibraryDetailSchedule), R.anim.fade_in, View.VISIBLE, 0.5f, null);
		} else {
			((PlayerActivity) getContext()).requestLibraryTvShowProgramList(libraryInfo.getString("tv_show_code"), 1);
			// The list stays hidden until a new call brings a non-empty program list.
			findViewById(R.id.listLibraryDetailSchedule).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Refreshes every row, whatever id is passed, so each row rereads its CanPlay state.
	 */
	public void UpdateProgram(String program_id) {
		((BaseAdapter) ((ListView) findViewById(R.id.listLibraryDetailSchedule)).getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Matches program_id case-insensitively against each entry's
	 * library_program.program.program_id and plays every match, adding view history when playback
	 * starts. A missing nested object throws, and the catch prints the trace and ends the scan.
	 */
	public void PlayProgram(String program_id, boolean can_play) {
		try {
			if (programList != null) {
				for (int i = 0; i < programList.size(); i++) {
					
					JSONWrapper library_program = programList.get(i);
					String tvshow_program_id = library_program.getObject("library_program").getObject("program").getString("program_id");
					if (tvshow_program_id.equalsIgnoreCase(program_id)) {
						if (Utils.PlayLibrary((PlayerActivity) getContext(), library_program, can_play))
							ShareData.AddViewHistory("library_detail", libraryInfo, programList, currentWorld);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Rows come only from programList and CanPlay lookups; getView builds each row in full.
	 */
	public class ProgramDetailAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// A null list gives an empty list view.
			return (programList != null ? programList.size() : 0);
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
			// Rows are recycled, so every field below is set on each bind to clear what the last
			// program left behind.
			if (convertView == null) {
				convertView = inflate(getContext(), R.layout.row_library_program, null);
			}
			
			Utils.setFont(convertView.findViewById(R.id.textDate), ShareData.getFontLight(), 20, 22);
			Utils.setFont(convertView.findViewById(R.id.textProgramDuration), ShareData.getFontLight(), 20, 22);
			Utils.setFont(convertView.findViewById(R.id.textProgramTitle), ShareData.getFontLight(), 20, 22);
			Utils.setFont(convertView.findViewById(R.id.textProgramTag), ShareData.getFontMedium(), 20, 22);
			
			((View) convertView.findViewById(R.id.imageLiveIcon)).setBackgroundDrawable(ShareData.resource().getDrawable("library_icon_live"));
			
			if (programList != null) {
				
				JSONWrapper libProgram = programList.get(position);
				JSONWrapper program = null;
				JSONWrapper library_program = null;
				String program_id = "";
				
				String title = "";
				
				if (libProgram != null) {
					library_program = libProgram.getObject("library_program");
					if (library_program != null) {
						title = library_program.getString("title", ShareData.getSetting().getGeneralLanguage());
						program = library_program.getObject("program");
						// Side effect: binding a row changes the tv_show_code field that the store
						// button uses.
						tv_show_code = library_program.getString("tv_show_code");
					}
				}

				// Starts as a full ring, which is kept when there is no stream_info.
				float progressBar = 1.0f;
				long content_date = 0;
				libProgram.getLong("expiration");
				long now = Utils.nowOnServerSecond();
				
				boolean is_loading = false;
				boolean show_date = true;
				boolean show_time = true;
				boolean show_fail = false;
				
				if (program != null) {
					program_id = program.getString("program_id");
					content_date = program.getLong("content_date");
				}
				
				if (library_program != null) {
					library_program.getObject("streaminginfo");
				}
				
				// A null CanPlay means the program's status is not known yet, and the row shows
				// only the loading spinner.
				LibraryData.CanPlay cp = ShareData.getLibrary().getCanPlay(program_id);
				
				if (cp == null) {
					is_loading = true;
				} else {
					// The record is updated with this program's content date before its live,
					// playable and future flags are read.
					cp.updateTime(content_date);
					
					if (cp.getJSON() != null && cp.getJSON().getObject("stream_info") != null) {
						JSONWrapper st_info = cp.getJSON().getObject("stream_info");
						long v1 = st_info.getLong("start_time");
						long v2 = st_info.getLong("end_time");
						// start 1000, end 4600, now 2800 give a span of 3600 and 1800 elapsed, so
						// the ring is 0.5; after the end, min keeps it at 1.0, and a zero span
						// gives 1.0.
						long progress_max = (v2-v1);
						long progress = (now - v1);
						long running_time = Math.min(progress_max, progress);
						progressBar = progress_max > 0 ? (float) running_time / progress_max : 1.0f;
					}
					
					// Playable live: live icon, ring and play icon. Playable catch-up: date, ring
					// and play icon. Future: date and start time. Otherwise: date and the fail
					// icon.
					if (cp.isCanPlay()) {
						if (cp.isLive()) {
							show_date = false;
							show_time = false;
						} else {
							show_date = true;
							show_time = false;
						}
					} else {
						if (cp.isFuture()) {
							show_date = true;
							show_time = true;
						} else {
							show_date = true;
							show_time = false;
							show_fail = true;
						}
					}
				}
				
				// show_date switches between the date text and the live icon; show_time switches
				// between the time text and the ring with its play icon.
				convertView.findViewById(R.id.textDate).setVisibility(show_date ? View.VISIBLE: View.GONE);
				convertView.findViewById(R.id.imageLiveIcon).setVisibility(show_date ? View.GONE: View.VISIBLE);
				convertView.findViewById(R.id.progressLive).setVisibility(show_time ? View.GONE : View.VISIBLE);
				convertView.findViewById(R.id.imagePlayIcon).setVisibility(show_time ?  View.GONE: View.VISIBLE);
				convertView.findViewById(R.id.textProgramDuration).setVisibility(show_time ? View.VISIBLE : View.GONE);
				
				convertView.findViewById(R.id.progressLoading).setVisibility(is_loading ? View.VISIBLE : View.GONE);
				
				if (!show_fail) {				
					((CircleProgressBar) convertView.findViewById(R.id.progressLive)).setProgress(progressBar);
					((ImageView) convertView.findViewById(R.id.imagePlayIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_library_program_play));
				} else {
					// A failed row keeps its icon but loses the ring, which is why row taps check
					// both before playing.
					convertView.findViewById(R.id.progressLive).setVisibility(View.GONE);
					((ImageView) convertView.findViewById(R.id.imagePlayIcon)).setImageDrawable(Utils.getResourceDrawable(getContext(), R.drawable.icon_program_fail));
				}
				// While loading, the ring, icon and time are hidden, and the date stays visible
				// because show_date is still true.
				if (is_loading) {
					convertView.findViewById(R.id.progressLive).setVisibility(View.GONE);
					convertView.findViewById(R.id.imagePlayIcon).setVisibility(View.GONE);
					convertView.findViewById(R.id.textProgramDuration).setVisibility(View.GONE);
				}
				
				((TextView) (convertView.findViewById(R.id.textDate))).setText(Utils.getProgramDate(now, content_date));
				((TextView) (convertView.findViewById(R.id.textProgramDuration))).setText(Utils.getProgramTime(content_date));
				((TextView) (convertView.findViewById(R.id.textProgramTitle))).setText(title);
				
				// A missing tag sets an empty string so a recycled row does not show the last
				// program's tag.
				if (library_program != null && !library_program.isNull("tag"))
					((TextView) (convertView.findViewById(R.id.textProgramTag))).setText(library_program.getString("tag"));
				else
					((TextView) (convertView.findViewById(R.id.textProgramTag))).setText("");
			}
			
			return convertView;
		}
		
	}
}
