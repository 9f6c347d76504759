package tv.obsavo.anywhere_phone;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import java.util.ArrayList;
import tv.anywhere.data.ChannelList.ChannelData;
import tv.anywhere.data.LibraryData;
import tv.anywhere.data.PurchaseLog;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeContainerView;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;
import tv.obsavo.tvsstreaming.TVSPlayer;

public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {

    ViewPager mViewFlipper = null;
    TVSPlayer mVideo = null;
    RelativeLayout playerLiveView = null;
    RelativeLayout controllerView = null;
    SuperRelativeContainerView lineupView = null;
    SuperRelativeContainerView channelListView = null;
    SuperRelativeContainerView tvGuideView = null;
    SuperRelativeContainerView settingView = null;
    SuperRelativeContainerView storeView = null;
    SuperRelativeContainerView webViewVOD = null;
    SuperRelativeContainerView webView = null;
    SuperRelativeContainerView libraryView = null;
    SuperRelativeContainerView libraryDetailView = null;
    SuperRelativeContainerView shelveDetailView = null;
    SuperRelativeContainerView purchaseView = null;
    SuperRelativeContainerView programDetail = null;
    SuperRelativeContainerView programLineup = null;


    public enum MENU_SELECT {
        NONE,
        CHANNEL_LIST,
        TV_GUIDE,
        VOD,
        SETTING,
        STORE,
        LIBRARY,
        LIBRARY_DETAIL,
        SHELVE_DETAIL,
        REDEEM,
        REDEEM_PACKAGE,
        REDEEM_VALUE,
        SEARCH
    }

    /**
     * The purchase is saved as open before the request is sent, so it is on record even if the
     * request never completes.
     */
    public void buyPackageAC(String package_code, String access_code) {
        Log.d("buyPackageAC", "package_code=" + package_code + ", access_code=" + access_code);
        ShareData.getPurchase().setPurchaseStatus("AC", package_code, access_code, PurchaseLog.PURCHASE_OPEN, 0L);
        ShareData.getPurchase().save();
        anywhereConnect().requestBuyPackageAC(package_code, access_code);
    }

    public void buyPackageCC(String package_code, String payment_ref, String price, String payload) {
        Log.d("buyPackageCC", "package_code=" + package_code + ", payment_ref=" + payment_ref + ", price=" + price + ", payload=" + payload);
        anywhereConnect().requestBuyPackageCC(package_code, payment_ref, price, payload);
    }

    /**
     * Records the played program and the start time, together with the delay that is measured from
     * that time.
     */
    public void startPlayerTimer(long ms) {
        addPlayedProgram();
        mDelayPlayMS = ms;
        mPlayVideoTime = Utils.nowOnDeviceMilliSecond();
    }

    public void startGotoPlayerTimer(long ms, int pos) {
        mDelayGotoPosition = ms;
        mGotoPlayerTime = Utils.nowOnDeviceMilliSecond();
        mGotoPosition = pos;
    }

    /**
     * Only acts when nothing is playing. If the message view cannot be found, or any other step
     * throws, the text is shown in a dialog instead.
     */
    public void displayMessage(String text, boolean hideMask) {
        boolean willHideLoading = false;
        if (mVideo == null || !mVideo.isPlaying()) {
            Log.d("", "Will display : " + text);
            try {

                StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
                TextView tv1 = (TextView) mViewFlipper.findViewWithTag(h.code).findViewById(R.id.textDisplayMessage);
                // The loading indicator is hidden only when the message goes from hidden to shown,
                // and only if the text is non-empty. Repeating the same message leaves the loading
                // state untouched.
                if (tv1.getVisibility() != View.VISIBLE) {
                    willHideLoading = true;
                }
                tv1.setText(text);
                tv1.setVisibility(View.VISIBLE);

                if (willHideLoading && text.length() > 0) {
                    hideLoadingChannel(h.code, true, hideMask);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showDialog(this, getString(R.string.app_name), text, 1);
            }
        }
    }

    public void hideMessage() {
        try {
            StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
            TextView tv1 = (TextView) mViewFlipper.findViewWithTag(h.code).findViewById(R.id.textDisplayMessage);
            tv1.setText("");
            tv1.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hidePlayerOverlay() {
        hidePlayButton();
        hideMessage();
        hideLoadingChannel(getCurrentChannelCode(), true, true);
        UpdatePlayControl(null);
    }

    public void setSelfTune(boolean tune) {
        bSelfTune = tune;

    }

    /**
     * -1 means no position in the current channel list. getCurrentChannelCode then falls back to
     * history or currentChannelCode.
     */
    int currentPosition = -1;
    boolean enableDebug = false;
    boolean bSelfTune = false;
    String currentChannelCode = "";

    /**
     * Menus are shown only on phones, and only while none of the side panels listed here is
     * opening.
     */
    public boolean canShowMenu() {
        return Utils.isPhone() && !channelListView.isOpening() && !tvGuideView.isOpening() && !libraryView.isOpening() && !settingView.isOpening() && !lineupView.isOpening();
    }

    public void showPlayButton() {

        StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
        View v = mViewFlipper.findViewWithTag(h.code);
        if (v != null) {
            v.findViewById(R.id.buttonReplay).setVisibility(View.VISIBLE);
            v.findViewById(R.id.buttonReplay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The self-tune flag is set before retuning, even when there is no history to
                    // tune.
                    bSelfTune = true;
                    if (hasPlayHistory()) {
                        hidePlayButton();
                        TuneHistory();
                    }
                }
            });
        }
        if (canShowMenu()) {
            showMenu(controllerView);
        }

    }

    public void hidePlayButton() {
        try {
            StreamHistory h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);
            View v = mViewFlipper.findViewWithTag(h.code);
            if (v != null) {
                v.findViewById(R.id.buttonReplay).setVisibility(View.GONE);
                // The listener is removed along with the button, so a hidden button cannot trigger
                // a retune.
                v.findViewById(R.id.buttonReplay).setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the selection and hides every panel, so the player starts uncovered. The menu comes
     * back only when it is forced.
     */
    public void playerWillAppear() {
        updateViewBySelected(MENU_SELECT.NONE);
        UpdateMenuSelect(MENU_SELECT.NONE);
        hideView(channelListView, 0);
        hideView(tvGuideView, 0);
        hideView(libraryView, 0);
        hideView(libraryDetailView, 0);
        hideView(shelveDetailView, 0);
        hideView(settingView, 0);
        hideView(lineupView, 0);
        hideView(programLineup, 0);
        hideView(programDetail, 0);
        hideView(storeView, 0);
        hideView(purchaseView, 0);
        hideView(webViewVOD, 0);
        hideView(webView, 0);


        if (isForceShowMenu()) {
            showMenu(controllerView);
        }

    }

    /**
     * Returns the playback position on a 0..1000 scale, so 30000 ms into a 120000 ms video gives
     * 250. It returns 0 when nothing was updated. The seek bar is left alone while the seek bubble
     * is visible, so a drag in progress is not overwritten by playback.
     */
    public int UpdateVideoProgress() {
        int proc = 0;
        if (currentVideoSeek != null && mVideo != null && seekBubbleContainer.getVisibility() != View.VISIBLE) {
            // An unknown or zero duration would divide by zero, so the bar is reset to 0 instead.
            if (mVideo.getDuration() > 0) {
                float r = (float) mVideo.getCurrentPosition() / (float) mVideo.getDuration();
                proc = (int) (1000 * r);
                currentVideoSeek.setProgress(proc);

            } else {
                currentVideoSeek.setProgress(0);
            }

        }
        return proc;
    }

    public void UpdateVideoScale(TVSPlayer v) {
        if (v == null) {
            v = mVideo;

        }
        if (v != null) {

            int display = ShareData.getSetting().getDisplayScale();
            v.setPlayerScale(display);
        }
    }

    View seekBubbleContainer = null;
    long mPlayVideoTime = 0;
    long mDelayPlayMS = 0;
    long mGotoPlayerTime = 0;
    long mDelayGotoPosition = 0;
    /**
     * -1 means no pending goto position.
     */
    long mGotoPosition = -1;

    SeekBar currentVideoSeek = null;

    /**
     * The ratio is a fraction of the duration, not the 0..1000 bar scale: 0.5 of a 120000 ms video
     * seeks to 60000 ms.
     */
    public void seekPlayer(float ratio) {
        if (mVideo != null) {
            int prog = (int) (mVideo.getDuration() * ratio);
            mVideo.seekTo(prog);
        }
    }

    private ArrayList<ChannelData> currentChannelList = null;


    /**
     * Resolution order: the entry at currentPosition in currentChannelList if that index is valid,
     * then the code of the last play history if it is non-empty, then the stored
     * currentChannelCode.
     */
    public String getCurrentChannelCode() {

        StreamHistory h = getLastPlayHistory();
        String msChannelCode;
        if (currentPosition >= 0 && currentChannelList != null && currentChannelList.size() > currentPosition) {
            ChannelData channel = currentChannelList.get(currentPosition);
            msChannelCode = channel.msChannelCode;

        } else {
            if (h == null || h.code.isEmpty()) {
                msChannelCode = currentChannelCode;
            } else {
                msChannelCode = h.code;
            }
        }

        return msChannelCode;
    }

    public void showLoadingChannel(String channelCode) {

        if (playerLiveView != null) {

            View v = playerLiveView.findViewById(R.id.playerLoadingChannel);
            String title = ShareData
                    .resource().getString("dialog_loading_title");

            ((TextView) v.findViewById(R.id.textTitle)).setText(title);

            Utils.setFont(v.findViewById(R.id.textTitle),
                    ShareData.getFontBold(), 20, 20);
            v.findViewById(R.id.textTitle).setVisibility(View.GONE);

            // The loading view is enlarged by a quarter on tablets.
            if (Utils.isTablet()) {
                v.setScaleX(1.25f);
                v.setScaleY(1.25f);
            }

            if (v.getVisibility() != View.VISIBLE) {
                v.setVisibility(View.VISIBLE);
            }

            if (mViewFlipper != null) {
                String code = "";
                View player = mViewFlipper.findViewWithTag(channelCode);
                if (player != null) {
                    player.findViewById(R.id.maskPlayerLoading).setVisibility(View.VISIBLE);
                    UpdateChannelSS(code, player);

                }
            }
        }
    }

    /**
     * Refreshes the loading snapshots of the channels on either side of the given position. Each
     * neighbour has its own try block, so an out-of-range index at either end of the list (for
     * example position 0) only skips that side.
     */
    public void UpdateChannelNearSS(int position) {
        try {
            ChannelData c = currentChannelList.get(position - 1);
            UpdateChannelSS(c.msChannelCode, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ChannelData c = currentChannelList.get(position + 1);
            UpdateChannelSS(c.msChannelCode, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative position means the current channel.
     */
    public void UpdateChannelSS(int position) {
        int i;
        if (position < 0) {
            i = currentPosition;
        } else {
            i = position;
        }
        try {
            ChannelData c = currentChannelList.get(i);
            UpdateChannelSS(c.msChannelCode, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the snapshot image shown behind the loading mask of the page tagged with the channel
     * code. When the view is null, it is found by that tag. Every failure is caught and only
     * printed, so a missing view or a JSON field never reaches the caller.
     */
    public void UpdateChannelSS(String code, View v) {
        try {
            //set channel image to imageview
            String url = "";
            boolean live = false;
            View player = v;
            if (player == null) {
                player = mViewFlipper.findViewWithTag(code);
            }
            if (player != null) {

                // With thumbnails turned off, or with no play history, the snapshot is cleared
                // instead of loaded.
                if (ShareData.getSetting().channel_thumbnail_enable && hasPlayHistory()) {
                    StreamHistory h = getLastPlayHistory();
                    if (h != null) {
                        boolean catchup = false;
                        boolean library = false;
                        if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {

                            ChannelData channel;
                            if (Utils.isFTAChannel(code)) {
                                channel = ShareData.getChannelListFTA().getChannelByCode(code);
                            } else {
                                channel = ShareData.getChannelListWCP().getChannelByCode(code);
                            }
                            if (channel != null) {
                                live = true;
                                // Prefers the large thumbnail and falls back to the regular one
                                // when the large one is empty.
                                url = channel.mjChannelInfo.getString("thumbnail_large_url");
                                if (url.isEmpty()) {
                                    url = channel.mjChannelInfo.getString("thumbnail_url");
                                }
                            }
                        } else {
                            ChannelData currChannel;
                            ChannelData channel;
                            if (Utils.isFTAChannel(code)) {
                                currChannel = ShareData.getChannelListFTA().getChannelByIndex(currentPosition);
                                channel = ShareData.getChannelListFTA().getChannelByCode(code);
                            } else {
                                currChannel = ShareData.getChannelListWCP().getChannelByIndex(currentPosition);
                                channel = ShareData.getChannelListWCP().getChannelByCode(code);
                            }
                            // In a non-live mode, a code that does not match the channel at
                            // currentPosition gets that channel's thumbnail. Only when no such
                            // channel exists does it fall back to the program or library image of
                            // the last history.
                            if (channel != currChannel) {
                                if (channel != null) {
                                    catchup = true;
                                    url = channel.mjChannelInfo.getString("thumbnail_large_url");
                                    if (url.isEmpty()) {
                                        url = channel.mjChannelInfo.getString("thumbnail_url");
                                    }
                                } else if (h.prog_data != null) {
                                    url = h.prog_data.info.getString("image");
                                } else if (h.library_program != null) {
                                    String prog_class = h.library_program.getString("class");
                                    if (prog_class.equalsIgnoreCase(LibraryData.class_movie)) {
                                        library = true;
                                        url = Utils.GetLibraryImageUrl(h.library_program, false, true, true);
                                    } else if (prog_class.equalsIgnoreCase(LibraryData.class_tvshow)) {
                                        // A TV-show episode has no image of its own here, so the
                                        // image comes from its show's library info. When that info
                                        // is missing, the url stays empty and nothing is loaded.
                                        JSONWrapper info = ShareData.getLibrary().getInfo(LibraryData.class_tvshow, h.library_program.getString("tv_show_code"));
                                        if (info != null) {
                                            library = true;
                                            url = Utils.GetLibraryImageUrl(info, false, true, true);
                                        }

                                    }
                                }
                            } else {
                                if (h.prog_data != null) {
                                    url = h.prog_data.info.getString("image");
                                } else if (h.library_program != null) {
                                    String prog_class = h.library_program.getString("class");
                                    if (prog_class.equalsIgnoreCase(LibraryData.class_movie)) {
                                        library = true;
                                        url = Utils.GetLibraryImageUrl(h.library_program, false, true, true);
                                    } else if (prog_class.equalsIgnoreCase(LibraryData.class_tvshow)) {
                                        JSONWrapper info = ShareData.getLibrary().getInfo(LibraryData.class_tvshow, h.library_program.getString("tv_show_code"));
                                        if (info != null) {
                                            library = true;
                                            url = Utils.GetLibraryImageUrl(info, false, true, true);
                                        }

                                    }
                                }
                            }
                        }
                        if (!url.isEmpty()) {

                            AnywhereImageView ss_image = player.findViewById(R.id.maskPlayerLoading).findViewById(R.id.imageChannelSS);

                            if (ss_image != null) {
                                if (!url.isEmpty()) {
                                    Log.d("UpdateChannelSS", "load img=" + url);
                                    // Channel thumbnails follow the same display-scale setting as
                                    // the player: 0 fits, 1 crops and 2 stretches. Any other value
                                    // keeps the current scale type. Library artwork is always
                                    // fitted.
                                    if (live) {
                                        switch (ShareData.getSetting().getDisplayScale()) {
                                            case 0:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                break;
                                            case 1:
                                                ss_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                break;
                                            case 2:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_XY);
                                                break;
                                            default:
                                                break;

                                        }
                                    } else if (catchup) {
                                        switch (ShareData.getSetting().getDisplayScale()) {
                                            case 0:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                break;
                                            case 1:
                                                ss_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                break;
                                            case 2:
                                                ss_image.setScaleType(ImageView.ScaleType.FIT_XY);
                                                break;
                                            default:
                                                break;

                                        }
                                    } else if (library) {
                                        ss_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    }
                                    ShareData.LoadImage(url, ss_image);

                                }
                            }
                        }

                    }
                } else {
                    AnywhereImageView ss_image = player.findViewById(R.id.maskPlayerLoading).findViewById(R.id.imageChannelSS);
                    ss_image.Clear();
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the loading view is already GONE. That includes the mask fade and the ad
     * tracking, so repeated calls record an ad view only once per loading cycle.
     */
    public void hideLoadingChannel(String channelCode, boolean ani, boolean hideMask) {
        if (playerLiveView != null) {
            View v = playerLiveView.findViewById(R.id.playerLoadingChannel);

            if (v.getVisibility() != View.GONE) {

                if (ani) {
                    Utils.loadAnimation(v, R.anim.fade_out, View.GONE, 0.5f, null);
                } else {
                    v.setVisibility(View.GONE);
                }
                if (mViewFlipper != null && hideMask) {
                    View player = mViewFlipper.findViewWithTag(channelCode);
                    // An ad view is tracked only when the channel has both a banner and a zone.
                    if (Utils.isAd(channelCode)) {


                        JSONWrapper zone = null;
                        ChannelData channel = Utils.getChannelByCC(currentChannelList, channelCode);
                        if (channel != null && channel.banner != null) {
                            if (channel.zone != null) {
                                zone = channel.banner.getZone(channel.zone.tvc);
                            }
                        }

                        if (zone != null) {
                            adsViewTracker(AdData.getAd(zone));
                        }
                    }
                    if (player != null) {
                        View mask = player.findViewById(R.id.maskPlayerLoading);
                        // The mask is made visible first so the fade-out always starts from a
                        // shown state, even if it was hidden before.
                        mask.setVisibility(View.VISIBLE);

                        Utils.loadAnimation(mask, R.anim.fade_out, View.GONE, 2.0f, null);
                    } else {
                        Log.d("hideLoadingChannel", "not found PLAYER code=" + channelCode);
                    }
                }
            }
        }
    }

    public void showPopupAlert() {

        String string = getResources().getString(R.string.banner_phone_url);
        String tabletUrl = getResources().getString(R.string.banner_tablet_url);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final FrameLayout frame = new FrameLayout(this);

        ImageView imageView = new ImageView(this);
        Button close = new Button(this);
        close.setBackgroundResource(R.drawable.bt_close3);

        // Phones and tablets load separate banner images.
        Glide.with(this).load( !Utils.isPhone() ? tabletUrl : string).into(imageView);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) Utils.getPixel(33), (int) Utils.getPixel(33));
        layoutParams.gravity = Gravity.RIGHT;
        close.setLayoutParams(layoutParams);

        frame.addView(imageView);
        frame.addView(close);

        // The popup is always sized landscape: the longer display side is the width and the
        // shorter one the height. A 1080 x 1920 display gives a 1920 x 1080 popup in either
        // orientation.
        int width = (Utils.getDisplayWidth() > Utils.getDisplayHeight() ? Utils.getDisplayWidth() : Utils.getDisplayHeight());
        int height = (Utils.getDisplayHeight() < Utils.getDisplayWidth() ? Utils.getDisplayHeight() : Utils.getDisplayWidth());

        frame.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        imageView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(width, height);

        dialog.setContentView(frame);
        dialog.show();

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Tapping anywhere on the banner outside the close button opens the TrueID TV app. Only
        // the close button dismisses the dialog.
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openTrueIdTVApp(PlayerActivity.this, getResources().getString(R.string.trueidtv_uri));
            }
        });

        // The follow-up popups wait until the banner is dismissed. The verify alert is shown once,
        // because its flag is cleared and saved straight away. Otherwise the startup popup opens.
        // Neither runs if no app setting is loaded.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ShareData.getAppSetting() != null) {
                    if (enableDebug || ShareData.getAppSetting().isShowStreamingURL()) {
                        Log.showDebug();
                        Log.clearDebug();
                    }
                    if (ShareData.getSetting().isCheckVerify()) {
                        showVerifyAlert();
                        ShareData.getSetting().setCheckVerify(false);
                        ShareData.getSetting().save();
                    } else {
                        openStartupPopup(false);
                    }
                }
            }
        });

    }

}
