/*
 * Hosts the full-screen TV guide grid over the player, wiring a channel column, time ruler, date
 * strip and schedule grid found by view id and handing this view to each so they can call back
 * into it. InitialView must run once after the layout is inflated; show() then fades the guide in
 * and, when the close button's animation ends, InitialSub initialises each subview and
 * InitialComplete reveals the grid at the present time. Schedule requests go to the hosting
 * PlayerActivity and are de-duplicated per channel and day in mRequestSchedules until hide() or
 * ClearSchedule empties that map.
 */
package tv.anywhere.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tv.anywhere.data.ChannelList;
import tv.anywhere.data.ShareData;
import tv.anywhere.framework.AnywhereAnimationListener;
import tv.obsavo.framework.JSONWrapper;
import tv.anywhere.framework.SuperRelativeLayout;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;
import tv.obsavo.anywhere_phone.PlayerActivity;
import tv.obsavo.anywhere_phone.R;

public class TVGuideView extends SuperRelativeLayout {
    /**
     * Block sizes before pixel conversion; the tablet pair is also the starting value of
     * blockwidth and blockheight.
     */
    public static final int mBlockWSmartPhone = 140;
    public static final int mBlockHSmartPhone = 60;
    public static final int mBlockWTablet = 180;
    public static final int mBlockHTablet = 80;
    /**
     * Holds the raw 180 by 80 until InitialView replaces it with Utils.getPixel values; on a
     * device that is neither tablet nor phone the raw values stay.
     */
    public float blockwidth = mBlockWTablet;
    public float blockheight = mBlockHTablet;
    public Boolean mInitial = false;
    public Boolean mFirstLoadeFinish = false;
    public TVGGrid mGridSV = null;
    public RelativeLayout mLoadingBG = null;
    public static final int mDayPrevious = 2;
    public static final int mDayForward = 30;
    public RelativeLayout mLeftBorder = null;
    public TVGChannelView mTvgChannelView = null;
    public TVGTimeView mTvgTimeView = null;
    public TVGDateView mTvgDateView = null;
    public TextView mTextCurDate = null;
    public TextView mBtnCurrent = null;
    public ArrayList<ChannelList.ChannelData> channelList = null;
    /**
     * Set false by show() and true by hide(), so the close buttons and the back-tracking call act
     * once per closing.
     */
    public boolean closingView = false;

    /**
     * Keys are channel code, underscore, then the day of the request formatted yyyyMMdd; values
     * repeat the key.
     */
    private HashMap<String, String> mRequestSchedules = null;

    public TVGuideView(Context context)
    {
        super(context);
    }

    public TVGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses findViewById throughout, so the child views must already be inflated; the mInitial flag
     * makes repeat calls do nothing.
     */
    public void InitialView() {
        if (!mInitial) {
            channelList = ShareData.getChannelListWCP().getListWith("all", "");
            mRequestSchedules = new HashMap<String, String>();

            mLoadingBG = (RelativeLayout) this.findViewById(R.id.border_of_tvg);
            mLoadingBG.setVisibility(View.GONE);
            mLeftBorder = (RelativeLayout) this.findViewById(R.id.border_left_tvg);

            if(Utils.isTablet()) {
                int i = (int)Utils.getPixel(50);
                findViewById(R.id.border_of_tvg).setPadding(0, 0, 0, 0);

                // The left border gets the block width and the full display height, so the channel
                // column lines up with one grid block.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int)Utils.getPixel(180), Utils.getDisplayHeight());
                mLeftBorder.setLayoutParams(params);

                blockwidth = (int)Utils.getPixel(180);
                blockheight = (int)Utils.getPixel(80);

            } else if (Utils.isPhone()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        (int)Utils.getPixel(140), Utils.getDisplayHeight());
                mLeftBorder.setLayoutParams(params);
                blockwidth = (int)Utils.getPixel(140);
                blockheight = (int)Utils.getPixel(60);
            }

            mGridSV = (TVGGrid) this.findViewById(R.id.grid_sv);
            if (mGridSV != null) {
                // The grid receives this view so it can call back, for example into
                // requestSchedule and changeTextCurDate.
                mGridSV.Initial(this);
            }

            mTvgChannelView = (TVGChannelView)this.findViewById(R.id.listChannel);
            mTvgTimeView = (TVGTimeView)this.findViewById(R.id.listTVGTime);
            mTvgDateView = (TVGDateView)this.findViewById(R.id.listTVGDate);
            mTextCurDate = (TextView) this.findViewById(R.id.tv_text_showdate);
            mBtnCurrent = (TextView) this.findViewById(R.id.tv_showCurrent);

            Utils.setFont(mTextCurDate, ShareData.getFontBold(), 22, 28);
            Utils.setFont(mBtnCurrent, ShareData.getFontBold(), 22, 28);

            // Swallow clicks so they do not reach the views underneath the guide
            this.findViewById(R.id.tv_guide).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {}
            });

            this.findViewById(R.id.btnCloseContainer).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the guide is not open or is already fading out, so hide()
                    // and playerWillAppear run once per close.
                    if(isOpening() && !closingView) {
                        ((PlayerActivity) getContext()).playerWillAppear();
                        hide();
                    }
                }
            });

            this.findViewById(R.id.btnCloseChannelLineUp).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isOpening() && !closingView) {
                        ((PlayerActivity) getContext()).playerWillAppear();
                        hide();
                    }
                }
            });

            mInitial = true;
        }
    }

    public void InitChannelView()
    {
        // Each Init method runs its subview's setup only while that subview's own mInitial flag is
        // false, so reopening the guide does not rebuild it.
        if (mTvgChannelView != null && mTvgChannelView.mInitial == false) {
            mTvgChannelView.InitialView(this);
            mTvgChannelView.StartLoadChannelLogo();
        }
    }

    public void InitTimeView() {
        if (mTvgTimeView != null && mTvgTimeView.mInitial == false) {
            mTvgTimeView.InitialView(this);
            mTvgTimeView.PreloadScroll();
        }
    }

    public void InitDateView() {
        if (mTvgDateView != null && mTvgDateView.mInitial == false) {
            mTvgDateView.InitialView(this);
            mTvgDateView.PreloadScroll();
        }
    }

    public void InitDateButtonView() {
        if (mBtnCurrent != null) {
            mBtnCurrent.setOnClickListener(null);
            mBtnCurrent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGridSV.smoothScrollToPresent();
                }
            });

            mBtnCurrent.setText(ShareData.resource().getString("tvg_text_now"));
        }
    }

    /**
     * Returns at once when channel_code or end_time is empty; otherwise the grid is told to
     * refresh that channel.
     */
    public void updateSchedule(JSONWrapper json) {
        if(json.getString("channel_code").isEmpty() || json.getString("end_time").isEmpty())
            return;
        String key = json.getString("channel_code") +"_"+ Utils.unixTimeStampToStringWithFormat(json.getString("end_time"), "yyyyMMdd");
        mGridSV.updateChannel(json.getString("channel_code"));
        if(!mRequestSchedules.containsKey(key)) {
            mRequestSchedules.remove(key);
        }
    }

    public void showDisplayChannel() {
        if(getVisibility() == View.VISIBLE && mGridSV != null)
            mGridSV.showDisplayChannel();
    }

    public void changeTextCurDate(String text) {
        if (mTextCurDate != null) {
            mTextCurDate.setText(text);
        }
    }

    /**
     * For channel code "X" the key is "X_" plus the start time's day as yyyyMMdd, so a second
     * request for the same channel and day is not sent again until the map is cleared.
     */
    public void requestSchedule(String channel_code, String start_time, String end_time) {
        String key = channel_code + "_"+ Utils.unixTimeStampToStringWithFormat(start_time, "yyyyMMdd") ;
        if(!mRequestSchedules.containsKey(key)) {
            ((PlayerActivity) getContext()).requestSchedule(channel_code, start_time, end_time);
            mRequestSchedules.put(key, key);
        }
    }

    /**
     * Position comes from the list loaded in InitialView, so it reflects the "all" channel list at
     * first initialisation.
     */
    public int getIndexChannel(String channel_code) {
        return Utils.indexChannelByCC(channelList, channel_code);
    }

    public void InitialSub() {
        // The Thread is passed to post() as a Runnable and never started, so its run() executes on
        // the view's UI thread, one step after another.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try{

                    // Durations are logged as differences of the server-second clock, so steps
                    // shorter than a second log as 0.
                    long now = Utils.nowOnServerSecond();
                    Log.d("BLUR-PRECACHE", "" + now);
                    InitChannelView();
                    Log.d("InitChannelView", "" + (Utils.nowOnServerSecond() - now));
                    now = Utils.nowOnServerSecond();
                    InitTimeView();
                    Log.d("InitTimeView", "" + (Utils.nowOnServerSecond() - now));
                    now = Utils.nowOnServerSecond();
                    InitDateView();
                    Log.d("InitDateView", "" + (Utils.nowOnServerSecond() - now));
                    now = Utils.nowOnServerSecond();
                    InitDateButtonView();
                    Log.d("InitDateButtonView", "" + (Utils.nowOnServerSecond() - now));
                    now = Utils.nowOnServerSecond();
                    InitialComplete();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };

        this.post(thread);
    }

    /**
     * Fades the grid background in and only jumps to the present time when that fade finishes, so
     * the scroll happens on a visible grid.
     */
    public void InitialComplete() {
        mLoadingBG.setVisibility(View.VISIBLE);
        Utils.loadAnimation(mLoadingBG, R.anim.fade_in,View.VISIBLE,0.4f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
            @Override
            public void onFinish(View target) {
                setToPresent();
            }
        });
        // Set before the loading overlay fades, marking that the first full load has run.
        mFirstLoadeFinish = true;
        hideLoading();
    }

    @Override
    public void show() {
        ((PlayerActivity)this.getContext()).trackingGoTo("/epg/grid?filter=%@");
        closingView = false;
        showLoading();
        setVisibility(View.VISIBLE);
        Utils.loadAnimation(this, R.anim.fade_in,View.VISIBLE,0.5f, null);
        Utils.loadAnimation(this.findViewById(R.id.btnCloseContainer), R.anim.push_top_in ,View.VISIBLE,0.8f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
            @Override
            public void onFinish(View target) {
                // Subview setup waits for the close button's slide-in to finish, keeping the heavy
                // work after the opening animation.
                InitialSub();
            }
        });
        super.show();
    }

    @Override
    public void hide() {
        // Only the first hide() in a closing sends the tracking call; later calls while fading out
        // skip it.
        if(!closingView)
            ((PlayerActivity)this.getContext()).trackingBackFrom("/epg/grid?filter=%@");
        closingView = true;
        Utils.loadAnimation(this.findViewById(R.id.btnCloseContainer), R.anim.push_top_out ,View.GONE,0.4f, null);
        Utils.loadAnimation(this, R.anim.fade_out,View.GONE,0.5f, new AnywhereAnimationListener.AnywhereAnimationEvent() {
            @Override
            public void onFinish(View target) {
                // Clearing the request keys on close means reopening the guide asks the activity
                // for schedules again.
                if(mGridSV != null) {
                    mRequestSchedules.clear();
                    mGridSV.clearAllView();
                }

                postHide();
            }
        });
        super.hide();
    }

    /**
     * Unlike hide(), also empties the shared schedule store from ShareData and refreshes the
     * channel, date and live-time labels.
     */
    public void ClearSchedule() {
        if(mGridSV != null) {
            mRequestSchedules.clear();
            mGridSV.clearAllView();
            ShareData.getSchedule().clearAll();
        }

        if(mTvgChannelView != null) {
            mTvgChannelView.reloadChannel();
        }

        if(mTvgDateView != null) {
            mTvgDateView.RefreshAllText();
        }

        if(mTvgTimeView != null) {
            mTvgTimeView.RefreshLiveTagText();
        }
    }

    public void setToPresent() {
        if(mGridSV != null) {
            mGridSV.setToPresent();
        }
        // mCurTime is reset only after the time view has been initialised.
        if(mTvgTimeView != null &&  mTvgTimeView.mInitial) {
            mTvgTimeView.mCurTime = -1;
        }
    }

    public void showLoading() {
        // Any failure, such as a missing lineupLoading view, is caught and ignored so show() still
        // completes.
        try {
            findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
            Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_in,View.VISIBLE,0.5f, null);
            Utils.setFont((findViewById(R.id.lineupLoading)).findViewById(R.id.textTitle), ShareData.getFontBold(), 24, 34);
            ((TextView)(findViewById(R.id.lineupLoading)).findViewById(R.id.textTitle)).setText(ShareData.resource().getString("dialog_loading_title"));
        } catch (Exception e) {

        }
    }

    public void hideLoading() {
        try {
            // Made visible first so the fade-out animation runs from a shown state and ends with
            // the indicator GONE.
            findViewById(R.id.lineupLoading).setVisibility(View.VISIBLE);
            Utils.loadAnimation(findViewById(R.id.lineupLoading), R.anim.fade_out,View.GONE,0.5f, null);
        } catch (Exception e) {

        }
    }
}
