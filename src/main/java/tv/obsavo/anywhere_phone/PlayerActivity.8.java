package tv.obsavo.anywhere_phone;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereFragmentActivity;
import tv.anywhere.framework.AnywhereImageLoadingListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnywhereConnect;
import tv.obsavo.util.Log;

public class PlayerActivity extends AnywhereFragmentActivity implements AnywhereConnect.AnywhereHandleEvent {

    public AdData ad = new AdData();

    public enum LOGO_FLAG {
        NONE,
        REQUEST_LOGO,
        RESULT_LOGO,
        UPDATE_BANNER
    };

    RelativeLayout controllerView = null;
    int color_wcp = 0;
    /**
     * A colour value of 0 is fully transparent, which is what color_wcp starts as.
     */
    int color_fta = Color.DKGRAY;


    /**
     * AD_STREAMING shares the library controller. Any other type, such as NO_STREAMING, returns
     * null.
     */
    public View GetController(StreamHistory.STREAM_TYPE streamType) {
        if (streamType == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
            return controllerView.findViewById(R.id.controllerLibraryPlayer);
        }
        else
        if (streamType == StreamHistory.STREAM_TYPE.AD_STREAMING) {
            return controllerView.findViewById(R.id.controllerLibraryPlayer);
        }
        else
        if (streamType == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
            return controllerView.findViewById(R.id.controllerCatchupPlayer);
        }
        else
        if (streamType == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
            return controllerView.findViewById(R.id.controllerLivePlayer);
        }
        return null;
    }

    AnywhereImageLoadingListener onLoadAdBanner = null;

    public View ShowController(StreamHistory.STREAM_TYPE streamType) {
        // ShowController hides all three controllers for a type that matches none of them, then
        // returns null.
        boolean isLibraryStreamType = (streamType == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) || (streamType == StreamHistory.STREAM_TYPE.AD_STREAMING);

        controllerView.findViewById(R.id.controllerLibraryPlayer).setVisibility(isLibraryStreamType ? View.VISIBLE : View.GONE);
        controllerView.findViewById(R.id.controllerCatchupPlayer).setVisibility(streamType == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING ? View.VISIBLE : View.GONE);
        controllerView.findViewById(R.id.controllerLivePlayer).setVisibility(streamType == StreamHistory.STREAM_TYPE.LIVE_STREAMING ? View.VISIBLE : View.GONE);

        return GetController(streamType);
    }

    View volumeController = null;
    View seekBubbleContainer = null;

    public void ShowSeekBubble(View view, Float proc, Float duration) {
        // The fade-in runs only when the bubble is not yet visible, so repeated calls during a
        // drag just move the bubble and update its text.
        if (seekBubbleContainer.getVisibility() != View.VISIBLE) {
            showSeekBubbleControl = true;
            Utils.loadAnimation(seekBubbleContainer, R.anim.push_bottom_fadein, View.VISIBLE, 0.2f, null);
        }
        UpdateSeekBubble(view, 0, proc, duration);
    }

    public void HideSeekBubble(View view) {
        if (seekBubbleContainer.getVisibility() == View.VISIBLE) {
            Utils.loadAnimation(seekBubbleContainer, R.anim.push_bottom_fadeout, View.GONE, 0.2f, null);
        }
        // The flag is cleared even when the bubble was already hidden.
        showSeekBubbleControl = false;
    }

    SeekBar currentVideoSeek = null;

    int seekBubbleControllerWidth = 100;
    int seekBubbleControllerHeight = 41;

    boolean showSeekBubbleControl = false;
    boolean showVolumeControl = false;

    public void UpdateSeekBubble(View view, int change_offset, float proc, float duration) {
        if (seekBubbleContainer.getVisibility() == View.VISIBLE) {
            // proc is a 0..1 fraction of duration in milliseconds. For example, duration 5,400,000
            // and proc 0.5 give time_a 2,700,000, which shows as "45:00 / 01:30:00".
            int time_a = (int)((float)duration * proc);
            int time_b = (int)duration;

            String res = "";
            int sec = time_a / 1000;
            int min = sec / 60;
            sec %= 60;

            int hour = min / 60;
            min %= 60;

            // The hour field appears only when the hour is non-zero, so the two halves can differ
            // in format, as in "45:00 / 01:30:00".
            if (hour > 0) {
                res += String.format("%02d:%02d:%02d", hour, min, sec);
            }
            else {
                res += String.format("%02d:%02d", min, sec);
            }

            sec = time_b / 1000;
            min = sec / 60;
            sec %= 60;

            hour = min / 60;
            min %= 60;

            if (hour > 0) {
                res += " / " + String.format("%02d:%02d:%02d", hour, min, sec);
            }
            else {
                res += " / " + String.format("%02d:%02d", min, sec);
            }

            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // ShowSeekBubble always passes 0. A non-zero offset shifts the anchor point sideways
            // before centring.
            location[0] += change_offset;

            // Centres the bubble over the view. For example, a view at x=200 that is 40px wide,
            // with a 100px bubble, gives 200 + (40 - 100) / 2 = 170.
            int x = (int)((float)location[0] + ((float)view.getWidth() - Utils.getPixel((float)seekBubbleControllerWidth)) / 2);
            // Only the right edge is clamped: x never exceeds the display width minus the bubble
            // width.
            x = (int)Math.min(x, (float)Utils.getDisplayWidth() - (float)Utils.getPixel((float)seekBubbleControllerWidth) / 1.0f);
            // Places the bubble seekBubbleControllerHeight units above the top of the view.
            int y = (int)((float)location[1] - Utils.getPixel((float)seekBubbleControllerHeight));
            ((RelativeLayout.LayoutParams) seekBubbleContainer.getLayoutParams()).leftMargin = x;
            ((RelativeLayout.LayoutParams) seekBubbleContainer.getLayoutParams()).topMargin = y;
            ((TextView)seekBubbleContainer.findViewById(R.id.textSeekBubble)).setText(res);
        }
    }

    public void ToggleVolumeController(View view) {
        if (volumeController.getVisibility() == View.VISIBLE) {
            HideVolumeController(view);
        }
        else {
            ShowVolumeController(view);
        }
    }

    public void ShowVolumeController(View view) {
        volumeController.setVisibility(View.VISIBLE);

        SeekBar seek = (SeekBar)volumeController.findViewById(R.id.seekVolume);
        float v = Utils.getVolume();

        // Maps the 0..1 volume onto the bar's range. For example, max 100 and volume 0.37 give
        // progress 37.
        seek.setProgress(Math.round((float)seek.getMax() * v));

        // The flag changes before UpdateVolumeButton is called, so that call runs with the new
        // state.
        showVolumeControl = true;

        UpdateVolumeButton(view);

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        ((RelativeLayout.LayoutParams)volumeController.getLayoutParams()).leftMargin = (int)((float)location[0] + ((float)view.getWidth() - Utils.getPixel(30)) / 2);
        ((RelativeLayout.LayoutParams)volumeController.getLayoutParams()).topMargin = (int)((float)location[1] - Utils.getPixel(150));
    }

    public void HideVolumeController(View view) {
        if (volumeController.getVisibility() == View.VISIBLE) {
            volumeController.setVisibility(View.GONE);
        }
        showVolumeControl = false;
        UpdateVolumeButton(view);
    }

    private ArrayList<ChannelList.ChannelData> currentChannelList = null;

    /**
     * Every failure in here, such as a missing view, a failed cast or a null field, is caught and
     * printed. The banner can then be left partly updated.
     */
    public void updateBanner() {
        try {
            StreamHistory h = getLastPlayHistory();

            // With no play history, all controllers are hidden.
            if (h == null) {
                ShowController(StreamHistory.STREAM_TYPE.NO_STREAMING);
                return;
            }

            View controller = ShowController(h.streamingMode);

            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIVE_STREAMING) {
                // The live banner has no seek bar to drive, so progress updates have no target.
                currentVideoSeek = null;
                ((ImageView) controller.findViewById(R.id.imageChannelLogo)).setImageResource(R.drawable.transparent);
                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText("");
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");
                ((TextView) controller.findViewById(R.id.textViewEpisode)).setText("");
                ((TextView) controller.findViewById(R.id.textViewTimeStart)).setText("");
                ((TextView) controller.findViewById(R.id.textViewTimeEnd)).setText("");

                ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, h.code);
                    if (channel != null) {
                        if (channel.mjChannelInfo != null) {
                            String logo = channel.mjChannelInfo.getString("logo_url@2x");

                            ShareData.LoadImage(logo, controller.findViewById(R.id.imageChannelLogo));
                            // Free-to-air channels get a smaller digit font, the FTA colour, no
                            // seek bar and the short name as the title.
                            if (Utils.isFTAChannel(h.code)) {
                                Utils.setFont(controller.findViewById(R.id.textViewChannelDigit), ShareData.getFontMedium(), 40, 50);
                                String digital_code = channel.mjChannelInfo.getString("digital");
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText(digital_code);
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setTextColor(color_fta);
                                controller.findViewById(R.id.seekContainer).setVisibility(View.GONE);
                                ((TextView) controller.findViewById(R.id.textViewTitle)).setText(channel.mjChannelInfo.getString("short_name"));
                            }
                            else {
                                Utils.setFont(controller.findViewById(R.id.textViewChannelDigit), ShareData.getFontMedium(), 60, 70);
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText(channel.mjChannelInfo.getString("digital"));
                                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setTextColor(color_wcp);
                                controller.findViewById(R.id.seekContainer).setVisibility(View.VISIBLE);

                                JSONWrapper present = channel.mjChannelInfo.getObject("present");
                                int catchup_time = channel.mjChannelInfo.getInt("catchup_time");
                                int visibleCatchup = View.GONE;

                                // The lineup container shows only when the channel reports a
                                // catch-up window greater than zero.
                                if (catchup_time > 0) {
                                    visibleCatchup = View.VISIBLE;
                                }

                                int visibleInfo = View.VISIBLE;

                                if (present == null) {
                                    visibleInfo = View.GONE;
                                } else {
                                    long nNow = channel.mlNow;
                                    long nStart = present.getLong("start_time");
                                    long nEnd = present.getLong("end_time");
                                    // The ratio is taken against 1000 to match the progress bar's
                                    // max set below.
                                    float ratio = Utils.calculateProgressBar(nStart, nEnd, nNow, 1000f);

                                    ProgressBar mProgress = (ProgressBar) controller.findViewById(R.id.progressBarTime);
                                    mProgress.setMax(1000);
                                    mProgress.setProgress((int) ratio);

                                    // The time-seek width is 150 units on phones and 200 on other
                                    // devices.
                                    if (Utils.isPhone() == true) {
                                        UpdateTimeSeek(controller, (int) ratio, (int) Utils.getPixel(150f));
                                    } else {
                                        UpdateTimeSeek(controller, (int) ratio, (int) Utils.getPixel(200f));
                                    }

                                    ((TextView) controller.findViewById(R.id.textViewTitle)).setText(present.getString("title", ShareData.getSetting().getGeneralLanguage()));
                                    ((TextView) controller.findViewById(R.id.textViewEpisode)).setText(present.getString("episode_name").trim());

                                    String sStart = Utils.unixTimeStampToStringWithFormat(present.getString("start_time"), "HH:mm");
                                    String sEnd = Utils.unixTimeStampToStringWithFormat(present.getString("end_time"), "HH:mm");

                                    ((TextView) controller.findViewById(R.id.textViewTimeStart)).setText(sStart);
                                    ((TextView) controller.findViewById(R.id.textViewTimeEnd)).setText(sEnd);
                                }

                                controller.findViewById(R.id.linearProgramInfo).setVisibility(visibleInfo);
                                // This overrides the VISIBLE set above, so the seek bar hides
                                // whenever there is no current programme.
                                controller.findViewById(R.id.seekContainer).setVisibility(visibleInfo);
                                controller.findViewById(R.id.channelLineupContainer).setVisibility(visibleCatchup);
                            }

                            // Runs only when the channel and its info were found, for both FTA and
                            // non-FTA channels.
                            updateLogoBanner(LOGO_FLAG.UPDATE_BANNER, null);
                        }
                }

                // This depends only on the code, so it applies even when the channel lookup
                // failed.
                if (Utils.isFTAChannel(h.code)) {
                    controller.findViewById(R.id.buttonShowChannelLineup).setVisibility(View.GONE);
                }
                else {
                    controller.findViewById(R.id.buttonShowChannelLineup).setVisibility(View.VISIBLE);
                }

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));

                Utils.loadAnimation(controller.findViewById(R.id.controllerLiveInfo), R.anim.fade_in, View.VISIBLE, 0.2f, null);
            }
            else
            if (h.streamingMode == StreamHistory.STREAM_TYPE.CATCHUP_STREAMING) {
                ((ImageView) controller.findViewById(R.id.imageChannelLogo)).setImageResource(R.drawable.transparent);
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");
                ((TextView) controller.findViewById(R.id.textViewEpisode)).setText("");
                ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText("");

                // Catch-up looks the channel up by h.channel in the WCP list, not by h.code in
                // currentChannelList.
                if (h.channel.equals("") == false) {
                    ChannelList.ChannelData channel = ShareData.getChannelListWCP().getChannelByCode(h.channel);

                    if (channel != null) {
                        if (channel.mjChannelInfo != null) {
                            String logo = channel.mjChannelInfo.getString("logo_url@2x");
                            String episodeName = h.prog_data.episode_name;
                            ((TextView) controller.findViewById(R.id.textViewTitle)).setText(h.prog_data.title_name.getText(ShareData.getSetting().getGeneralLanguage()));
                            ((TextView) controller.findViewById(R.id.textViewEpisode)).setText(episodeName.trim());
                            ((TextView) controller.findViewById(R.id.textViewChannelDigit)).setText(channel.digital);

                            // With an empty logo URL the image stays on the transparent drawable
                            // set above.
                            if (logo.length() > 0) {
                                ShareData.LoadImage(logo, controller.findViewById(R.id.imageChannelLogo));
                            }
                        }
                    }
                }

                currentVideoSeek = (SeekBar) controller.findViewById(R.id.progressBarTime);
                // The max is set before progress is computed so the value from UpdateVideoProgress
                // is on the 0..1000 scale.
                currentVideoSeek.setMax(1000);

                int proc = UpdateVideoProgress();

                int padding = 0;

                // getWidth() is 0 until the container has been laid out, so the first update
                // before layout gets width 0.
                int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
                UpdateTimeSeek(controller, proc, width);

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
                UpdatePlayControl(controller);
            }
            else
            if (h.streamingMode == StreamHistory.STREAM_TYPE.LIBRARY_STREAMING) {
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");

                if (h.library_program != null) {
                    ((TextView) controller.findViewById(R.id.textViewTitle)).setText(h.library_program.getString("title", ShareData.getSetting().getGeneralLanguage()));
                }

                currentVideoSeek = (SeekBar) controller.findViewById(R.id.progressBarTime);
                currentVideoSeek.setMax(1000);

                int proc = UpdateVideoProgress();

                int padding = 0;

                int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
                UpdateTimeSeek(controller, proc, width);

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
                UpdatePlayControl(controller);
            }
            else
            if (h.streamingMode == StreamHistory.STREAM_TYPE.AD_STREAMING) {
                ((TextView) controller.findViewById(R.id.textViewTitle)).setText("");

                ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, h.code);

                if (channel != null) {
                    if (channel.banner != null) {
                        JSONWrapper zone = channel.banner.getZone(channel.zone.tvcbanner);

                        if (zone != null) {
                            // In source, "\\\\n" is the regex \\n, which matches a literal
                            // backslash followed by n, not a newline. Only the first segment is
                            // shown. An empty label still yields one empty element, so lines[0]
                            // exists.
                            String[] lines = zone.getString("banner_label").split("\\\\n");

                            ((TextView) controller.findViewById(R.id.textViewTitle)).setText(lines[0]);
                        }
                    }
                }

                currentVideoSeek = (SeekBar) controller.findViewById(R.id.progressBarTime);
                currentVideoSeek.setMax(1000);

                int proc = UpdateVideoProgress();

                int padding = 0;

                int width = controller.findViewById(R.id.seekContainer).getWidth() - padding;
                UpdateTimeSeek(controller, proc, width);

                InitialVolumeButton(controller);
                UpdateVolumeButton(controller.findViewById(R.id.btnOpenVolume));
                UpdatePlayControl(controller);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * In AD mode only REQUEST_LOGO and RESULT_LOGO act. UPDATE_BANNER does nothing there.
     */
    public void updateLogoBanner(LOGO_FLAG flag, JSONWrapper json) {
        StreamHistory h = getLastPlayHistory();
        if (h != null) {
            if (h.streamingMode == StreamHistory.STREAM_TYPE.AD_STREAMING) {
                if (flag == LOGO_FLAG.REQUEST_LOGO) {
                    String ad_code = h.code;
                    ChannelList.ChannelData channel = Utils.getChannelByCC(currentChannelList, ad_code);
                    if (channel != null) {
                        if (channel.zone != null) {
                            // The zone banner is requested with an empty channel code.
                            requestZoneBanner(channel.zone.tvcbanner, "");
                        }
                    }
                }
                else
                if (flag == LOGO_FLAG.RESULT_LOGO) {
                    if (json != null) {
                        ad.update(json);
                        // An empty banner image leaves the logo and title as they were.
                        if (ad.logo_banner_image.isEmpty() == false) {
                            ImageView logo = (ImageView)controllerView.findViewById(R.id.imageViewLogoBanner);
                            logo.setVisibility(View.VISIBLE);
                            ((AnywhereImageView) logo).Clear();
                            ((AnywhereImageView) logo).setFadeTime(0.25f);
                            ShareData.LoadImage(ad.logo_banner_image, logo, onLoadAdBanner);

                            String[] lines = json.getString("banner_label").split("\\\\n");

                            ((TextView)GetController(h.streamingMode).findViewById(R.id.textViewTitle)).setText(lines[0]);

                            Log.d("updateLogoBanner", "call adsViewTracker");

                            // View tracking fires only after the logo is loading and the ad
                            // controller reports ready.
                            if (isAdControllerReady() == true) {
                                adsViewTracker();
                            }
                        }
                    }
                }
            }
            else {
                // Outside AD mode the logo always follows the live-streaming history, whatever the
                // last played type was.
                h = getHistory(StreamHistory.STREAM_TYPE.LIVE_STREAMING);

                // The logo is cleared and hidden on every call here, including UPDATE_BANNER, and
                // is shown again only if an image is available.
                ImageView logo = (ImageView)controllerView.findViewById(R.id.imageViewLogoBanner);
                ((AnywhereImageView) logo).Clear();
                logo.setVisibility(View.INVISIBLE);

                if (flag == LOGO_FLAG.REQUEST_LOGO) {
                    // Dropping the old ad before requesting keeps UPDATE_BANNER from redisplaying
                    // the previous channel's logo while the request is pending.
                    ad.clear();

                    // An empty channel code sends no request, leaving the ad empty.
                    if (h.code.isEmpty() == false) {
                        anywhereConnect().adsLogoByChannel(h.code);
                    }
                }
                else
                if (flag == LOGO_FLAG.RESULT_LOGO) {
                    // A null result leaves ad cleared, so the logo stays hidden.
                    ad.clear();

                    if (json != null) {
                        ad.update(json);
                        if (ad.logo_banner_image.isEmpty() == false) {
                            logo.setVisibility(View.VISIBLE);
                            ((AnywhereImageView) logo).Clear();
                            ((AnywhereImageView) logo).setFadeTime(0.25f);
                            ShareData.LoadImage(ad.logo_banner_image, logo, onLoadAdBanner);

                            Log.d("updateLogoBanner", "call adsViewTracker");

                            if (isAdControllerReady() == true) {
                                adsViewTracker();
                            }
                        }
                    }
                }
                else
                if (flag == LOGO_FLAG.UPDATE_BANNER) {
                    if (ad != null) {
                        if (ad.logo_banner_image.isEmpty() == false) {
                            logo.setVisibility(View.VISIBLE);
                            ((AnywhereImageView) logo).Clear();
                            ((AnywhereImageView) logo).setFadeTime(0.25f);
                            ShareData.LoadImage(ad.logo_banner_image, logo, onLoadAdBanner);

                            Log.d("updateLogoBanner", "call adsViewTracker");

                            if (isAdControllerReady() == true) {
                                adsViewTracker();
                            }
                        }
                    }
                }
            }
        }
    }

    public void requestSchedule(final String channel_code, final String start_time, final String end_time) {
        if (channel_code.isEmpty() == false) {
            anywhereConnect().channelSchedule(channel_code, start_time, end_time);
            // The times must be decimal longs. Otherwise parseLong throws after the schedule
            // request has already been sent.
            requestBlackoutByTime(channel_code, Long.parseLong(start_time), Long.parseLong(end_time));
        } else {
            // An empty channel code shows a dialog instead of sending any request.
            Utils.showDialog(this, getString(R.string.app_name), "Channel Code invalid when Request Schedule", Toast.LENGTH_LONG);
        }
    }

    public void requestScheduleGrid(final String channel_code) {
        // The grid window runs from "before" seconds ahead of server time to "after" seconds past
        // it. For example, a before of 86400 starts the window one day back.
        long start_date = Utils.nowOnServerSecond() - ShareData.getGeneric().getLong("content.catchup.grid.before.period.time");
        long end_date = Utils.nowOnServerSecond() + ShareData.getGeneric().getLong("content.catchup.grid.after.period.time");

        if (channel_code.isEmpty() == false) {
            anywhereConnect().channelGetTitle(channel_code, String.valueOf(start_date), String.valueOf(end_date));
        } else {
            Utils.showDialog(this, getString(R.string.app_name), "Channel Code invalid when Request Schedule", Toast.LENGTH_LONG);
        }
    }

    public void requestProgramInfo(final String channel_code, final String date, final String title_id){
        anywhereConnect().requestProgramInfo(channel_code, date, title_id, "OTT");
    }

    public void requestTvShowInfo(final String tv_show_code){
        // An empty show code sends nothing.
        if (tv_show_code.length() > 0) {
            anywhereConnect().requestTvShowInfo(tv_show_code);
        }
    }

    public void requestUnlinkTvsId(){
        anywhereConnect().requestUnlinkTvsId(ShareData.getSetting().getAnywhereToken());
    }

    public void requestShelvesInfo(final String shelf_code, final String offset){
       anywhereConnect().requestShelvesInfo(shelf_code, offset);
    }

    public void requestPackageInfo(final String package_code){
        anywhereConnect().requestPackageInfo(package_code);
    }

    public void requestPackageByValue(int price){
        anywhereConnect().requestSearchShelveByValue(price);
    }

    public void refreshLibrary() {
        // Resetting the stored library time to 0 before asking the server makes the next
        // library-time response the one that sets the value.
        ShareData.getLibrary().updateTime(0L);
        requestLibraryTime();
    }

    public void requestLibraryTime(){
        anywhereConnect().requestLibraryTime();
    }

    public void requestTransaction(){
    }

    public void requestLibraryProgramList(int offset){
        // offset is 1-based and is sent 0-based: 1 is sent as "0". Values of 0 or below send
        // nothing.
        if (offset > 0) {
            anywhereConnect().requestProgramList("" + (offset - 1));
        }
    }

    public void requestLibraryTvShowList(int page){
        // page is sent unchanged. Values of 0 or below send nothing.
        if (page > 0) {
            anywhereConnect().requestUserLibraryTvShow("" + page);
        }
    }

    public void requestLibraryTvShowProgramList(String tv_show_code, int page){
        // Pages of 0 or below send nothing.
        if (page > 0) {
            anywhereConnect().requestUserLibraryTvShowItem(tv_show_code, "" + page);
        }
    }


    public void requestLibraryMovieList(int page){
        // Pages of 0 or below send nothing.
        if (page > 0) {
            anywhereConnect().requestUserLibraryMovie("" + page);
        }
    }

    public void requestStoreAccessCode() {
        // Opens the store with an empty argument.
        openStore("");
    }

    public void requestZoneBanner(String zone_code, String channel_code) {
        anywhereConnect().requestAdBanner(ShareData.getGeneric().getApplicationCode(), zone_code, channel_code);
    }

    public void requestCreateOTT() {
        anywhereConnect().createOTTSubscriber(ShareData.getUserInfo().getUserId());
    }

    public void requestVerifyRedeemCode(String redeem_code) {
        anywhereConnect().verifyRedeemCode(redeem_code);
    }
}
