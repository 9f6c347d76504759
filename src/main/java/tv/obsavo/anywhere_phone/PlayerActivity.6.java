package tv.obsavo.anywhere_phone;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.LibraryData;
import tv.anywhere.data.ScheduleTVG;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.anywhere.player.PlayerControl;
import tv.obsavo.util.Log;
import tv.anywhere.util.TVSSignature;
import tv.anywhere.view.LibraryProgramLineup;
import tv.obsavo.tvsstreaming.TVSPlayer;

public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {
    PlayerControl playerControl;

    PlayerProgramAdapter mAdapterWCP = null;
    ViewPager mViewFlipper = null;

    TVSPlayer mVideo = null;
    SuperRelativeContainerView libraryView = null;
    long mMenuTime;

    /**
     * -1 means no page is selected yet; a world switch sets it back to -1.
     */
    int currentPosition = -1;
    int autoPlayPosition = -1;
    int swipeDirection = 0;

    boolean fastScrollMode = false;

    boolean bSelfTune = false;

    boolean appVersionAllowed = true;

    String currentChannelCode = "";
    String currentWorld = "";
    boolean playFromChannelList = false;

    public enum LOGO_FLAG {
        NONE,
        REQUEST_LOGO,
        RESULT_LOGO,
        UPDATE_BANNER
    }

    // Handles a pending launch URL scheme and launch parameters; returns true when the scheme was consumed.
    public boolean checkApplicationScheme() {
        try {
            if (ShareData.url_scheme.equalsIgnoreCase("anywhere")) {
                if (ShareData.url_host.equalsIgnoreCase("play_library")) {
                    // play_library without parameters is not consumed and falls through to the
                    // launch parameter handling.
                    if (ShareData.url_params.size() > 0) {
                        String library_item_id = ShareData.url_params.get(0);
                        TuneLibraryCatchup(library_item_id, null);
                        clearScheme();
                        return true;
                    }
                } else if (ShareData.url_host.equalsIgnoreCase("play_tvc")) {
                    // play_tvc with parameters is consumed and cleared without tuning anything.
                    if (ShareData.url_params.size() > 0) {
                        clearScheme();
                        return true;
                    }
                } else if (ShareData.url_host.equalsIgnoreCase("open_library")) {
                    openLibrary("");
                    clearScheme();
                    return true;
                }
            }

            boolean needLogin = false;
            if (!ShareData.uid_fromAccessToken.isEmpty()) {
                // A token for the same TrueID user clears the launch data quietly; any other user
                // gets a prompt where "yes" signs out to login and "no" drops the launch data.
                if (ShareData.getUserInfo().getExternalSystem().equalsIgnoreCase("trueid")
                        && ShareData.uid_fromAccessToken.equalsIgnoreCase(ShareData.getUserInfo().getExternalID())) {
                    needLogin = false;
                    ShareData.uid_fromAccessToken = "";
                    ShareData.autoLoginWithTrueIdToken = "";
                    ShareData.launch_uri = null;
                } else {
                    needLogin = true;
                    ShareData.uid_fromAccessToken = "";
                    String msg = String.format(ShareData.resource().getString("msg_alert_change_user"), ShareData.trueIdDisplayname);
                    Utils.showPopup(this, "", msg, "yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Utils.signOutUser();
                            Utils.goNextScreen(LoginActivity.class, Boolean.valueOf(false));
                        }
                    }, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ShareData.clearLaunchData(true);
                        }
                    }, null).setCanceledOnTouchOutside(false);
                }
            }

            if (!needLogin) {
                // The landing page is applied only when no auto-login token is pending, and it is
                // cleared afterwards.
                if (ShareData.autoLoginWithTrueIdToken.isEmpty()) {
                    if (ShareData.launchLandingPage.equalsIgnoreCase("library_tv")) {
                        openLibrary(LibraryData.class_tvshow);
                    } else if (ShareData.launchLandingPage.equalsIgnoreCase("library_movie")) {
                        openLibrary(LibraryData.class_movie);
                    }
                    ShareData.launchLandingPage = "";
                }
                if (ShareData.launchParams.containsKey("program_id") && ShareData.launchParams.containsKey("library_tv")) {
                    // The scheme tune flags are reset so the pending tune starts from its first
                    // stage.
                    ShareData.needTuneFromScheme = true;
                    ShareData.tuneFromSchemeReady = false;
                    ShareData.tuneFromSchemeAlready = false;
                }
                if (ShareData.launchParams.containsKey("play_library")) {
                    ShareData.needTuneFromScheme = true;
                    ShareData.tuneFromSchemeReady = false;
                    ShareData.tuneFromSchemeAlready = false;
                    if (ShareData.launchParams.containsKey("play_library")) {
                        String program_id = ShareData.launchParams.get("program_id");
                        // program_id is removed so the same item is not requested again on a later
                        // call.
                        ShareData.launchParams.remove("program_id");
                        anywhereConnect().requestUserLibraryItem(program_id, "1");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a consumed URL scheme returns true; handled launch parameters and any caught
        // exception still return false.
        return false;
    }

    public void gotoStartChannel() {
        // With premium channels hidden, only an FTA channel is started: the history channel if it
        // is FTA, else the default FTA code, else the first FTA channel. Otherwise the history
        // channel is used, then the default code, then the first WCP channel.
        StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
        String code, world;
        if (ShareData.getUserInfo().IsHidePremiumChannel()) {
            if (h.code.length() > 0) {
                if (Utils.isFTAChannel(h.code)) {
                    code = h.code;
                    world = h.world;
                } else {
                    if (ShareData.getGeneric().getDefaultCodeFTA().length() > 0) {
                        code = ShareData.getGeneric().getDefaultCodeFTA();
                        world = "fta";
                    } else {
                        code = ShareData.getChannelListFTA().getChannelCodesByIndex(0);
                        world = "fta";
                    }
                }
            } else {
                if (ShareData.getGeneric().getDefaultCodeFTA().length() > 0) {
                    code = ShareData.getGeneric().getDefaultCodeFTA();
                    world = "fta";
                } else {
                    code = ShareData.getChannelListFTA().getChannelCodesByIndex(0);
                    world = "fta";
                }
            }
        } else {
            if (h.code.length() > 0) {
                code = h.code;
                world = h.world;
            } else {
                if (ShareData.getGeneric().getDefaultCode().length() > 0) {
                    code = ShareData.getGeneric().getDefaultCode();
                    world = "all";
                } else {
                    code = ShareData.getChannelListWCP().getChannelCodesByIndex(0);
                    world = "all";
                }
            }
        }
        playerControl.addChannelQueue(code, world);
    }

    private ArrayList<ChannelList.ChannelData> currentChannelList = null;

    public void UpdateChannelList(String category_code) {
        // An FTA current channel always uses the FTA list, whatever currentWorld says.
        if (Utils.isFTAChannel(currentChannelCode)) {
            currentChannelList = Utils.getChannelList("fta").getListWith(category_code, ChannelList.AD_SWIPE);
        } else {
            currentChannelList = Utils.getChannelList(currentWorld).getListWith(category_code, ChannelList.AD_SWIPE);
        }
    }

    public void resetPlayer() {
        StopVideo();
        // Nothing is rebuilt before the view pager exists; the list is rebuilt before the adapter
        // is set again so the pages match it.
        if (mViewFlipper != null) {
            UpdateChannelList("all");
            mViewFlipper.removeAllViews();
            mViewFlipper.setAdapter(mAdapterWCP);
            mAdapterWCP.notifyDataSetChanged();
            startPlayerTimer(500);
        }
    }

    public void gotoPlayerProgram(String code, String world, boolean playCHL) {
        addPlayedProgram();

        boolean resetView = false;

        playFromChannelList = playCHL;

        Log.d("gotoPlayerProgram", "switch world " + currentWorld + " to " + world);

        boolean gotoChannelInWCP = false;
        if (ShareData.getChannelListWCP().getChannelByCode(code) != null) {
            gotoChannelInWCP = true;
        }
        if (world.equalsIgnoreCase("all")) {
            // For the "all" world a reset is needed only when the move crosses the WCP list
            // boundary, i.e. exactly one of the current and target channels is found in the WCP
            // list.
            if ((ShareData.getChannelListWCP().getChannelByCode(currentChannelCode) != null) != gotoChannelInWCP) {
                currentPosition = -1;
                resetView = true;
            }
        } else if (Utils.isFTAChannel(code)) {
            if (currentWorld.length() > 0 && !world.equals(currentWorld)) {
                currentPosition = -1;
                resetView = true;
            }
        } else {
            if (currentWorld.length() > 0 && (Utils.isFTAChannel(currentChannelCode) || Utils.isFTAChannel(code)) && !world.equals(currentWorld)) {
                currentPosition = -1;
                resetView = true;
            }
        }

        // The branches above skip the reset while currentWorld is empty, so the first tune to an
        // FTA channel forces it here.
        if (currentWorld.length() == 0 && Utils.isFTAChannel(code)) {
            currentPosition = -1;
            resetView = true;
        }

        // These must be set before UpdateChannelList or resetPlayer run, because both choose the
        // list from currentChannelCode and currentWorld.
        currentChannelCode = code;
        currentWorld = world;

        if (resetView) {
            UpdateChannelList("all");
        }

        if (!Utils.isAd(code)) {
            ShareData.getSetting().setChannelLastTime(code);
            ShareData.getSetting().setChannelWorldcodeLastTime(world);
            ShareData.getSetting().setChannelListWorldLastTimeFromCC(code);
            ShareData.getSetting().save();
        }

        if (resetView) {
            resetPlayer();
        }

        // The index is looked up in the list just rebuilt; -1 means the code is not in it, so no
        // page is moved and only the menu time is updated.
        int index = Utils.indexChannelByCC(currentChannelList, code);
        if (index >= 0) {
            try {
                swipeDirection = 0;
                autoPlayPosition = index;
                fastScrollMode = true;
                // Already on that page means no page change will happen, so the player timer is
                // started directly.
                if (mViewFlipper.getCurrentItem() == index) {
                    startPlayerTimer(200);
                } else {
                    if (resetView) {
                        // After a reset the channel is queued explicitly before the page is moved.
                        playerControl.addChannelQueue(code, world);
                    }
                    // The timer is armed before the jump, and the jump uses no smooth scroll, so
                    // intermediate pages are not tuned.
                    startGotoPlayerTimer(200, index);
                    mViewFlipper.setCurrentItem(index, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMenuTime = Utils.nowOnDeviceMilliSecond();
    }

    public void TuneHistory() {
        StreamHistory h = getLastPlayHistory();
        // Nothing is tuned when there is no play history.
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                TuneByChannel(h.code, h.world);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                TuneCatchup(h.channel, h.title_id, h.episode_id, h.start_time, h.end_time, h.prog_data);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
                TuneLibraryCatchup(h.library_item_id, h.library_program);
            }
        }
    }

    public void TuneLibraryCatchup(String library_item_id, JSONWrapper library_program) {
        ShareData.getSetting().canopen_external_player = true;

        // When the library view is open, its item detail is refreshed.
        if (libraryView.isOpening()) {
            LibraryProgramLineup v = (LibraryProgramLineup) libraryView.getSubView();
            if (v != null) {
                v.UpdateItemDetail();
            }
        }

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        addPlayHistory(library_item_id).library_program = library_program;

        String title = null;
        if (library_program != null) {
            title = library_program.getString("title", "en");
        }
        // When there is no program data or no English title, the item id serves as the title.
        if (title == null || title.isEmpty()) {
            title = library_item_id;
        }
        // The DRM stays empty when there is no program object, so the default protocol is chosen.
        String drm = "";
        JSONWrapper library_program_program = library_program != null ? library_program.getObject("program") : null;
        if (library_program_program != null) {
            drm = library_program_program.getString("DRM");
        }
        anywhereConnect().requestLibraryCatchup(library_item_id, ShareData.getSetting().getAudioLanguage(), title, ShareData.getSetting().getUserBitrate(), Utils.getStreamingProtocol(drm));
        Utils.showDialog(this, "", "", 0);

        showLoadingChannel(getCurrentChannelCode());

        // Whichever type the last history entry has decides which channel's blackout is hidden;
        // for library entries the WCP channel at currentPosition is used, if one is found there.
        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                hideBlackout(h.code);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                hideBlackout(h.channel);
            } else {
                ChannelList.ChannelData c = ShareData.getChannelListWCP().getChannelByIndex(currentPosition);
                if (c != null) {
                    hideBlackout(c.msChannelCode);
                }
            }
        }
    }

    public void TuneCatchup(String channel, String title_id, String episode_id, long start_time, long end_time, ScheduleTVG.ProgramData prog_data) {
        ShareData.getSetting().canopen_external_player = true;

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        // The request is made only when the program's channel is in the current channel list;
        // otherwise no history entry is added, but the blackout handling below still runs.
        ChannelList.ChannelData channel_data = Utils.getChannelByCC(currentChannelList, prog_data.channel_code);
        if (channel_data != null) {
            StreamHistory h = addPlayHistory(channel, title_id, episode_id, start_time, end_time);
            h.prog_data = prog_data;
            anywhereConnect().requestCatchup(channel, Utils.getStreamingProtocol(channel_data.drm), title_id, episode_id, ShareData.getSetting().getAudioLanguage(), start_time, end_time, channel_data.mjChannelInfo.getString("short_name"), prog_data.title_name.getText("en"), ShareData.getSetting().getUserBitrate());
            Utils.showDialog(this, "", "", 0);

            showLoadingChannel(channel);
        }

        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                hideBlackout(h.code);
            } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                hideBlackout(h.channel);
            } else {
                ChannelList.ChannelData c = ShareData.getChannelListWCP().getChannelByIndex(currentPosition);
                if (c != null) {
                    hideBlackout(c.msChannelCode);
                }
            }
        }
    }

    public void TuneByChannel(String code, String world) {
        Log.d("TuneByChannel", "code=" + code + ", world=" + world);
        ShareData.getSetting().canopen_external_player = true;

        addPlayHistory(code, world);
        ShareData.getSetting().setChannelLastTime(code);
        ShareData.getSetting().setChannelWorldcodeLastTime(world);
        ShareData.getSetting().setChannelListWorldLastTimeFromCC(code);
        ShareData.getSetting().save();

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        // During a blackout no stream is requested; playback stops, but the code and world are
        // still recorded so later world comparisons see this channel.
        boolean blackout = ShareData.getBlackoutManager().isChannelBlackoutNow(code);
        if (blackout) {
            JSONWrapper period = ShareData.getBlackoutManager().getBlackoutPeriod(code, Utils.nowOnServerSecond());
            if (period != null) {
                showBlackout(code, period.getLong("start"), period.getLong("end"));
            } else {
                showBlackout(code, 0, 0);
            }
            if (mVideo != null) {
                mVideo.stop();
            }
            currentChannelCode = code;
            currentWorld = world;
        } else if (ShareData.getSetting().isAutoplay() || bSelfTune) {
            if (Utils.isFTAChannel(code)) {
                anywhereConnect().requestPlaylistFTA(code, Utils.getStreamingProtocol(""));
            } else {
                int currentapiVersion = Build.VERSION.SDK_INT;
                boolean dvr_mode = ShareData.getSetting().isDVRModeEnable();

                // The native player on Samsung devices from API 18 always requests the DVR
                // playlist.
                if ((ShareData.getSetting().isForceNativePlayer() || !ShareData.getSetting().canUseEXOPlayer()) && currentapiVersion >= 18 && Utils.isSamsung()) {
                    dvr_mode = true;
                }

                ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(code);
                anywhereConnect().requestPlaylist(dvr_mode, code, Utils.getStreamingProtocol(channel.drm), ShareData.getSetting().getAudioLanguage(), ShareData.getSetting().getUserBitrate());
                Log.w("PLAYER", "requestStreaming dvr=" + dvr_mode + ", code=" + code + ", lang=" + ShareData.getSetting().getAudioLanguage() + ", bitrate=" + ShareData.getSetting().getUserBitrate());

            }

            if (mVideo != null) {
                mVideo.stop();
            }
            showLoadingChannel(code);
            hideMessage();

            hideBlackout(code);
        } else {
            showPlayButton();
        }

        // request blackout
        requestBlackoutByDayFromNow(code, 0);
    }

    public int getPrevDay(String channelCode) {
        // The default of 2 days applies when the channel is not in the WCP list.
        int day = 2;
        ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(channelCode);
        if (channel != null) {
            day = (int)channel.catchup_day;
        }
        return day;
    }


    public int getNextDay() {
        return 7;
    }

    public void requestBlackoutByDayFromNow(final String channelCode, final int dayIndex) {
        // dayIndex is counted from today: 0 is today, 1 is tomorrow. The window runs from local
        // 00:00:00 to 23:59:59 in epoch seconds, normally 86399 seconds apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayIndex);
        final String date = sdf.format(calendar.getTime());

        final long start_date = Utils.StringToDate(date, "yyyyMMdd").getTime()/1000;
        final long end_date = Utils.StringToDate(date + " 23:59:59", "yyyyMMdd HH:mm:ss").getTime()/1000;

        requestBlackoutByTime(channelCode, start_date, end_date);
    }

    public void requestBlackoutByDayWithTime(final String channelCode, final long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // time is in epoch seconds, so it is scaled to milliseconds for Date.
        Date dayDate = new Date(time * 1000);
        final String date = sdf.format(dayDate.getTime());

        final long start_date = Utils.StringToDate(date, "yyyyMMdd").getTime()/1000;
        final long end_date = Utils.StringToDate(date + " 23:59:59", "yyyyMMdd HH:mm:ss").getTime()/1000;

        requestBlackoutByTime(channelCode, start_date, end_date);
    }

    public void requestBlackoutByTime(final String channelCode, final long startTime, final long endTime) {
        // A request goes out only when the blackout manager reports that the period must be
        // updated.
        if (ShareData.getBlackoutManager().isNeedUpdateBlackoutPeriod(channelCode, startTime, endTime)) {
            anywhereConnect().requestBlackoutPeriod(channelCode, startTime, endTime);
        }
    }

    public void TuneByAd(String ad_code, String zone_code) {
        Log.d("TuneByAd", "ad_code=" + ad_code + ", zone_code=" + zone_code);
        ShareData.getSetting().canopen_external_player = true;

        addPlayHistory(ad_code, zone_code);

        updateBanner();
        updateLogoBanner(LOGO_FLAG.REQUEST_LOGO, null);

        ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, ad_code);
        if (channel != null && channel.banner != null) {
            JSONWrapper zone = channel.banner.getZone(zone_code);
            if (zone != null) {
                String link = zone.getString("banner_link");
                // Video banners and non-HTTP links go through the zone banner request; only a
                // plain HTTP page opens in the web view.
                if (zone.getString("banner_type").equalsIgnoreCase("video") || !Utils.isHTTPUrl(link)) {
                    requestZoneBanner(zone_code, "");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", link);
                    bundle.putBoolean("show_nav", true);
                    bundle.putBoolean("show_close", true);
                    Utils.openWebViewActivity(bundle, true);
                }
            } else {
                // A zone missing from the banner also falls back to the zone banner request. If
                // the ad is not in the channel list, nothing is requested, but loading is still
                // shown.
                requestZoneBanner(zone_code, "");
            }
        }

        showLoadingChannel(ad_code);

        hideMessage();
    }

    public void TunePlayer(String url, String drm, boolean autoResume, JSONWrapper playlist) {
        Log.w("PLAYER", "TunePlayer url=" + url + ", drm=" + drm);

        // The external player wins before the HDMI and version checks; every Tune method sets
        // canopen_external_player to true beforehand.
        if (ShareData.getSetting().force_external_player && ShareData.getSetting().canopen_external_player) {
            Utils.openVideoIntent(url);
            return;
        }

        // Nothing plays while HDMI is detected or the app version is not allowed, and the loading
        // dialog is left as it is.
        if (!detectHDMI(false) && appVersionAllowed) {
            if (!ShareData.getAppSetting().test_playlist.isEmpty()) {
                url = ShareData.getAppSetting().test_playlist;
            }

            // The signature data is built from the final URL, after any test playlist override.
            TVSSignature.updateSignatureData(url);
            mVideo = createMediaplayer(drm);

            // Widevine needs the EXO player here; without it the player is torn down and the null
            // check below hides the dialog.
            if (drm.equalsIgnoreCase("widevine") && !ShareData.getSetting().canUseEXOPlayer()) {
                if (mVideo != null && mVideo.getParent() != null) {
                    mVideo.stop();
                    mVideo.removeFromParent();
                }
                mVideo = null;
                showExoPlayerNotsupport();
                hideLoadingChannel(currentChannelCode, false, false);
            }

            if (mVideo == null) {
                hideDialog();
                return;
            }

            TVSPlayer video = mVideo;
            video.visibility(View.VISIBLE);
            // playlist must not be null on this path.
            video.play(url, playlist.getBase().toString());
            fastScrollMode = false;
            UpdateVideoScale(video);

            // Any pending resume seek is cleared; the history position below is used instead.
            if (ShareData.getSetting().seek_onresume > 0) {
                ShareData.getSetting().seek_onresume = 0;
            }

            // A resume position applies only to library and catchup entries; live streams start at
            // 0.
            int seek = 0;
            StreamHistory h = getLastPlayHistory();
            if (h != null) {
                if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
                    seek = ShareData.getSetting().getPlayedLibraryPosition(h.library_item_id);
                } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                    seek = ShareData.getSetting().getPlayedCatchupPosition(h.prog_data.getTag());
                }
            }

            if (seek > 0) {
                mVideo.seekTo(seek);
            }

            hideBlackout(currentChannelCode);
        }
    }

    public void showExoPlayerNotsupport() {
        ShareData.getSetting().getGeneralLanguage();
        String msg = ShareData.resource().getString("msg_exoplayer_notsupport");
        Utils.showPopup(ShareData.getCurrentActivity(), "", msg, ShareData.resource().getString("generic_error_popup_close"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        try {
                            PlayerActivity activity = (PlayerActivity) ShareData.getCurrentActivity();
                            if (activity != null) {
                                activity.ClosePlayer();
                            }
                        } catch (Exception e) {
                        }
                    }
                }, "",
                null, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }
}
