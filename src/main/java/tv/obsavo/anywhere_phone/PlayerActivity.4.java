package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import java.util.ArrayList;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.GoogleTracking;
import tv.anywhere.data.LibraryData;
import tv.anywhere.data.PurchaseLog;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.player.PlayerControl;
import tv.obsavo.util.Log;
import tv.anywhere.view.ChannelListView;
import tv.anywhere.view.LibraryProgramDetail;
import tv.anywhere.view.LibraryProgramLineup;
import tv.anywhere.view.PackagePurchasingView;
import tv.anywhere.view.ProgramLineupView;
import tv.anywhere.view.RedeemPackageView;
import tv.anywhere.view.RedeemValueView;
import tv.anywhere.view.ScheduleLineupView;
import tv.anywhere.view.ScheduleProgramDetail;
import tv.anywhere.view.SearchListPage;
import tv.anywhere.view.SearchView;
import tv.anywhere.view.SettingView;
import tv.anywhere.view.ShelvePackageDetail;
import tv.anywhere.view.StoreView;
import tv.anywhere.view.TVGuideView;

// The activity that hosts the player and its views. onAnywhereComplete handles the results
// of server requests, updating channels, schedules, libraries, purchases and search, and
// showing the matching dialogs on failure.
public class PlayerActivity extends AnywhereFragmentActivity implements
		AnywhereConnect.AnywhereHandleEvent {

	/**
	 * Passed to updateLogoBanner; this handler only passes RESULT_LOGO, along with the JSON of a
	 * logo or TVC banner reply.
	 */
	public enum LOGO_FLAG {
		NONE,
		REQUEST_LOGO,
		RESULT_LOGO,
		UPDATE_BANNER,
	}

	PlayerControl playerControl;
	
	ViewPager mViewFlipper = null;

	SuperRelativeContainerView lineupView = null;
	SuperRelativeContainerView channelListView = null;
	SuperRelativeContainerView tvGuideView = null;
	SuperRelativeContainerView settingView = null;
	SuperRelativeContainerView storeView = null;
	SuperRelativeContainerView libraryView = null;
	SuperRelativeContainerView libraryDetailView = null;
	SuperRelativeContainerView shelveDetailView = null;
	SuperRelativeContainerView purchaseView = null;
	SuperRelativeContainerView programDetail = null;
	SuperRelativeContainerView programLineup = null;
	SuperRelativeContainerView redeemView = null;
	SuperRelativeContainerView redeemValueView = null;
	SuperRelativeContainerView redeemPackageView = null;
	SuperRelativeContainerView searchView = null;
	/**
	 * Counts retried purchase replies still expected. Each buy_package_ac or buy_package_cc reply
	 * lowers it, success or failure, and it is clamped at zero. The retry success dialog shows
	 * only when a successful reply brings it to zero.
	 */
	int retryPurchaseCount = 0;

	boolean bSwipe = false;
	String currentChannelCode = "";
	long mPlayVideoTime = 0;
	long mGotoPlayerTime = 0;
	boolean through_ott = false;
	/**
	 * While true, channel list replies build the channel list instead of resetting the player.
	 */
	private Boolean mFirstInital = true;
	private ArrayList<ChannelList.ChannelData> currentChannelList = null;

	@Override
	public void onAnywhereComplete(AnywhereConnect.Result result) {
		// "en" stays the language if reading the setting throws, so failure dialogs still get a
		// text.
		String generalLang = "en";
		try {
			generalLang = ShareData.getSetting().getGeneralLanguage();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Status codes 7408 and 3803 are checked before the HTTP status, so they act whatever the
		// urlTag is. Every other reply goes through the status-200 or failure dispatch below.
		if (result.status_code == 7408) {// force logout
			if (Utils.signOutUser()) {
				Utils.goNextScreen(LoginActivity.class, false);
			}
		} else if (result.status_code == 3803) {// app update
			StopVideo();
			Utils.showUpdatePopup(this,
					ShareData.getGeneric().getString("app.update.text", ShareData.getSetting().getGeneralLanguage()),
					ShareData.getGeneric().getString("app.update.android.url"));
		} else {
			// A missing handle gives a parsed "{}", so branches read absent keys from an empty
			// object instead of getting a null wrapper.
			JSONWrapper json;
			if (result != null && result.handle!=null) {
				json = JSONWrapper.createWithString(result.handle.getResult());
			} else {
				json = JSONWrapper.createWithString("{}");
			}

			// Success replies are dispatched on urlTag, ignoring case. A tag not listed here is
			// ignored on success, while on failure it falls through to the generic message.
			if (result.status == 200) {
				if (result.urlTag.equalsIgnoreCase("request_worlds")) {
					ShareData.getWorlds().UpdateData(json);
					anywhereConnect().updateChannelWithCurrentProgram();
					anywhereConnect().updateChannelWithFTA();

					gotoStartChannel();
				} else if (result.urlTag.equalsIgnoreCase("request_ad_banner")) {
					// The channel code is the part after the first "_" in zone_code, passed
					// through makeAdCode. For "A_B", t[1] is "B". A zone code with no "_" gives an
					// empty ad_code, which matches no channel.
					String zone_code = json.getString("zone_code");
					String[] t = zone_code.split("_");
					String ad_code;
					if (t.length > 1) {
						ad_code = Utils.makeAdCode(t[1]);
					} else {
						ad_code = "";
					}

					// With the channel list open, the banner goes only to that view. Otherwise the
					// zone prefix decides: a TVC zone may play a video ad, a TVC banner zone goes
					// to the logo banner, and any other zone updates the swipe page tagged with
					// ad_code.
					if (channelListView.isOpening()) {
						((ChannelListView)channelListView.getSubView()).UpdateBanner(zone_code, json);
					} else {
						// channel is null and ad_pos not found when ad_code is not in the current
						// list. UpdateAdZone is still called with it.
						ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, ad_code);
						int ad_pos = Utils.indexChannelByCC(currentChannelList, ad_code);

						UpdateAdZone(channel, zone_code, json);

						// indexOf(...) == 0 is a prefix test. The trailing "_" keeps one prefix
						// from matching a longer prefix that merely starts with it.
						if (zone_code.indexOf(ChannelList.AD_TVC + "_") == 0) {

							if (channel!=null &&
									channel.banner!=null) {
								JSONWrapper zone = channel.banner.getZone(channel.zone.tvc);
								if(zone != null) {
									// The ad plays only if the reply is for the channel's current
									// tvc zone and its banner_type is video, so a reply for a zone
									// that has since changed does nothing.
									if(channel.zone.tvc.equalsIgnoreCase(zone_code) &&
											zone.getString("banner_type").equalsIgnoreCase("video"))
										PlayAd(zone);
								}
							}
						} else if (zone_code.indexOf(ChannelList.AD_TVCBANNER + "_") == 0) {
							updateLogoBanner(LOGO_FLAG.RESULT_LOGO, json);
						} else {
							View v = mViewFlipper.findViewWithTag(ad_code);
							if (v != null) {
								InitialAdSwipe(v, channel, ad_pos);
							}
						}
					}
				} else if (result.urlTag.equalsIgnoreCase("update_channel_wcp")) {
					// The count is taken before UpdateChannelList so a list that grew or shrank
					// can be told apart from a plain refresh.
					int count = ShareData.getChannelListWCP().length();
					ShareData.getChannelListWCP().UpdateChannelList(json, ChannelList.WORLD_CODE.ALL, ShareData.getUserInfo().mAuthorizeds);
					
					// On the first load the channel list is built only by the list that owns the
					// queued channel: the non-FTA list here, the FTA list in update_channel_fta.
					// After that, a change in channel count resets the player only if the current
					// channel belongs to this list.
					if (!mFirstInital) {
						if (ShareData.getChannelListWCP().length()!=count &&
								!Utils.isFTAChannel(currentChannelCode))
							resetPlayer();
					}else{
						PlayerControl.ChannelQueue queue = playerControl.getChannelQueue();
						if(queue!=null && !Utils.isFTAChannel(queue.channel_code))
							InitialChannelList();
					}
					
					if (tvGuideView!=null) {
						TVGuideView tvg = (TVGuideView)tvGuideView.getSubView();
						if (tvg!=null)
							tvg.InitialView();
					}
					
				} else if (result.urlTag.equalsIgnoreCase("update_channel_fta")) {
					int count = ShareData.getChannelListFTA().length();
					ShareData.getChannelListFTA().UpdateChannelList(json, ChannelList.WORLD_CODE.FTA, null);
					
					if (!mFirstInital) {
						// An FTA list change resets the player only while both mPlayVideoTime and
						// mGotoPlayerTime are negative.
						if (mPlayVideoTime<0 && mGotoPlayerTime<0) {
							if (ShareData.getChannelListFTA().length()!=count &&
									Utils.isFTAChannel(currentChannelCode))
								resetPlayer();
						}
					} else {
						PlayerControl.ChannelQueue queue = playerControl.getChannelQueue();
						if(queue!=null && Utils.isFTAChannel(queue.channel_code))
							InitialChannelList();
					}
				} else if (result.urlTag.equalsIgnoreCase("request_blackout_period")) {
					// The blackout data is stored before any view reads it. Every open view gets
					// the same JSON, and the player itself is updated only when the reply's
					// channel matches currentChannelCode, ignoring case.
					ShareData.getBlackoutManager().updateBlackoutPeriod(json);
					
					if ((channelListView!=null)&&channelListView.isOpening()) {
						ChannelListView v = (ChannelListView)channelListView.getSubView();
						if (v!=null)
							v.UpdateBlackout(json);
					}
					
					if ((lineupView!=null) && lineupView.isOpening()) {
						ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
						if (v!=null)
							v.UpdateBlackout(json);
					}
					
					if ((programLineup!=null) && programLineup.isOpening()) {
						ProgramLineupView v = (ProgramLineupView)programLineup.getSubView();
						if (v!=null)
							v.UpdateBlackout(json);
					}
					
					String channelCode = json.getString("channel_code");
					if (channelCode.equalsIgnoreCase(currentChannelCode)) {
						updateBlackout();
					}
				} else if (result.urlTag.equalsIgnoreCase("request_playlist")) {
					// The analytics label falls back to the raw channel code when the channel or
					// its short_name cannot be read, since the exception is caught.
					StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
					String channelLabel = h.code;
					try {
						ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(h.code);
						channelLabel = channel.mjChannelInfo.getString("short_name");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// bSwipe is cleared here, so only the first playlist reply after a swipe is
					// reported as a swipe.
					if (bSwipe) {
						bSwipe = false;
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live_swipe",
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					} else {
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live", 
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					}

					PlayLive(json);
				} else if (result.urlTag.equalsIgnoreCase("request_playlist_fta")) {

					StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
					String channelLabel = h.code;
					try {
						ChannelList.ChannelData channel = ShareData.getChannelListFTA().getChannelByCode(h.code);
						channelLabel = channel.mjChannelInfo.getString("short_name");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (bSwipe) {
						bSwipe = false;
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live_swipe_fta",
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					} else {
						ShareData.anywhereAnalytic.sendEvent("/play", 
								"live_fta", 
								GoogleTracking.makeLabel("%@", channelLabel),
								GoogleTracking.VALUE);
					}

					PlayLive(json);
				} else if (result.urlTag.equalsIgnoreCase("request_catchup")) {
					// The dialog is hidden and catchup starts before analytics. An event is sent
					// only when http_url is non-empty, with tagOption[5] choosing the event kind
					// and tagOption[6] and [7] forming the label.
					hideDialog();
					PlayCatchup(json);
					String url = json.getString("http_url");
					if (!url.isEmpty()) {
						if (result.tagOption[5].equalsIgnoreCase("play_catchup")) {
							String label = GoogleTracking.makeLabel("%@/%@", result.tagOption[6], result.tagOption[7]);
							ShareData.anywhereAnalytic.sendEvent("/play", "catchup", label, GoogleTracking.VALUE);
						} else if (result.tagOption[5].equalsIgnoreCase("play_library") ) {
							String label = GoogleTracking.makeLabel("%@", result.tagOption[6]);
							ShareData.anywhereAnalytic.sendEvent("/play", "library_item", label, GoogleTracking.VALUE);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("ads_logo_by_channel")) {
					updateLogoBanner(LOGO_FLAG.RESULT_LOGO, json);
				} else if(result.urlTag.equalsIgnoreCase("channel_get_title")) {
					// tagOption[1] holds the channel code. An empty code updates the schedule
					// store but skips the grid refresh.
					String channel_code = result.tagOption[1];
					
					ShareData.getSchedule().updateTitle(json, channel_code);
					
					if (lineupView.isOpening()) {
						if (channel_code.length()>0) {
							ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
							v.UpdateScheduleGrid(channel_code);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("channel_schedule")) {
					String channel_code = result.tagOption[1];
					String start_time = result.tagOption[2];
					String end_time = result.tagOption[3];
					
					// The returned key names the stored schedule date. An empty key skips the
					// lineup refresh, and the lineup is refreshed only for the channel it
					// currently shows, using that channel's "present" start and end times.
					String key = ShareData.getSchedule().updateSchedule(json, channel_code, start_time, end_time);
					
					TVGuideView tvg = (TVGuideView)tvGuideView.getSubView();
					if (tvg != null)
						tvg.updateSchedule(json);
					
					if ((lineupView.isOpening())&&(key.length()>0)) {
						ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
						ScheduleTVG schedules = ShareData.getSchedule();
						ScheduleTVG.ScheduleRow row = schedules.getScheduleRow(v.currentChannelCode);
						if (row!=null) {
							ScheduleTVG.ScheduleDate scheduleDate = row.dates.get(key);
							if (scheduleDate!=null) {
								ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(row.channel_code);
								if (channel!=null && channel.mjChannelInfo != null) {
									JSONWrapper prog = channel.mjChannelInfo.getObject("present");
									if (prog != null)
										v.SetProgramData(scheduleDate, v.currentTitleCode, prog.getLong("start_time"), prog.getLong("end_time"));
								}
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_unlinktvsid")) {
					// The connection is signed out first. Analytics and the move to login happen
					// only when the local sign-out returns true.
					anywhereConnect().signOut();

					if (Utils.signOutUser()) {
						ShareData.anywhereAnalytic.sendEvent("/users", "unlink", null, GoogleTracking.VALUE);
						
						Utils.goNextScreen(LoginActivity.class, false);
					}
				} else if(result.urlTag.equalsIgnoreCase("request_programinfo")) {
					String channel_code = result.tagOption[1];
					String title_id = result.tagOption[2];
					String date = result.tagOption[3];
					
					// Any missing schedule row or date throws inside the try and leaves progData
					// null. The lineup and search views are still told the date and title, but the
					// detail and program lineup views are skipped.
					json = JSONWrapper.createWithString(result.handle.getResult());
					ScheduleTVG.ProgramData progData = null;
					try {
						ShareData.getSchedule().updateProgramInfo(json, title_id);
						ScheduleTVG.ScheduleDate schedule = ShareData.getSchedule().getScheduleRow(channel_code).dates.get(date);
						schedule.updateProgramInfo(title_id, json);
						ArrayList<ScheduleTVG.ProgramData> programs = schedule.findProgramAll(title_id);
						if (programs.size()>0){
							progData = programs.get(0);	
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					if (lineupView.isOpening()) {
						if (title_id.length()>0) {
							ScheduleLineupView v = (ScheduleLineupView)lineupView.getSubView();
							v.UpdateProgramInfoData(date, title_id);
						}
					}
					
					if (searchView.isOpening()) {
						if (title_id.length()>0) {
							SearchView v = (SearchView)searchView.getSubView();
							v.UpdateProgramInfoData(date, title_id);
						}
					}
					
					if (programDetail.isOpening()) {
						if (progData!=null) {
							ScheduleProgramDetail detail = (ScheduleProgramDetail)programDetail.getSubView();
							// The detail view takes the new data only when checkProgramInfo
							// accepts this program.
							if (detail.checkProgramInfo(progData))
								detail.UpdateProgramData(progData);
						}
					}
					
					if (programLineup.isOpening()) {
						if (progData!=null) {
							ProgramLineupView v = (ProgramLineupView)programLineup.getSubView();
							v.UpdateProgramData(progData);
						}
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_library_item_by_program_id")) {
					if (json!=null) {
						// Every library entry whose tv_show_code matches the launch tv_showcode,
						// ignoring case, is handled. Only the first one ever tunes at once,
						// guarded by tuneFromSchemeAlready. Later matches only record their id and
						// set tuneFromSchemeReady, and because the loop does not stop, the last
						// match's id is the one kept.
						String tvShowCodeFromScheme = "";
						try {
							tvShowCodeFromScheme = ShareData.launchParams.get("tv_showcode");
						}catch (Exception e){
							e.printStackTrace();
						}
						
						JSONWrapperArray libraries = json.getArray("libraries");
						if (libraries != null && libraries.length() > 0) {
							for (int i=0; i < libraries.length(); i++) {
								JSONWrapper libraryItem = libraries.getObject(i);
								String tv_show_code = libraryItem.getString("tv_show_code");
								String library_item_id = libraryItem.getString("library_item_id");
								if (tv_show_code.equalsIgnoreCase(tvShowCodeFromScheme)) {
									if(!ShareData.tuneFromSchemeAlready){
										ShareData.needTuneFromScheme = true;
										ShareData.tuneFromSchemeAlready = true;
										TuneLibraryCatchup(library_item_id, libraryItem);
									}else{
										ShareData.tuneFromSchemeReady = true;
										ShareData.tuneFromSchemeLibraryItemId = library_item_id;
									}
								}
							}

						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_programlist_updatetime")) {
					// When needUpdate reports the stored library out of date, it is cleared and
					// both lists are fetched again from offset 1. Otherwise the open views are
					// refreshed from the data already held.
					ShareData.getLibrary().updateTime(json.getLong("update_time"));
					if (ShareData.getLibrary().needUpdate()) {
						ShareData.getLibrary().clear();
						requestLibraryTvShowList(1);
						requestLibraryMovieList(1);
					} else {

						if (purchaseView.isOpening()) {
							PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
							if (v != null)
								v.OnComplete(json, result);
						}
						
						if (shelveDetailView.isOpening()) {
							ShelvePackageDetail v = (ShelvePackageDetail)shelveDetailView.getSubView();
	            			requestPackageInfo(v.currentPackageCode);
						}

						if (libraryView.isOpening()) {
							LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
							if (v != null) {
								v.hideLoading(1);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_user_movie") ||
						result.urlTag.equalsIgnoreCase("request_user_tvshow")) {

					// Each Update call returns the next offset to fetch, or a negative value when
					// the list is complete. Pages are requested one after another until it goes
					// negative, and updateLoading gets 1 only on the last page.
					int next_offset;
					String world;
					if (result.urlTag.equalsIgnoreCase("request_user_tvshow")) {
						world = LibraryData.class_tvshow;
						next_offset = ShareData.getLibrary().UpdateTvShowList(json);
						if (next_offset >= 0) {
							requestLibraryTvShowList(next_offset);
						}
					} else {
						world = LibraryData.class_movie;
						next_offset = ShareData.getLibrary().UpdateMovieList(json, this);
						if (next_offset >= 0) {
							requestLibraryMovieList(next_offset);
						}
					}

					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.updateLoading((next_offset<0)?1:0);
							if (!v.isRefreshingLibrary()) {
								v.refreshProgram(true, LibraryData.class_all);
								v.hideLoading(0.5f);
							}
						}


						// A launch that names a class and tv_showcode opens that library detail
						// once its info is loaded. The two keys are removed only after getInfo
						// finds it, so replies for earlier pages leave them for later pages.
						// program_id stays behind for request_user_tvshow_program, which plays it
						// and then removes it.
						if (ShareData.launchParams.containsKey("class") &&
								ShareData.launchParams.containsKey("tv_showcode")) {
							String className = ShareData.launchParams.get("class");
							String tv_showcode = ShareData.launchParams.get("tv_showcode");
							JSONWrapper libInfo = ShareData.getLibrary().getInfo(className, tv_showcode);
							if (libInfo!=null) {
								ShareData.launchParams.remove("class");
								ShareData.launchParams.remove("tv_showcode");

								if (ShareData.launchParams.containsKey("program_id")) {
									ShareData.tvShowCodeFromScheme = tv_showcode;
								}
								ShareData.AddViewHistory("library_lineup", world,  ShareData.getLibrary().getGroupListIndex(world, tv_showcode));
								openLibraryDetail(world, libInfo, ShareData.getLibrary().getGroupingLibrary(world, tv_showcode), true);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_user_tvshow_program")) {
					// The detail view is refreshed only after the last page (negative offset). A
					// pending launch program_id is removed before it plays, so it plays once.
					int next_offset = ShareData.getLibrary().UpdateTvShowProgramList(json, this);
					String tv_show_code = json.getString("tvshow_code");
					String world = LibraryData.class_tvshow;
					if (next_offset >= 0) {
						requestLibraryTvShowProgramList(tv_show_code, next_offset);
					} else if (libraryDetailView.isOpening()) {
						LibraryProgramDetail v = (LibraryProgramDetail)libraryDetailView.getSubView();
						if (v != null) {
							
							JSONWrapper libInfo = ShareData.getLibrary().getInfo(world, tv_show_code);
							v.UpdateProgramData(world, libInfo, ShareData.getLibrary().getGroupingLibrary(world, tv_show_code));

							v.UpdateProgram("");
							
							if (ShareData.launchParams.containsKey("program_id")) {
								String program_id = ShareData.launchParams.get("program_id");
								ShareData.launchParams.remove("program_id");
								v.PlayProgram(program_id, false);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_programlist")) {

					// Same paging rule as the user lists: views refresh only once UpdateLibrary
					// reports no further offset.
					int next_offset = ShareData.getLibrary().UpdateLibrary(json, this);
					if (next_offset >= 0) {
						requestLibraryProgramList(next_offset);
					} else {

						if (purchaseView.isOpening()) {
							PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
							if (v != null)
								v.OnComplete(json, result);
						}
						
						if (shelveDetailView.isOpening()) {
							ShelvePackageDetail v = (ShelvePackageDetail)shelveDetailView.getSubView();
							requestPackageInfo(v.currentPackageCode);
						}

						if (libraryView.isOpening()) {
							LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
							if (v != null) {
								// The lineup is refreshed only when there are programs. Otherwise
								// only its loading indicator is hidden.
								if (ShareData.getLibrary().getProgramCount() > 0) {
									v.refreshProgram(true, LibraryData.class_all);
								} else
									v.hideLoading(0.5f);
							}
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_tvshow_info")) {
					String tv_show_code = result.tagOption[1];
					
					json = JSONWrapper.createWithString(result.handle.getResult());
					ShareData.getLibrary().addInfo(LibraryData.class_tvshow, tv_show_code, json);
					
					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.updateTemplateItem(tv_show_code);
						}
					}	
				}  else if(result.urlTag.equalsIgnoreCase("request_shelvesinfo")) {
					ShareData.getShelve().UpdateShelve(json);
					
					if ((storeView!=null)&&storeView.isOpening()) {
						StoreView v = (StoreView)storeView.getSubView();
						if (v != null)
							v.loadShelvesItem(json);
					}	
				} else if(result.urlTag.equalsIgnoreCase("request_packageinfo")) {
					ShareData.getPackage().UpdatePackage(json);
					
					if (shelveDetailView.isOpening()) {
						ShelvePackageDetail v = (ShelvePackageDetail)shelveDetailView.getSubView();
						if (v!=null) {
							v.UpdateProgramData(ShareData.getPackage().getPackageInfo(v.currentPackageCode));
							v.hideLoading(1);
						}
					}	
					
					if (redeemPackageView.isOpening()) {
						String package_code = result.tagOption[1];
						RedeemPackageView v = (RedeemPackageView)redeemPackageView.getSubView();
						v.updatePackage(package_code);
						Utils.hideDialog();
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_shelve_by_price")) {
					
					if (redeemValueView.isOpening()) {
						RedeemValueView v = (RedeemValueView)redeemValueView.getSubView();
						if (v!=null)
							v.updatePackage(json);
					}	
				}  else if(result.urlTag.equalsIgnoreCase("buy_package_iap")) {
					if (purchaseView.isOpening()) {
						PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
						if (v != null)
							v.OnComplete(json, result);
					}
				} else if(result.urlTag.equalsIgnoreCase("buy_package_ac")) {
					String package_code = result.tagOption[1];
					String access_code = result.tagOption[2];
					
					// The access-code purchase is saved as closed before the library time is
					// requested for the purchase view.
					ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_CLOSE, 0);
					ShareData.getPurchase().save();
					
					if (purchaseView.isOpening()) {
						requestLibraryTime();
					}
					
					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
							Utils.showDialog(PlayerActivity.this, "", ShareData.resource().getString("label_purchase_retry_success"), 2, 0, null);
						}
					}
					
					hideDialog();
				} else if(result.urlTag.equalsIgnoreCase("buy_package_cc")) {

					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
							Utils.showDialog(PlayerActivity.this, "", ShareData.resource().getString("label_purchase_retry_success"), 2, 0, null);
						}
					}

					hideDialog();
				} else if(result.urlTag.equalsIgnoreCase("request_transection_list")) {
					hideDialog();
					checkRetryCC(json);
				} else if(result.urlTag.equalsIgnoreCase("request_canplay")) {
					String program_id = result.tagOption[1];
					
					ShareData.getLibrary().addCanPlay(program_id, json);
					
					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.UpdateCanPlay(program_id);
						}
					}	
					
					if (libraryDetailView.isOpening()) {
						LibraryProgramDetail v = (LibraryProgramDetail)libraryDetailView.getSubView();
						if (v != null) {
							v.UpdateProgram(program_id);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_store_accesscode")) {

					hideDialog();
					openStore(json.getString("code"));
					
				}  else if(result.urlTag.equalsIgnoreCase("request_userinfo")) {
					ShareData.getUserInfo().updateInfo(json);
					anywhereConnect().requestTrueIdPromotion();
					anywhereConnect().requestAuthorizedList(ShareData.getSetting().getAnywhereToken());
				} else if(result.urlTag.equalsIgnoreCase("request_authorizedlist")) {
					
					// needRefresh is computed before UpdateAuthorizedList stores the new list. The
					// list is stored and the player reset only when needRefresh is true.
					boolean needRefresh = ShareData.getUserInfo().isAuthorizedListChange(json);
					
					Utils.hideDialog();
					// A pending redeem_code carries on with redemption now that user data is
					// fresh. Otherwise an open redeem view is closed.
					if (ShareData.getSetting().redeem_code.isEmpty()) {
						if (redeemView.isOpening()) {
							redeemView.hide();
						}
					} else {
						redeemByCode(ShareData.getSetting().redeem_code);
					}
					
					try {
						if (settingView.isOpening()) {
							SettingView v = (SettingView)settingView.getSubView();
							v.InitialList();
							v.ShowRegister(true);
						}	
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// Both channel lists are rebuilt from their own stored JSON so the WCP list
					// picks up the user's current authorized list. The FTA list takes null and
					// does not depend on it.
					JSONWrapper jsons = ShareData.getChannelListWCP().getJSON();
					ShareData.getChannelListWCP().UpdateChannelList(jsons, ChannelList.WORLD_CODE.ALL, ShareData.getUserInfo().mAuthorizeds);
					jsons = ShareData.getChannelListFTA().getJSON();
					ShareData.getChannelListFTA().UpdateChannelList(jsons, ChannelList.WORLD_CODE.FTA, null);

					if (needRefresh) {
						ShareData.getUserInfo().UpdateAuthorizedList(json);
						resetPlayer();
					}
					
				} else if(result.urlTag.equalsIgnoreCase("create_ott")) {
					// through_ott is set once the user info request is sent after creating the OTT
					// account.
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					through_ott = true;
				} else if(result.urlTag.equalsIgnoreCase("redeem_accesscode")) {
					// The analytics label is the first four characters of tagOption[1], so that
					// option must hold at least four characters.
					String redeem_cat = result.tagOption[1].substring(0, 4);
					ShareData.anywhereAnalytic.sendEvent("/users", "redeem",
							GoogleTracking.makeLabel("%@", redeem_cat),
							GoogleTracking.VALUE);
					
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					
					// redeemvalue_code takes priority over redeem_code. Both are cleared before
					// checkRedeemSuccess, so a later request_authorizedlist reply finds
					// redeem_code empty and does not redeem the same code again.
					String access_code = ShareData.getSetting().redeemvalue_code;
					if (access_code.isEmpty())
						access_code = ShareData.getSetting().redeem_code;
					
					ShareData.getSetting().redeem_code = "";
					ShareData.getSetting().redeemvalue_code = "";
					
					checkRedeemSuccess(access_code, result.status);

				} else if(result.urlTag.equalsIgnoreCase("purchase_accesscode")) {
					
					String redeem_cat = result.tagOption[1].substring(0, 4);
					ShareData.anywhereAnalytic.sendEvent("/users", "redeem",
							GoogleTracking.makeLabel("%@", redeem_cat),
							GoogleTracking.VALUE);
					
					anywhereConnect().requestUserInfo(ShareData.getSetting().getAnywhereToken());
					
					String access_code = ShareData.getSetting().redeemvalue_code;
					if (access_code.isEmpty())
						access_code = ShareData.getSetting().redeem_code;
					
					ShareData.getSetting().redeem_code = "";
					ShareData.getSetting().redeemvalue_code = "";
					
					checkRedeemSuccess(access_code, result.status);
	
				} else if(result.urlTag.equalsIgnoreCase("verify_accesscode")) {
					
					// An empty package_code means the code carries a value instead of a package.
					// The price is truncated to int, so 99.75 opens the value view with 99.
					String package_code = json.getString("package_code");
					ShareData.getAccessCode().UpdateAccessCode(json);
					
					if (package_code.isEmpty()) {
						double value = json.getDouble("price");
						openRedeemValue((int)value);
					} else {
						openRedeemPackage(package_code);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("search_channel")) {
					
					ShareData.getSchedule().updateSearch(json, SearchListPage.mode_channels, "channels", true);
					ShareData.updateSearchChannel(json, SearchListPage.mode_channels);
					
					if (searchView.isOpening()) {
						SearchView v = (SearchView)searchView.getSubView();
						v.updateSearch(SearchListPage.mode_channels);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("search_title")) {
					
					ShareData.getSchedule().updateSearch(json, SearchListPage.mode_title, "schedules", true);
					ShareData.updateSearchChannel(json, SearchListPage.mode_title);
					
					if (searchView.isOpening()) {
						SearchView v = (SearchView)searchView.getSubView();
						v.updateSearch(SearchListPage.mode_title);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("search_episode")) {
					
					ShareData.getSchedule().updateSearch(json, SearchListPage.mode_episode, "schedules", true);
					ShareData.updateSearchChannel(json, SearchListPage.mode_episode);
					
					if (searchView.isOpening()) {
						SearchView v = (SearchView)searchView.getSubView();
						v.updateSearch(SearchListPage.mode_episode);
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_ban_service")) {
					ShareData.updateBanConfig(json,result.handle.getResult());

					updateBanConfig();
					updateWaterMarkDisplay();
				}
			} else {
				// These background requests, and any reply with status code 5401, fail silently.
				// Only a log line is written, using the English description text.
				if (result.urlTag.equalsIgnoreCase("ads_logo_by_channel") ||
						result.urlTag.equalsIgnoreCase("request_transection_list") ||
						result.urlTag.equalsIgnoreCase("request_ad_banner") || 
						result.urlTag.equalsIgnoreCase("update_channel_wcp") ||
						result.urlTag.equalsIgnoreCase("update_channel_fta") ||
						result.status_code == 5401) {
					Log.d("onAnywhereComplete", "Fail and ignore. "+ result.description.getText("en"));
				} else if(result.urlTag.equalsIgnoreCase("request_userinfo")) {
					// Only status code 1413 acts here. The user is signed out and sent to
					// GetStartActivity once the dialog is dismissed, and other failure codes show
					// nothing.
					if (result.status_code == 1413) {
						Dialog dlg = Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
						dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								Utils.signOutUser();
								Utils.goNextScreen(GetStartActivity.class, false);
							}
						});
					}
				} else if(result.urlTag.equalsIgnoreCase("request_unlinktvsid")) {
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
				} else if(result.urlTag.equalsIgnoreCase("request_catchup")) {    	        		
					// The player is closed before the message is shown.
					ClosePlayer();
					
					if (result.status_code == 2201) {
						// For status code 2201 the local no-data text is shown, with the user name
						// substituted for "%@".
						String msg = ShareData.resource().getString("popup_chatchup_nodata").replace("%@", ShareData.getSetting().getUserName());
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  msg, 1);
					} else {
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);    				
					}
					
				} else if(result.urlTag.equalsIgnoreCase("request_programlist")) {

					ShareData.getLibrary().updateTime(0);
					
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.hideLoading(1);
						}
					}	
					
				} else if(result.urlTag.equalsIgnoreCase("request_packageinfo")) {
					if ((shelveDetailView!=null)&&shelveDetailView.isOpening())
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					else
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
				} else if(result.urlTag.equalsIgnoreCase("request_programlist_updatetime")) {
					ShareData.getLibrary().updateTime(0);

					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.updateLoading(10);
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("request_user_movie") ||
						result.urlTag.equalsIgnoreCase("request_user_tvshow")) {

					if (libraryView.isOpening()) {
						LibraryProgramLineup v = (LibraryProgramLineup)libraryView.getSubView();
						if (v != null) {
							v.updateLoading(1);
						}
					}

				} else if(result.urlTag.equalsIgnoreCase("buy_package_iap")) {
					if (purchaseView.isOpening()) {
						PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
						if (v != null)
							v.OnComplete(json, result);
					}
				} else if(result.urlTag.equalsIgnoreCase("buy_package_ac")) {
					// Options are read only if present, so missing ones stay empty. Status codes
					// found by getNoRetryCodeAC close the purchase; any other failure is saved as
					// PURCHASE_FAIL.
					String package_code = "";
					String access_code = "";
					if(result.tagOption.length >= 2)
						package_code = result.tagOption[1];
					if(result.tagOption.length >= 3)
						access_code = result.tagOption[2];
					
					if(ShareData.getGeneric().getNoRetryCodeAC("" + result.status_code) >= 0) {
						ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_CLOSE, 0);
						ShareData.getPurchase().save();
					}
					else {
						ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_FAIL, 0);
						ShareData.getPurchase().save();
						
					}


					hideDialog();

					// An open purchase view reports the error itself. Otherwise a dialog shows it.
					if (purchaseView.isOpening()) {
						PackagePurchasingView v = (PackagePurchasingView)purchaseView.getSubView();
						if (v != null)
							v.OnComplete(json, result);
					}else
						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					
					// A failed retry still lowers the count, but no success dialog is shown.
					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
						}
					}
				} else if(result.urlTag.equalsIgnoreCase("buy_package_cc")) {
					
					if(retryPurchaseCount > 0) {
						retryPurchaseCount--;
						if(retryPurchaseCount <= 0) {
							retryPurchaseCount = 0;
						}
					}
					
					hideDialog();
				} else if(result.urlTag.equalsIgnoreCase("request_store_accesscode")) {

					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					
				}  else if(result.urlTag.equalsIgnoreCase("create_ott")) {
					// Pending redeem codes are dropped so they are not used after the OTT account
					// could not be created.
					ShareData.getSetting().redeem_code = "";
					ShareData.getSetting().redeemvalue_code = "";
					
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
				} else if(result.urlTag.equalsIgnoreCase("verify_accesscode")) {
					// Status code 3995 still opens the value redeem view, using attributes.price,
					// or 0 when there are no attributes.
					if (result.status_code == 3995) {
						JSONWrapper attr = json.getObject("attributes");
						double value = 0;
						if (attr != null)
							value = attr.getDouble("price");
						openRedeemValue((int)value);
						Utils.hideDialog();
					} else {
						ShareData.getSetting().redeem_code = "";
						ShareData.getSetting().redeemvalue_code = "";

						Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					}
				} else if(result.urlTag.equalsIgnoreCase("redeem_accesscode")) {
					
					// A failed redeem increments the fail count and reports to checkRedeemSuccess
					// with an empty code.
					ShareData.getSetting().addFailRedeemCount();
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					checkRedeemSuccess("", result.status);

				} else if(result.urlTag.equalsIgnoreCase("purchase_accesscode")) {
					
					ShareData.getSetting().addFailRedeemCount();
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					checkRedeemSuccess("", result.status);
	
				} else if(result.urlTag.equalsIgnoreCase("request_shelve_by_price")) {
					
					Utils.showDialog(PlayerActivity.this, getString(R.string.app_name),  result.description.getText(generalLang), 1);
					
				}
				else if(result.urlTag.equalsIgnoreCase("request_playlist") ||
						result.urlTag.equalsIgnoreCase("request_playlist_fta")) {

					// Status code 3998 is handled as a blackout. Attributes in the reply give the
					// channel and period. Without them, the last live history supplies the channel
					// and the blackout manager the period at the current server time, and 0, 0 is
					// used when no period is known.
					boolean isBlackout = false;
					if (result.status_code == 3998)
						isBlackout = true;

					if (isBlackout) {
						boolean hasAttributes = false;
						if (json != null) {
							JSONWrapper attributes = json.getObject("attributes");
							if (attributes != null) {
								hasAttributes = true;
								showBlackout(attributes.getString("channelCode"), attributes.getLong("start"), attributes.getLong("end"));
							}
						}

						if (!hasAttributes) {
							StreamHistory h = getLastPlayHistory();
							if(h != null) {
								if(h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
									JSONWrapper period =  ShareData.getBlackoutManager().getBlackoutPeriod(h.code, Utils.nowOnServerSecond());
									String cc = "";
									if(h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING)
										cc = h.code;
									else if(h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING)
										cc = h.channel;

									if(period!=null)
										showBlackout(cc, period.getLong("start"), period.getLong("end"));
									else
										showBlackout(cc, 0, 0);
								}
							}
						}
					} else {
						hideDialog();
						displayMessage(result.description.getText(generalLang), true);
					}
				} else if(result.urlTag.equalsIgnoreCase("request_ban_service")) {
					ShareData.updateBanConfig(null,result.handle.getResult());
					updateBanConfig();
					updateWaterMarkDisplay();
				} else {
					hideDialog();
					displayMessage(result.description.getText(generalLang), true);
				}
			}
		}
	}
}
