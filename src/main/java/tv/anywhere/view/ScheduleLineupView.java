/*
 * Shows one channel's programme schedule in a horizontal pager, with one page per day from the
 * channel's catch-up days back to seven days ahead, or a single titles page when the catch-up list
 * mode is 1. InitialView builds the parallel date lists, the pager adapter and the day tab strip,
 * so it must run before show or showSchedule. When the pager settles on a page, RequestSchedule
 * asks PlayerActivity for data the shared schedule lacks and records a pending key. SetProgramData
 * and UpdateScheduleGrid later refresh the matching page and clear that key, and the loading
 * overlay fades once no key remains. The mode switches detach the adapter, save the new mode and
 * reattach the adapter after a fade.
 */
package tv.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tv.anywhere.data.AppSetting;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.anywhere.framework.AnywhereViewPager;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

/**
 * Page index i always means today shifted by i minus getPrevDay days, so today's page index equals
 * getPrevDay and depends on currentChannelCode being set before InitialView sizes the pager.
 */
public class ScheduleLineupView extends SuperRelativeLayout {

	AnywhereViewPager lineupPager;
	WorldTabView worldTabView;
	/**
	 * Channel whose schedule is shown; it keys the channel lookup, the schedule requests and the
	 * pending-load entries.
	 */
	public String currentChannelCode = "";
	public String currentTitleCode = "";
	public String currentDate = "";
	public String startUpDate = "";
	public int startUpRow = -1;
	/**
	 * Set true by hide and false by show; the close and mode buttons ignore taps while it is true.
	 */
	public boolean closingView = false;
	int starting_page = -1;
	/**
	 * Last page the pager settled on in list mode; grid mode does not update it.
	 */
	int currentPage = 0;
	Runnable timerHideDialog = null;
	/**
	 * List-mode page restored by SwitchToListMode; set on entering grid mode or on show in grid
	 * mode.
	 */
	int lastListPage = 0;
	/**
	 * Pending loads as "channel_date" strings; the loading overlay stays until this list is empty.
	 */
	ArrayList<String> loadingSchedule = new ArrayList<String>();

	public ScheduleLineupView(Context context) {
		super(context);
	}

	public ScheduleLineupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScheduleLineupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Past days come from the channel's catchup_day, cast to int, with 2 used when the code
	 * matches no channel. For example, catchup_day 3 gives pages 0 to 2 for past days, page 3 for
	 * today and pages 4 to 10 for the next seven days.
	 */
	public int getPrevDay() {
		int prev = 2;
		ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(currentChannelCode);
		if (channel != null) {
			prev = (int) channel.catchup_day;
		}
		return prev;
	}

	public int getNextDay() {
		int next = 7;
		return next;
	}

	/**
	 * Wires buttons, the date lists, the pager and the tab strip; getContext must be a
	 * PlayerActivity because its fragment manager and callbacks are used.
	 */
	public void InitialView() {
		
			findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checking closingView stops a second tap during the fade-out from running
					// hide and the player callback again.
					if ((isOpening()) && (!closingView)) {
					    ((PlayerActivity) getContext()).playerWillAppear();
						hide();
					}
				}
			});

			findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((isOpening()) && (!closingView)) {
						((PlayerActivity) getContext()).playerWillAppear();
						hide();
					}
				}
			});
		// Both lists are indexed by page, so entry i of each describes the same day;
		// LineupFragment reads them by its position argument.
		dateDisplay = new ArrayList<String>();
		dateKeys = new ArrayList<String>();
		// With getPrevDay 2 and getNextDay 7 this builds 10 entries, the first being two days ago.
		for (int i = 0; i < getPrevDay()+1+getNextDay(); i++) {
			dateKeys.add(GetDateKey(i));
			dateDisplay.add(GetDateDisplay(i));
		}

		lineupAdapter = new LineupAdapter(((PlayerActivity) getContext()).getSupportFragmentManager());
		lineupPager = (AnywhereViewPager) findViewById(R.id.listSchedulePager);
		lineupPager.setAdapter(lineupAdapter);
		// Kept invisible until showSchedule fades it in.
		lineupPager.setVisibility(View.INVISIBLE);
		// Side padding, together with clipping turned off in showSchedule, leaves room for
		// neighbouring pages beside the current one.
		if (Utils.isPhone()) {
		lineupPager.setPadding((int) Utils.getPixel(80), 0, (int) Utils.getPixel(80), 0);
		} else if (Utils.isSmallTablet()) {
			lineupPager.setPadding((int) Utils.getPixel(100), 0, (int) Utils.getPixel(100), 0);
		} else {
			lineupPager.setPadding((int) Utils.getPixel(140), 0, (int) Utils.getPixel(140), 0);
		}

		lineupPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position,
					float positionOffset, int positionOffsetPixels) {

				int direction = currentPage - position;

				Log.d("", "direction=" + direction + ", position="
						+ position + ", positionOffset=" + positionOffset
						+ ", positionOffsetPixels=" + positionOffsetPixels);

				// The callback fires on every scroll step; both offsets are zero only when the
				// pager rests exactly on a page, so data is requested for settled pages only.
				if (ShareData.getSetting().getCatchupListMode() == 1) {
					if(positionOffsetPixels==0 && positionOffset == 0){
						// Grid mode has one page, so the pseudo date GRID_TAG is requested
						// whatever the position.
						String date = GRID_TAG;
						if (ScheduleLineupView.this.RequestSchedule( currentChannelCode, date)) {
							showLoading();
						}
						worldTabView.SetSelectWorld(position, true);
					}
				} else {
					if (positionOffsetPixels == 0 && positionOffset == 0) {
					    currentPage = position;
						String date = dateKeys.get(position);
						View v = lineupPager.findViewWithTag(date);
						// The overlay is shown only when a request was actually sent; days already
						// in the shared schedule show no spinner.
						if (ScheduleLineupView.this.RequestSchedule( currentChannelCode, date)) {
							showLoading();
						}
						worldTabView.SetSelectWorld(position, true);
					}
				}
			}

			@Override
			public void onPageSelected(int state) {

			}

		});

		// An empty listener makes the panel clickable, so taps on its background are consumed by
		// it.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});

		worldTabView = (WorldTabView) findViewById(R.id.worldMenu);
		worldTabView.InitialView();
		worldTabView.SetWorldTabEvent(new WorldTabView.WorldTabEvent() {


			@Override
			public void OnSelected(int index) {
				lineupPager.setCurrentItem(index, true);
			}

			@Override
			public void OnCreated() {
                // Once the tabs exist in list mode, the tab for today or for startUpDate is
                // selected.
                if (ShareData.getSetting().getCatchupListMode() != 1) {
					int index = getNowPageIndex();
					worldTabView.SetSelectWorld(index, true);
                }
			}

		});

		worldTabView.SetAdapter(new WorldTabView.WorldTabAdapter() {

			@Override
			public View getView(int position) {

				View v = View.inflate(getContext(), R.layout.world_button,
						null);

				return v;

			}

			@Override
			public String getTitle(int position) {
                // In list mode, positions are read relative to today's index: with getPrevDay 2,
                // position 1 is yesterday, 2 is today, 3 is tomorrow and the rest use the
                // day-and-month label.
                if (ShareData.getSetting().getCatchupListMode() == 1) {
					return "All Programs";
				}
				else {
					if (getPrevDay()-1 == position) {
						return ShareData.resource().getString("prog_info_yesterday");
					}
					else {

						if (getPrevDay() == position) {
							return ShareData.resource().getString("prog_info_today");
						}
						else {
							if (getPrevDay()+1 == position) {
								return ShareData.resource().getString("prog_info_tomorrow");
							}
							else {
								return GetDateDisplay(position);
							}
						}
					}
				}



			}

			@Override
			public int getCount() {
                // Zero tabs in grid mode, where the single page needs no day selector.
                if (ShareData.getSetting().getCatchupListMode() == 1) {
					return 0;
				}
				else {
					return getPrevDay()+1+getNextDay();
				}
			}

		});

		// Without the grid feature both mode buttons are hidden, so the mode cannot be switched
		// from this panel.
		if (ShareData.getSetting().catchup_grid_enable) {
            findViewById(R.id.btnChannelListMode).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((isOpening()) && (!closingView)) {
                        SwitchToListMode();
                    }
                }
            });

            findViewById(R.id.btnChannelGridMode).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((isOpening()) && (!closingView)) {
                        SwitchToGridMode();
                    }
                }
            });


            UpdateButtonChannelMode();
        }
        else {
            findViewById(R.id.btnChannelListMode).setVisibility(View.GONE);
            findViewById(R.id.btnChannelGridMode).setVisibility(View.GONE);
        }
        Utils.setFont(this.findViewById(R.id.textTitle), ShareData.getFontBold(), 28, 32);
		// The channel title bar is shown only in grid mode, by show or SwitchToGridMode.
		findViewById(R.id.channelTitleContainer).setVisibility(View.GONE);

	}
	/**
	 * Starts at today's index and replaces it with the first page whose yyyyMMdd key matches
	 * startUpDate ignoring case; with getPrevDay 2 and startUpDate equal to tomorrow's key the
	 * result is 3, and with no match it stays 2.
	 */
	public int getNowPageIndex(){
		int index = getPrevDay();
		int total=getPrevDay()+1+getNextDay();
		if (startUpDate!="") {
			for (int i = 0; i < total; i++) {
				String date_key = GetDateKey(i);
				if (date_key.equalsIgnoreCase(startUpDate)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Uses a fresh Calendar in the default time zone; with getPrevDay 2, i = 0 yields the key two
	 * days before today and i = 2 yields today's key.
	 */
	public String GetDateKey(int i) {
		Calendar dateQuery = Calendar.getInstance();
		dateQuery.add(Calendar.DATE, i-getPrevDay());
		SimpleDateFormat sdfShare = new SimpleDateFormat("yyyyMMdd");
		return sdfShare.format(dateQuery.getTime());

	}

	/**
	 * The label is the day of month, a space and the localized resource "month_short_name_" plus
	 * the 1-based month, so March reads the resource month_short_name_3.
	 */
	public String GetDateDisplay(int i) {
		Calendar dateQuery = Calendar.getInstance();
		dateQuery.add(Calendar.DATE, i-getPrevDay());
		int day = dateQuery.get(Calendar.DATE);
		int month = dateQuery.get(Calendar.MONTH) + 1;
		return "" + day + " " + ShareData.resource().getString("month_short_name_" + month);

	}

	public ArrayList<String> dateDisplay;
	public ArrayList<String> dateKeys;


	/**
	 * Refreshes the grid page only if its view currently exists, then clears the GRID_TAG entry
	 * stored under currentChannelCode.
	 */
	public void UpdateScheduleGrid(String channel_code) {
		View v = lineupPager.findViewWithTag(GRID_TAG);
		if (v != null) {
			((ScheduleListPage) v).UpdateSchedule();
		}
		removeLoadSchedule(currentChannelCode, GRID_TAG);
		if (!hasLoadingSchedule()) {
			hideLoading();
		}
	}
	public void UpdateBlackout(JSONWrapper json){
		String channelCode = json.getString("channel_code");
		if(currentChannelCode.equalsIgnoreCase(channelCode)){
			for (int i = 0; i < dateKeys.size(); i++) {
				ScheduleListPage v = (ScheduleListPage) lineupPager.findViewWithTag(dateKeys.get(i));
				if(v!=null && v.scheduleAdapter != null){
				}
			}



		}
	}

	/**
	 * Handles a day's schedule arriving: refreshes the page tagged with that date if it exists and
	 * clears its pending entry under currentChannelCode.
	 */
	public void SetProgramData(ScheduleTVG.ScheduleDate schedule, String row_id,
			long startTime, long endTime) {
		View v = lineupPager.findViewWithTag(schedule.date);
		if (v != null) {
			int page = dateKeys.indexOf(schedule.date);
			((ScheduleListPage) v).UpdateSchedule();
		}
		removeLoadSchedule(currentChannelCode, schedule.date);
		if (!hasLoadingSchedule()) {
			hideLoading();
		}


	}

	public HashMap<String, JSONWrapper> getProgramInfo() {
		return null;

	}

    /**
     * Forwards the program id to the page for that date; nothing happens when that page has no
     * view.
     */
    public boolean UpdateProgramInfoData(String date, String programID) {
        boolean result = false;

        View v = lineupPager.findViewWithTag(date);
        if (v != null) {
            ((ScheduleListPage) v).UpdateInfo(programID);
        }
        return result;
    }

	/**
	 * Resets closingView so the buttons work again, then staggers the fade and push animations; in
	 * grid mode the final callback also shows the channel title and remembers today's or the
	 * start-up page as lastListPage.
	 */
	@Override
	public void show() {

		((PlayerActivity) getContext()).trackingGoTo("/epg/list");
		closingView = false;
		setVisibility(View.VISIBLE);
		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.4f,
				null);
		Utils.loadAnimation(worldTabView, R.anim.push_top_in, View.VISIBLE, 0.4f,
				null);
		Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_in, View.VISIBLE, 0.8f,
				null);

		Utils.loadAnimation(this, R.anim.fade_in, View.VISIBLE, 0.6f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

			@Override
			public void onFinish(View v) {

				worldTabView.show();

				if (ShareData.getSetting().getCatchupListMode() == 1) {
					Utils.loadAnimation(findViewById(R.id.channelTitleContainer), R.anim.push_top_in, View.VISIBLE, 0.2f, null);
					UpdateGridTitle();
					lastListPage = getNowPageIndex();
				}

			}

		});

		super.show();

	}


	/**
	 * Tracks leaving only on the first call, then blocks the buttons. After the fade, clearView
	 * drops the adapter and removes every child view, so the panel must be rebuilt before it is
	 * used again.
	 */
	@Override
	public void hide() {
		if (!closingView) {
			((PlayerActivity) getContext()).trackingBackFrom("/epg/list");
		}
		closingView = true;
		try {
			Utils.loadAnimation(findViewById(R.id.btnCloseContainer), R.anim.push_top_out, View.GONE, 0.4f,
					null);

			Utils.loadAnimation(this, R.anim.fade_out, View.GONE, 0.6f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

				@Override
				public void onFinish(View v) {
					clearView();
					postHide();
				}

			});

		}
		catch (Exception e) {
		}

		super.hide();

	}

	/**
	 * Fades the pager in and scrolls smoothly to today's page; clipping is turned off so the
	 * padded neighbour pages stay drawn.
	 */
	public void showSchedule() {

		Utils.loadAnimation(lineupPager, R.anim.fade_in,
				View.VISIBLE, 0.4f, null);

		int index = getPrevDay();
		int total = getPrevDay()+1+getNextDay();
		starting_page = index;
		lineupPager.setCurrentItem(index, true);
		lineupPager.setClipChildren(false);
		lineupPager.setClipToPadding(false);


	}

	/**
	 * Sets the overlay's font and localized title on every call before fading it in.
	 */
	public void showLoading() {
		try {
			findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);

			Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in, View.VISIBLE, 1.0f, null);
			Utils.setFont(findViewById(R.id.lineupLoading).findViewById(R.id.textTitle), ShareData.getFontLight(), 24, 34);
			((TextView) findViewById(R.id.lineupLoading).findViewById(R.id.textTitle)).setText(ShareData.resource().getString("dialog_loading_title"));

		}
		catch (Exception e) {
		}
	}

	public void hideLoading() {
		try {
			findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
			Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out, View.GONE, 0.5f, null);
		}
		catch (Exception e) {
		}
	}

	/**
	 * Drops the adapter and every child view; callers must not touch the pager's pages afterwards.
	 */
	public void clearView() {
		lineupAdapter = null;
		lineupPager.setAdapter(null);
		lineupPager.removeAllViews();
		removeAllViews();
	}

	/**
	 * Sleeps on a background thread, then hides the overlay on the UI thread; a delay of 0.5 waits
	 * 500 ms, and fractions of a millisecond are truncated by the int cast.
	 */
	public void startHideDialog(float delay) {

		final int threadDelay = (int) (1000 * delay);

		Thread thread = new Thread() {

			@Override
			public void run() {
				try {
					sleep(threadDelay);
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {

							hideLoading();

						}

					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		};

		thread.start();

	}

	/**
	 * Shows only the button for the other mode: mode 0 shows the grid button and mode 1 shows the
	 * list button; any other mode value changes nothing.
	 */
	public void UpdateButtonChannelMode() {
		if (ShareData.getSetting().getCatchupListMode() == 0) {
			Utils.loadAnimation(findViewById(R.id.btnChannelListMode), R.anim.fade_out, View.GONE, 0.3f, null);
			Utils.loadAnimation(findViewById(R.id.btnChannelGridMode), R.anim.fade_in, View.VISIBLE, 0.3f, null);
		}
		else if (ShareData.getSetting().getCatchupListMode() == 1) {
			Utils.loadAnimation(findViewById(R.id.btnChannelGridMode), R.anim.fade_out, View.GONE, 0.3f, null);
			Utils.loadAnimation(findViewById(R.id.btnChannelListMode), R.anim.fade_in, View.VISIBLE, 0.3f, null);
		}


	}
	/**
	 * Does nothing when already in mode 0. The adapter is detached before the mode flips so the
	 * pager never sees the page count change under it; after the fade it is reattached, notified,
	 * and the pager jumps to lastListPage without animation.
	 */
	public void SwitchToListMode() {

		if (ShareData.getSetting().getCatchupListMode() != 0) {
			if (ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_CATCHUPTITLE)) {
				ShareData.getAppSetting().save();
			}
            ((PlayerActivity) getContext()).updateFeatureIndicator(AppSetting.FEATURE_CATCHUPTITLE);
			lineupPager.setAdapter(null);
			ShareData.getSetting().setCatchupListMode(0);
			ShareData.getSetting().save();
			UpdateButtonChannelMode();

			Utils.loadAnimation(findViewById(R.id.channelTitleContainer), R.anim.push_top_out, View.GONE, 0.2f, null);

			Utils.loadAnimation(lineupPager, R.anim.fade_out, View.GONE,  0.2f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

				@Override
				public void onFinish(View v) {
					lineupPager.setAdapter(lineupAdapter);
					lineupAdapter.notifyDataSetChanged();
					worldTabView.createWorldList();

					int page = lastListPage;
					lineupPager.setCurrentItem(page, false);
					Utils.loadAnimation(lineupPager, R.anim.fade_in, View.VISIBLE,  0.2f, null);

				}

			});

		}
	}

	/**
	 * Does nothing when already in mode 1. It remembers currentPage as lastListPage before moving
	 * to the single page 0, so returning to list mode restores the day last viewed.
	 */
	public void SwitchToGridMode() {
		if (ShareData.getSetting().getCatchupListMode() != 1) {
			if (ShareData.getAppSetting().addNewFeature(AppSetting.FEATURE_CATCHUPTITLE)) {
				ShareData.getAppSetting().save();
			}
            ((PlayerActivity) getContext()).updateFeatureIndicator(AppSetting.FEATURE_CATCHUPTITLE);
			lineupPager.setAdapter(null);
			ShareData.getSetting().setCatchupListMode(1);
			ShareData.getSetting().save();
			UpdateButtonChannelMode();

			Utils.loadAnimation(findViewById(R.id.channelTitleContainer), R.anim.push_top_in, View.VISIBLE, 0.2f, null);
			UpdateGridTitle();

			Utils.loadAnimation(lineupPager, R.anim.fade_out, View.GONE,  0.2f, new AnywhereAnimationListener.AnywhereAnimationEvent() {

				@Override
				public void onFinish(View v) {
					lineupPager.setAdapter(lineupAdapter);
					lineupAdapter.notifyDataSetChanged();
					worldTabView.createWorldList();
					worldTabView.SetSelectWorld(0, false);

					lastListPage = currentPage;
					int page = 0;
					lineupPager.setCurrentItem(page, false);
					Utils.loadAnimation(lineupPager, R.anim.fade_in, View.VISIBLE, 0.2f, null);

				}

			});

		}

	}

	/**
	 * Shows the trimmed long_name and the logo_url@2x image of the current channel; an unknown
	 * code clears the title and hides the logo.
	 */
	public void UpdateGridTitle() {
		ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(currentChannelCode);
		if (channel != null) {
			((TextView) findViewById(R.id.textTitle)).setText(channel.mjChannelInfo.getString("long_name").trim());
			ShareData.LoadImage(channel.mjChannelInfo.getString("logo_url@2x"), findViewById(R.id.imageLogo));
			findViewById(R.id.imageLogo).setVisibility(View.VISIBLE);
		}
		else{
			((TextView) findViewById(R.id.textTitle)).setText("");
			findViewById(R.id.imageLogo).setVisibility(View.GONE);
		}

	}

	/**
	 * The key joins the channel code and date key with an underscore; a duplicate is not added, so
	 * one matching remove clears it.
	 */
	public void addLoadSchedule(String channel_code, String date_key) {
		String load_key = channel_code + "_" + date_key;
		int index = loadingSchedule.indexOf(load_key);
		if (index < 0) {
			loadingSchedule.add(load_key);
		}
	}

	/**
	 * Removes at most one entry; unknown keys are ignored.
	 */
	public void removeLoadSchedule(String channel_code, String date_key) {
		String load_key = channel_code + "_" + date_key;
		int index = loadingSchedule.indexOf(load_key);

		if (index >= 0) {
			loadingSchedule.remove(index);
		}

	}

	public boolean hasLoadingSchedule() {
		return (loadingSchedule.size() > 0);
	}

	// Requests the schedule for the given channel and date when it is not cached yet
	public boolean RequestSchedule(String channel_code, String date_key) {
		ScheduleTVG schedules = ShareData.getSchedule();
		ScheduleTVG.ScheduleRow row = schedules.getScheduleRow(channel_code);
		// A request is needed when the channel has no row or its row lacks this date key.
		boolean needUpdate = false;
		if (row != null) {
			ScheduleTVG.ScheduleDate schedule = row.dates.get(date_key);
			if (schedule == null) {
				needUpdate = true;
			}
		}
		else {
			needUpdate = true;
		}

		boolean requested;
		if (needUpdate) {
			// Grid mode asks for the channel's whole title grid. List mode sends seconds from
			// local midnight to 23:59:59 of the day, 86399 seconds apart, and asks for blackouts
			// over the same span.
			if (ShareData.getSetting().getCatchupListMode() == 1) {
				((PlayerActivity) getContext()).requestScheduleGrid(channel_code);
				addLoadSchedule(channel_code, date_key);
			}
			else {
				long start_date = Utils.StringToDate(date_key, "yyyyMMdd").getTime() / 1000L;
				long end_date = Utils.StringToDate(date_key + " 23:59:59", "yyyyMMdd HH:mm:ss").getTime() / 1000L;
				((PlayerActivity) getContext()).requestSchedule(channel_code, String.valueOf(start_date), String.valueOf(end_date));
				((PlayerActivity) getContext()).requestBlackoutByTime(channel_code, start_date, end_date);
				addLoadSchedule(channel_code, date_key);
			}
			Log.d("RequestSchedule", "channel_code=" + channel_code + ", date_key=" + date_key);
			requested = true;
		}
		else {
			Log.d("RequestSchedule", "no request");
			requested = false;
		}
		return requested;
	}

	// True when the schedule is missing or any of its programs has no info yet
	public boolean NeedUpdateProgramInfo(String channel_code, String date_key) {
		ScheduleTVG schedules = ShareData.getSchedule();
		ScheduleTVG.ScheduleRow row = schedules.getScheduleRow(channel_code);
		if (row != null) {
			ScheduleTVG.ScheduleDate schedule = row.dates.get(date_key);
			if (schedule != null) {
				// Returns true at the first program without info; an empty program list gives
				// false, while a missing row or date falls through to true.
				for (int i = 0; i < schedule.programs.size(); i++) {
					ScheduleTVG.ProgramData progData = schedule.programs.get(i);
					JSONWrapper info = ShareData.getSchedule().getProgramInfo(progData.title_id);
					if (info == null) {
						return true;
					}
				}
				return false;
			}
		}
		return true;
	}

	/**
	 * Tags the single grid page and stands in as the date key for grid pending entries.
	 */
	static String GRID_TAG = ScheduleTVG.titles_key;

	/** Static, as the support library requires; tied to its view through owner. */
	public static class LineupFragment extends Fragment {
		/**
		 * Set by LineupAdapter.getItem right after construction.
		 */
		ScheduleLineupView owner;


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			if (owner == null) {
				// Restored by the fragment manager without its view; the adapter creates fresh pages.
				return null;
			}
			View v = inflater.inflate(R.layout.schedule_list, null);

			// The position argument indexes owner.dateKeys and owner.dateDisplay.
			int position = getArguments().getInt("position");
			Log.d("LineupFragment", "position=" + position);
			if (ShareData.getSetting().getCatchupListMode() == 1) {
				// The tag lets the owner find this page with findViewWithTag when data for its
				// date arrives.
				v.setTag(GRID_TAG);
			}
			else {
				v.setTag(owner.dateKeys.get(position));
			}
			((ScheduleListPage) v).lineupView = owner;
			((ScheduleListPage) v).startUpDate = owner.startUpDate;
			((ScheduleListPage) v).startUpRow = owner.startUpRow;
			((ScheduleListPage) v).parentPager = owner.lineupPager;
			((ScheduleListPage) v).show();
			((ScheduleListPage) v).InitialView();
			// The page is wired to its owner and pager, shown and initialized before its schedule
			// is set.
			if (ShareData.getSetting().getCatchupListMode() == 1) {
				((ScheduleListPage) v).SetSchedule(owner.currentChannelCode, GRID_TAG, GRID_TAG);
			}
			else {
				((ScheduleListPage) v).SetSchedule(owner.currentChannelCode, owner.dateKeys.get(position), owner.dateDisplay.get(position));
			}

			return v;
		}

	}

	/**
	 * Created in InitialView, nulled by clearView, and reattached by the mode switches after their
	 * fade.
	 */
	LineupAdapter lineupAdapter;

	/**
	 * Builds a new LineupFragment for each position, carrying the position in its arguments and
	 * the owning view in a field.
	 */
	public class LineupAdapter extends FragmentStatePagerAdapter {

		public LineupAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			// Each page takes the pager's full width inside its padding.
			return (1.00f);
		}

		@Override
		public Fragment getItem(int position) {
			LineupFragment fragment = new LineupFragment();
			fragment.owner = ScheduleLineupView.this;
			Bundle args = new Bundle();
			args.putInt("position", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return ("");
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

		}

		@Override
		public int getCount() {
			// List mode has getPrevDay + 1 + 7 pages, for example 10 when getPrevDay is 2; grid
			// mode always has 1.
			int count = getPrevDay()+1+getNextDay();

			if (ShareData.getSetting().getCatchupListMode() == 1) {
				count = 1;
			}
			return count;
		}

	}


}
