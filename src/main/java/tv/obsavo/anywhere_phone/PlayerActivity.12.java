package tv.obsavo.anywhere_phone;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.GoogleTracking;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;
import tv.anywhere.view.RedeemPackageView;
import tv.anywhere.view.WebViewView;
import tv.obsavo.tvsstreaming.TVSPlayer;
import tv.obsavo.tvsstreaming.builder.Exo2Builder;

/**
 * Activity that hosts the player and its slide-in panels (settings, web, redeem, redeem value,
 * redeem package) and receives AnywhereConnect events.
 */
public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {
    TVSPlayer mVideo = null;
    TVSPlayer mVideoExo = null;
    RelativeLayout playerLiveView = null;
    SuperRelativeContainerView settingView = null;
    SuperRelativeContainerView webView = null;
    SuperRelativeContainerView redeemView = null;
    SuperRelativeContainerView redeemValueView = null;
    SuperRelativeContainerView redeemPackageView = null;
    /**
     * Starts at -1, so onVideoComplete's +1 picks index 0 when no position has been set.
     */
    int currentPosition = -1;
    /**
     * Non-zero means the next channel is tuned when the video completes; onVideoComplete always
     * resets it to 0.
     */
    int swipeDirection = 0;
    String currentChannelCode = "";
    boolean playFromChannelList = false;
    boolean through_ott = false;
    /**
     * Analytics screen stack: trackingGoTo pushes every screen name and trackingBackFrom pops one,
     * so the two must stay paired.
     */
    ArrayList<String> screenStack = new ArrayList<>();
    boolean hdmi_connected = false;
    private ArrayList<ChannelList.ChannelData> currentChannelList = null;

    /**
     * Sets the play/pause button image from the player state. With a null controller it falls back
     * to the controller for the last played stream, and does nothing if there is none. Exceptions
     * are logged and swallowed.
     */
    public void UpdatePlayControl(View controller) {
        StreamHistory h;
        View v;
        Drawable d;
        try {
            if (controller == null && (h = getLastPlayHistory()) != null) {
                controller = GetController(h.streamingMode);
            }
            if (this.mVideo != null && controller != null) {
                boolean isPlaying = this.mVideo.isPlaying();
                boolean isReady = this.mVideo.isReady();
                boolean isPause = this.mVideo.isPause();
                // Playing shows pause. Not ready or paused shows play. Ready but neither playing
                // nor paused also shows pause.
                if (isPlaying) {
                    v = controller.findViewById(R.id.btnPlayPause);
                    d = Utils.getResourceDrawable(getApplicationContext(), R.drawable.bt_player_pause);
                } else if (!isReady || isPause) {
                    v = controller.findViewById(R.id.btnPlayPause);
                    d = Utils.getResourceDrawable(getApplicationContext(), R.drawable.bt_player_play2);
                } else {
                    v = controller.findViewById(R.id.btnPlayPause);
                    d = Utils.getResourceDrawable(getApplicationContext(), R.drawable.bt_player_pause);
                }
                if (v != null && d != null) {
                    v.setBackgroundDrawable(d);
                }
            } else if (controller != null) {
                View btnPlay = controller.findViewById(R.id.btnPlayPause);
                if (btnPlay != null) {
                    btnPlay.setBackgroundResource(R.drawable.bt_player_pause);
                }
            }
            if (controller != null) {
                controller.requestLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean needHideMenu() {
        return Utils.isPhone() || Utils.isTablet();
    }

    /**
     * Returns true only when a zone banner request was sent. A null channel or an existing zone
     * returns false. A channel with no banner gets an empty AdsBanner first, so later calls take
     * the hasZone branch.
     */
    public boolean loadAdBanner(ChannelList.ChannelData channel, String contentZone) {
        if (channel == null || channel.banner != null) {
            if (channel != null && !channel.banner.hasZone(contentZone)) {
                Log.d("loadAdBanner", "no zone channel=" + channel);
                requestZoneBanner(contentZone, "");
                return true;
            }
            return false;
        }
        Log.d("", "new banner channel=" + channel);
        channel.banner = new ChannelList.AdsBanner();
        requestZoneBanner(contentZone, "");
        return true;
    }

    public boolean isBannerReady(ChannelList.ChannelData channel, String contentZone) {
        return channel != null && channel.banner != null && channel.banner.hasZone(contentZone);
    }

    /**
     * Data is stored only when the channel has both a zone and a banner; otherwise the response is
     * dropped.
     */
    public void UpdateAdZone(ChannelList.ChannelData channel, String contentZone, JSONWrapper data) {
        if (channel != null && channel.zone != null && channel.banner != null) {
            Log.d("UpdateAdZone", "update banner channel=" + channel);
            channel.banner.addZone(contentZone, data);
        }
    }

    /**
     * Returns true only when it tuned another channel. That happens only for a swipe-started play
     * that did not come from the channel list. Both flags are cleared either way.
     */
    public boolean onVideoComplete() {
        Log.d("onVideoComplete", "swipeDirection=" + this.swipeDirection + ", playFromChannelList=" + this.playFromChannelList);
        removePlayedProgram();
        boolean tune = false;
        // A null controller makes UpdatePlayControl use the last play history.
        UpdatePlayControl(null);
        if (this.swipeDirection != 0 && !this.playFromChannelList) {
            // Clamp the next position to the bounds of the channel list
            int nextPos = Math.max(0, Math.min(this.currentPosition + 1, this.currentChannelList.size() - 1));
            // With 5 channels and currentPosition 4, nextPos stays 4, so the last channel replays
            // rather than wrapping. An empty list gives nextPos 0, and get throws.
            ChannelList.ChannelData c = this.currentChannelList.get(nextPos);
            gotoPlayerProgram(c.msChannelCode, c.msChannelWorld, false);
            this.swipeDirection = 0;
            tune = true;
        }
        this.swipeDirection = 0;
        this.playFromChannelList = false;
        return tune;
    }

    /**
     * Stops and detaches the current player before building a new one, and leaves mVideo null
     * until the end. With the native player forced it returns null. If EXO is not allowed, or the
     * build throws, it returns whatever mVideoExo already held.
     */
    public TVSPlayer createMediaplayer(String playerName) {
        boolean force_nxp = ShareData.getSetting().force_nxp;
        if (this.mVideo != null && this.mVideo.getParent() != null) {
            this.mVideo.stop();
            this.mVideo.removeFromParent();
        }
        this.mVideo = null;
        TVSPlayer p = null;
        if (0 == 0 && !ShareData.getSetting().isForceNativePlayer()) {
            try {
                if (ShareData.getSetting().canUseEXOPlayer()) {
                    // Needs playerLiveView set, since the player attaches to its
                    // anywherePlayerContainer; a failure here lands in the catch below.
                    this.mVideoExo = new Exo2Builder(getBaseContext()).setEventHandler(null).setViewContainer((ViewGroup) this.playerLiveView.findViewById(R.id.anywherePlayerContainer)).setUser(ShareData.getUserInfo().getUserId(), ShareData.getSetting().getAnywhereToken()).setVideoScale(ShareData.getSetting().getDisplayScale()).setSubtitle(ShareData.getSetting().getSubtitleVisible(), "th").setStreamingConfig(ShareData.getSetting().getAudioLanguage(), ShareData.getSetting().getBitrateWifi(), ShareData.getSetting().getBitrate3G()).build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            p = this.mVideoExo;
        }
        try {
            this.mVideo = p;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return p;
    }

    /**
     * Retunes from play history once the player has initialized.
     */
    public void onPlayerIntializeComplete() {
        TuneHistory();
    }

    public void requestRedeemAccessCode(String code) {
        anywhereConnect().redeemAccessCode(code);
    }

    public void requestPurchaseAccessCode(String access_code, String package_code) {
        anywhereConnect().purchaseAccessCode(access_code, package_code);
    }

    /**
     * Needs a 1 to 64 character code. Both stored codes are cleared even when the length check
     * fails, so nothing from an earlier attempt remains.
     */
    public void redeemByCode(String code) {
        if (!ShareData.getSetting().isCanRedeem()) {
            Utils.showDialog(this, "", ShareData.getGeneric().getString("text.redeem.lock.text", ShareData.getSetting().getGeneralLanguage()), 2);
            return;
        }
        boolean fail = false;
        if (code.length() < 1 || code.length() > 64) {
            Utils.showDialog(this, "", ShareData.getGeneric().getString("text.redeem.wrong.text", ShareData.getSetting().getGeneralLanguage()), 2);
            fail = true;
        }
        ShareData.getSetting().redeem_code = "";
        ShareData.getSetting().redeemvalue_code = "";
        if (!fail) {
            // Without an OTT account (and not already coming through OTT) it stores the code, sets
            // redeem_ott_register, requests OTT creation and stops. Verification is not requested
            // on this path.
            if (!ShareData.getUserInfo().hasOTT() && !this.through_ott) {
                ShareData.getSetting().redeem_ott_register = true;
                ShareData.getSetting().redeem_code = code;
                requestCreateOTT();
                Utils.showDialog(this, "", "", 0);
                return;
            }
            // Avoids stacking a second progress dialog.
            if (!Utils.isShowDialog()) {
                Utils.showDialog(this, "", "", 0);
            }
            ShareData.getSetting().redeem_code = code;
            requestVerifyRedeemCode(code);
        }
    }

    /**
     * Each store/restore pair acts only while its panel is open and returns whether it animated.
     * Store slides out with 8, restore slides in with 0 (the values of View.GONE and
     * View.VISIBLE).
     */
    public boolean restoreSettingView(float duration) {
        if (this.settingView.isOpening()) {
            Utils.loadAnimation(this.settingView, R.anim.push_left_in, 0, duration, null);
            return true;
        }
        return false;
    }

    public boolean storeRedeemView(float duration) {
        if (!this.redeemView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemView, R.anim.push_left_out, 8, duration, null);
        return true;
    }

    public boolean restoreRedeemView(float duration) {
        if (!this.redeemView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemView, R.anim.push_left_in, 0, duration, null);
        return true;
    }

    public boolean storeRedeemValueView(float duration) {
        if (!this.redeemValueView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemValueView, R.anim.push_left_out, 8, duration, null);
        return true;
    }

    public boolean restoreRedeemValueView(float duration) {
        if (!this.redeemValueView.isOpening()) {
            return false;
        }
        Utils.loadAnimation(this.redeemValueView, R.anim.push_left_in, 0, duration, null);
        return true;
    }

    /**
     * Unlisted screen names are still pushed, but send no view. For filtered screens the label
     * uses the current channel filter, with "my_package" reported as "my".
     */
    public void trackingGoTo(String newScreen, String... param) {
        this.screenStack.add(newScreen);
        if (newScreen.equalsIgnoreCase("/play/live")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/library/tvshow")) {
            ShareData.anywhereAnalytic.sendView("/library/tvshow");
            return;
        }
        if (newScreen.equalsIgnoreCase("/library/movie")) {
            ShareData.anywhereAnalytic.sendView("/library/movie");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellist?filter=%@")) {
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/channellist?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellistIcon?filter=%@")) {
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/channellistIcon?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/grid?filter=%@")) {
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/grid?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/list")) {
            ShareData.anywhereAnalytic.sendView("/epg/list");
            return;
        }
        if (newScreen.equalsIgnoreCase("/program/info/%@")) {
            // Needs at least one param; an empty varargs call throws here.
            ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/program/info/%@", param[0]));
            return;
        }
        if (newScreen.equalsIgnoreCase("/setting")) {
            ShareData.anywhereAnalytic.sendView("/setting");
            return;
        }
        if (newScreen.equalsIgnoreCase("/redeem")) {
            ShareData.anywhereAnalytic.sendView("/redeem");
        } else if (newScreen.equalsIgnoreCase("/web/store_register")) {
            ShareData.anywhereAnalytic.sendView("/web/store_register");
        } else if (newScreen.equalsIgnoreCase("/web/term")) {
            ShareData.anywhereAnalytic.sendView("/web/term");
        }
    }

    /**
     * Pops the screen being left, then reads the new top as prevScreen (empty if the stack is
     * empty). Most screens report a return to /play/live, and /redeem reports /setting. Program
     * info, WEB_VIEW and ACTIVITY report based on prevScreen and send nothing if it doesn't match.
     */
    public void trackingBackFrom(String newScreen) {
        String prevScreen = "";
        if (this.screenStack.size() > 0) {
            this.screenStack.remove(this.screenStack.size() - 1);
        }
        if (this.screenStack.size() > 0) {
            prevScreen = this.screenStack.get(this.screenStack.size() - 1);
        }
        if (newScreen.equalsIgnoreCase("/library/tvshow")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/library/movie")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellist?filter=%@")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/channellistIcon?filter=%@")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/grid?filter=%@")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/epg/list")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/setting")) {
            ShareData.anywhereAnalytic.sendView("/play/live");
            return;
        }
        if (newScreen.equalsIgnoreCase("/redeem")) {
            ShareData.anywhereAnalytic.sendView("/setting");
            return;
        }
        if (newScreen.equalsIgnoreCase("/program/info/%@")) {
            if (prevScreen.equalsIgnoreCase("/epg/grid?filter=%@")) {
                // The filter label is rebuilt from the current setting, not the one in effect when
                // the grid was entered.
                ShareData.anywhereAnalytic.sendView(GoogleTracking.makeLabel("/epg/grid?filter=%@", ShareData.getSetting().getChannelFilter().equalsIgnoreCase("my_package") ? "my" : ShareData.getSetting().getChannelFilter()));
                return;
            } else {
                if (prevScreen.equalsIgnoreCase("/epg/list")) {
                    ShareData.anywhereAnalytic.sendView("/epg/list");
                    return;
                }
                return;
            }
        }
        if (newScreen.equalsIgnoreCase("WEB_VIEW")) {
            if (prevScreen.equalsIgnoreCase("/redeem")) {
                ShareData.anywhereAnalytic.sendView("/redeem");
                return;
            } else {
                if (prevScreen.equalsIgnoreCase("/setting")) {
                    ShareData.anywhereAnalytic.sendView("/setting");
                    return;
                }
                return;
            }
        }
        if (newScreen.equalsIgnoreCase("ACTIVITY")) {
            if (prevScreen.equalsIgnoreCase("/setting")) {
                ShareData.anywhereAnalytic.sendView("/setting");
            } else if (prevScreen.equalsIgnoreCase("/play/live")) {
                ShareData.anywhereAnalytic.sendView("/play/live");
            }
        }
    }

    /**
     * Applies the stored subtitle visibility; does nothing without a player.
     */
    public void updateSubtitleVisible() {
        if (this.mVideo != null) {
            this.mVideo.setSubtitleVisibility(ShareData.getSetting().getSubtitleVisible());
            if (Math.random() < 0.5d) {
                this.mVideo.setSubtitleLanguage("sm-PL");
            } else {
                this.mVideo.setSubtitleLanguage("th-TH");
            }
        }
    }

    /**
     * Mirrors HdmiListener.hdmi_connected into the field and returns true while HDMI is connected.
     * With willStop, the program is recorded as played before the video stops.
     */
    public boolean detectHDMI(boolean willStop) {
        if (!HdmiListener.hdmi_connected) {
            if (this.hdmi_connected) {
                this.hdmi_connected = false;
                return false;
            }
            return false;
        }
        if (!this.hdmi_connected) {
            this.hdmi_connected = true;
        }
        if (willStop) {
            addPlayedProgram();
            StopVideo();
        }
        String str = ShareData.getGeneric().getString("text.screen.lock.text", ShareData.getSetting().getGeneralLanguage());
        // Replaced with a space so displayMessage always receives a non-empty string.
        if (str.isEmpty()) {
            str = " ";
        }
        displayMessage(str, false);
        return true;
    }

    public void searchChannel(String keyword) {
        anywhereConnect().searchChannel(keyword);
    }

    /**
     * The search window is [now - before, now + after] in server seconds. With now 1000000, before
     * 3600 and after 7200, that is 996400 to 1007200.
     */
    public void searchTitle(String keyword) {
        String start = String.valueOf(Utils.nowOnServerSecond() - ShareData.getGeneric().getLong("content.search.before.period.time"));
        String end = String.valueOf(Utils.nowOnServerSecond() + ShareData.getGeneric().getLong("content.search.after.period.time"));
        anywhereConnect().searchTitle(keyword, start, end);
    }

    public void searchEpisode(String keyword) {
        String start = String.valueOf(Utils.nowOnServerSecond() - ShareData.getGeneric().getLong("content.search.before.period.time"));
        String end = String.valueOf(Utils.nowOnServerSecond() + ShareData.getGeneric().getLong("content.search.after.period.time"));
        anywhereConnect().searchEpisode(keyword, start, end);
    }

    /**
     * Only status 200 acts. package_code stays empty unless the package panel is open, in which
     * case both the package and value panels close.
     */
    public void checkRedeemSuccess(String access_code, int statusCode) {
        if (statusCode == 200) {
            String package_code = "";
            if (this.redeemPackageView.isOpening()) {
                package_code = ((RedeemPackageView) this.redeemPackageView.getSubView()).package_code;
                this.redeemPackageView.hide();
                this.redeemValueView.hide();
            }
            // The transaction is skipped for an empty access code or on the dev backend. The price
            // is sent as both revenue and item price, with quantity 1, in THB.
            if (!access_code.isEmpty() && !AnywhereConnect.isBDDev()) {
                JSONWrapper ac_info = ShareData.getAccessCode().getPackageInfo(access_code);
                JSONWrapper pack = ShareData.getPackage().getPackageInfo(package_code);
                ShareData.storeAnalytic.sendTransection(ac_info.getString("access_code"), "Android", ac_info.getDouble("price"), 0.0d, 0.0d, "THB", pack.getString("name_en") + ":" + pack.getString("name_th"), pack.getString("package_code"), "item", ac_info.getDouble("price"), 1L);
            }
            openRedeemResult(package_code);
        }
    }

    /**
     * Shows the popup when the saved version is below the configured one, or when forced, and only
     * with a non-empty URL. Exceptions are logged and swallowed.
     */
    public void openStartupPopup(boolean forceopen) {
        try {
            int now = ShareData.getSetting().getStartupPopup();
            int curr = ShareData.getGeneric().getJsonBase().getInt("content.startup.popup.version");
            String url = ShareData.getGeneric().getJsonBase().getString("content.startup.popup.url");
            if ((now < curr || forceopen) && !url.isEmpty()) {
                WebViewView v = openWebView(false, true, false, url, "", "", R.layout.web_view_startup);
                Utils.setFont(v.findViewById(R.id.buttonOk), ShareData.getFontLight(), 22, 32);
                Utils.setFont(v.findViewById(R.id.buttonCancel), ShareData.getFontLight(), 22, 32);
                ((Button) v.findViewById(R.id.buttonOk)).setText(ShareData.getGeneric().getJsonBase().getString("content.startup.popup.button.always.close.text", ShareData.getSetting().getGeneralLanguage()));
                ((Button) v.findViewById(R.id.buttonCancel)).setText(ShareData.getGeneric().getJsonBase().getString("content.startup.popup.button.close.text", ShareData.getSetting().getGeneralLanguage()));
                v.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // OK saves the version read at click time, so the popup stays hidden until
                        // the configured version rises. Cancel only closes it, so it shows again
                        // next time.
                        int version = ShareData.getGeneric().getJsonBase().getInt("content.startup.popup.version");
                        ShareData.getSetting().setStartupPopup(version);
                        ShareData.getSetting().save();
                        if (PlayerActivity.this.webView.isOpening()) {
                            PlayerActivity.this.webView.hide();
                        }
                    }
                });
                v.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (PlayerActivity.this.webView.isOpening()) {
                            PlayerActivity.this.webView.hide();
                        }
                    }
                });
                v.setWebViewEventHandle(new WebViewView.WebViewEventAdaptor() {
                    @Override
                    public void handleShouldOverrideUrlLoading(WebView view, String linkUrl) {
                        // Links open in the external browser and loading stops inside the popup.
                        Utils.openBrowserIntent(linkUrl, false);
                        view.stopLoading();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume 0 on both channels; unMuteVideo restores 1. Both do nothing without a player.
     */
    public void muteVideo() {
        if (this.mVideo != null) {
            this.mVideo.setVolume(0.0f, 0.0f);
        }
    }

    public void unMuteVideo() {
        if (this.mVideo != null) {
            this.mVideo.setVolume(1.0f, 1.0f);
        }
    }

    /**
     * Only live streams are checked for blackout. A playing video is stopped, and with no known
     * period the overlay gets 0, 0, which shows the no-date text. Showing uses the history code,
     * while hiding uses currentChannelCode.
     */
    public void updateBlackout() {
        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                if (ShareData.getBlackoutManager().isChannelBlackoutNow(h.code)) {
                    if (this.mVideo != null && this.mVideo.isPlaying()) {
                        StopVideo();
                    }
                    JSONWrapper period = ShareData.getBlackoutManager().getBlackoutPeriod(h.code, Utils.nowOnServerSecond());
                    if (period != null) {
                        showBlackout(h.code, period.getLong("start"), period.getLong("end"));
                    } else {
                        showBlackout(h.code, 0L, 0L);
                    }
                } else {
                    hideBlackout(this.currentChannelCode);
                }
            } else {
                if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                    String liveChannelCode = h.code;
                } else if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                    String catchupChannelCode = h.channel;
                }
                hideBlackout(this.currentChannelCode);
            }
        }
    }

    /**
     * The overlay is looked up by tag equal to channel_code inside playerLiveView. end > 0 shows
     * the end time as HH:mm; otherwise the no-date strings are used.
     */
    public void showBlackout(String channel_code, long start, long end) {
        View v;
        if (this.playerLiveView != null) {
            View channelView = this.playerLiveView.findViewWithTag(channel_code);
            if (channelView != null && (v = channelView.findViewById(R.id.playerBlackoutOverlay)) != null) {
                // 0 is View.VISIBLE.
                v.setVisibility(0);
                Utils.setFont(v.findViewById(R.id.textBlackout1), ShareData.getFontBold(), 24, 32);
                Utils.setFont(v.findViewById(R.id.textBlackout2), ShareData.getFontLight(), 22, 28);
                if (end > 0) {
                    String timeEnd = Utils.unixTimeStampToStringWithFormat("" + end, "HH:mm");
                    ((TextView) v.findViewById(R.id.textBlackout1)).setText(String.format(ShareData.resource().getString("blackout_ln1"), timeEnd));
                    ((TextView) v.findViewById(R.id.textBlackout2)).setText(String.format(ShareData.resource().getString("blackout_ln2"), timeEnd));
                } else {
                    ((TextView) v.findViewById(R.id.textBlackout1)).setText(ShareData.resource().getString("blackout_ln1_nodate"));
                    ((TextView) v.findViewById(R.id.textBlackout2)).setText(ShareData.resource().getString("blackout_ln2_nodate"));
                }
            }
        }
        // Runs even when no matching channel view or overlay was found.
        hideLoadingChannel(channel_code, false, true);
    }
}
