/*
 * Hosts a MediaPlayer that draws into a child SurfaceView (looked up by id) and exposes it as both
 * a VideoView and a MediaController.MediaPlayerControl. initialView must run first: it registers
 * the surface callback, which opens the video once a surface exists. playVideo then stores the URI
 * and calls openVideo, which builds the player and starts an asynchronous prepare. The onAVV*
 * handlers receive the player's events, move mCurrentState and mTargetState, apply any pending
 * seek, resize the view and forward each event to eventHandle. A request made before the player is
 * ready (start, pause, seekTo) only records a target state or a pending position, and the prepared
 * and size-changed handlers act on it later. createMedialPlayer, preparePlayer, prepareSurface and
 * destroySurface are empty hooks for subclasses.
 */
package tv.obsavo.tvsstreaming.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;

import tv.obsavo.R;
import tv.obsavo.framework.CenterLayout;
import tv.obsavo.framework.SuperRelativeLayout;
import tv.obsavo.tvsstreaming.setting.PlayerSetting;
import tv.obsavo.util.DeviceUtils;
import tv.obsavo.util.Log;
import tv.obsavo.util.ViewUtils;

public class SimpleVideoView extends SuperRelativeLayout implements VideoView, MediaController.MediaPlayerControl
{
    public static final boolean APPLY_METADATA_FILTER   = true;
    public static final boolean BYPASS_METADATA_FILTER  = false;

    public static final boolean METADATA_ALL            = false;
    public static final boolean METADATA_UPDATE_ONLY    = true;

    public long seekPosition = 0;

    protected String TAG = "ANYVV";
    protected float mVideoAspectRatio = 0;
    /**
     * Forced aspect ratio from the last setVideoLayout call; a value at or below 0.01 means the
     * video's own ratio is used, and UpdateVideoSize passes this value back in.
     */
    protected float mAspectRatio = 0;

    protected int mSurfaceWidth  = 0;
    protected int mSurfaceHeight = 0;

    protected int mVideoWidth  = 0;
    protected int mVideoHeight = 0;

    /**
     * Current layout mode, reapplied by UpdateVideoSize whenever new dimensions arrive;
     * getLayoutName maps 1 to the scale layout.
     */
    protected int mVideoLayout = 1;
    protected boolean mPrepare=false;
    /**
     * Buffer level offset by 0.001 so that a 0% report still counts as "some buffering seen" for
     * isReady.
     */
    protected float mBufferPercent=0;
    protected boolean mPause=false;
    protected int mPausePosition=-1;
    protected int mPauseDuration=-1;
    protected AVVSubtitle mSubtitle=new AVVSubtitle();		//current subtitle
    protected boolean mSubtitleVisible=true;
    protected PowerManager.WakeLock wakeLock=null;
    protected PlayerSetting playerSetting=null;
    long resumeErrorCount=0;

    /**
     * _startPosition, _startTime and _seekTo form a playback reference: start() zeroes the
     * positions, and each completed seek moves _seekTo into _startPosition and stamps _startTime
     * with uptime milliseconds.
     */
    long _startPosition=0;

    long _startTime=0;
    long _seekTo=0;
    /**
     * mVideoSizeIsSet decides whether onAVVPrepared runs seekPrepare itself; playVideo clears both
     * of these flags for each new URL.
     */
    boolean mVideoSizeIsSet=false;
    boolean mMediaPlayerIsPrepared=false;

    /**
     * The last onInfo codes, kept only so that repeated info events are not logged again;
     * setVideoURI resets them.
     */
    long lastInfoWhat = 0;
    long lastInfoExtra = 0;

    boolean showLoadingOnInfo=false;
    boolean hide_overlay=false;
    /**
     * Set by setVideoLayout once layout params exist; while it is true, UpdateVideoView does not
     * recompute the size, and initialView clears it.
     */
    boolean updated_video_size=false;
    VideoViewEventHandler eventHandle;

    public class AVVSubtitle
    {
        public String text;
        public AVVSubtitle()
        {
            text="";
        }
    }

    private static final int STATE_ERROR              = -1;
    private static final int STATE_IDLE               = 0;
    private static final int STATE_PREPARING          = 1;  //not prepared
    private static final int STATE_PREPARED           = 2;

    private static final int STATE_PLAYING            = 3; //for start and pause at mCurrentState
    private static final int STATE_PAUSED             = 4; //for start and pause at mCurrentState
    private static final int STATE_PLAYBACK_COMPLETED = 5; //for completion at mCurrentState

    /**
     * mCurrentState is what the player has actually reached, and mTargetState is what callers
     * asked for; the two can differ while preparing, for example when start() runs before
     * onAVVPrepared.
     */
    private int mCurrentState  = STATE_IDLE;
    private int mTargetState   = STATE_IDLE;

    private MediaPlayer mMediaPlayer = null;

    /**
     * Zero until the first player is created; that player's session id is then kept and given to
     * every later player that openVideo builds.
     */
    private int mAudioSession;
    private Uri mUri;

    /**
     * mSeekWhenPrepared holds a seek requested before the player was in a playback state, and
     * mSeekWhenSeeked holds an in-playback seek target plus one for onAVVSeekComplete to issue
     * once more.
     */
    private int mSeekWhenPrepared=0; // recording the seek position while preparing
    private int mSeekWhenSeeked=0;

    private MediaController mMediaController = null;
    private TextView mSubtitleTextView = null;
    private int mCurrentBufferPercentage;
    private String mVideoUrl;
    private Activity mActivity = null;

    private Timer timerBuffering = null;
    private AVVBufferingTask taskBuffering = null;

    /**
     * Nothing in this class assigns these three, so they keep Java's default of false.
     */
    private boolean mCanPause;
    private boolean mCanSeekBack;
    private boolean mCanSeekForward;

    public SimpleVideoView(Context context) {
        super(context);
        mMediaPlayer = null;
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        mMediaPlayer = null;
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mMediaPlayer = null;
    }

    public MediaPlayer getPlayer() {
        return mMediaPlayer;
    }

    /**
     * Looks up the child on every call, so it returns null when the inflated layout has no view
     * with that id.
     */
    public View getSurface() {
        return findViewById(R.id.videoSurface);
    }

    /**
     * Null when no surface child exists; openVideo checks for this and waits, while initVideoView
     * uses the holder directly.
     */
    public SurfaceHolder getHolder() {
        return  getSurface()==null ? null : ((SurfaceView) getSurface()).getHolder();
    }

    /**
     * When a subclass returns null here, openVideo falls back to a plain new MediaPlayer.
     */
    public MediaPlayer createMedialPlayer(Context context) {
        return null;
    }
    public void preparePlayer(MediaPlayer player){;}

    public void prepareSurface(View surface) {
    }

    public void destroySurface(MediaPlayer player, SurfaceHolder surface){;}

    /**
     * Records the new percentage, fills in the video size if it is still unknown, optionally
     * toggles loading, refreshes the buffering timer and forwards the event.
     */
    public void onAVVBufferingUpdate(MediaPlayer mp, int percent) {
        Log.i(TAG, "onBufferingUpdate percent="+percent);
        mCurrentBufferPercentage = percent;
        float oldPercent=mBufferPercent;
        // For example, percent 0 becomes 0.001, so getBuffer() is greater than 0 and isReady()
        // turns true on the first update.
        mBufferPercent=percent+0.001f;
        if(mVideoWidth <= 0 || mVideoHeight <= 0){
            UpdateVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        }
        // TAG is protected and non-final with the default "ANYVV", so this branch only runs when
        // TAG has been set to the matching value; loading is toggled only when the level actually
        // changed.
        if(TAG.equalsIgnoreCase("NXPVV"))
        {
            if(oldPercent!=mBufferPercent)
            {
                if(percent<100)
                {
                    if(eventHandle != null)  eventHandle.onAVVShowLoading();
                }
                else
                {
                    if(eventHandle != null)  eventHandle.onAVVHideLoading();
                }
            }
        }
        // This only has an effect while a buffering timer started by startBuffering is running.
        updateBuffering();
        if(eventHandle != null) {
            eventHandle.onAVVBufferingUpdate(this, percent);
        }
    }

    /**
     * Marks both states as completed so that isInPlaybackState stays true and a later start() can
     * restart the same player.
     */
    public void onAVVCompletion (MediaPlayer mp)
    {
        Log.i(TAG, "onCompletion");
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        mTargetState = STATE_PLAYBACK_COMPLETED;
        if (mMediaController != null) {
            mMediaController.hide();
        }
        try{
            showLoadingOnInfo=false;
            mBufferPercent=0;
            mPrepare=false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        hide_overlay=false;
        mPause=true;
        if(eventHandle != null) {
            eventHandle.onAVVCompletion(this);
        }
    }

    public boolean onAVVError (MediaPlayer mp, int what, int extra)
    {
        // Codes are logged in hex; the handler is notified before any state change, including for
        // the error that is ignored below.
        Log.e(TAG, "onError what="+Integer.toHexString(what)+", extra="+Integer.toHexString(extra));
        if (eventHandle != null) { eventHandle.onAVVError(this, what, extra); }

        // Runs before the early return so that the buffering timer stops for every error.
        endBuffering(); /* stop buffer timer */

        // This exact code pair, arriving while still preparing with a pending start, is ignored:
        // the states stay as they are so that onAVVPrepared can still start playback.
        if (what == -38 && extra == 0 &&
                mCurrentState == STATE_PREPARING &&
                mTargetState  == STATE_PLAYING)
        {
            Log.w(TAG, "pass onError for preparing video");
            return true;
        }

        mCurrentState = STATE_ERROR;
        mTargetState  = STATE_ERROR;

        if (mMediaController != null) {
            mMediaController.hide();
        }
        try{
            showLoadingOnInfo=false;
            mBufferPercent=0;
            mPrepare=false;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        hide_overlay=false;
        mPause=true;

        // Both paths return true, following MediaPlayer.OnErrorListener's convention that the
        // error was handled.
        return true;
    }

    public boolean onAVVInfo(MediaPlayer mp, int what, int extra)
    {
        // Logs only when the new code differs from both remembered values; for example, a second
        // 701 after (701, 0) is silent.
        if(what != lastInfoWhat && what != lastInfoExtra)
            Log.i(TAG, "onInfo what="+what+", extra="+extra);
        lastInfoWhat = what;
        lastInfoExtra = extra;
        if(mVideoWidth <= 0 || mVideoHeight <= 0){
            UpdateVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
        }
        // As with the buffering-update branch, this runs only for a TAG value other than the
        // default.
        if(TAG.equalsIgnoreCase("NTPVV"))
        {
            if(what == 701)      //MEDIA_INFO_BUFFERING_START
            {
                startBuffering();
            }
            else if(what == 702) //MEDIA_INFO_BUFFERING_END
            {
                endBuffering();
            }
            else if(what == 3)   //MEDIA_INFO_VIDEO_RENDERING_START
            {
                endBuffering();
            }
        }
        if(eventHandle != null) {
            eventHandle.onAVVInfo(this,what,extra);
        }
        // Returning false leaves the info event unconsumed under MediaPlayer.OnInfoListener's
        // convention.
        return false;
    }

    /**
     * Moves to PREPARED, reads the video size, applies any pending seek and starts playback if
     * start() was already requested.
     */
    public void onAVVPrepared(MediaPlayer mp)
    {
        Log.i(TAG, "onPrepared");
        mCurrentState = STATE_PREPARED;

        if (mMediaController != null) {
            mMediaController.setEnabled(true);
        }

        mVideoWidth  = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();

        // This local is never changed, so the later check reduces to getCurrentPosition() > 0.
        int seekToPosition = 0; /* watch time position */

        mMediaPlayerIsPrepared=true;

        // The pending seek runs here only if the size arrived first; otherwise
        // onAVVVideoSizeChanged applies it.
        if (mVideoSizeIsSet) {
            seekPrepare();
        }

        if(mVideoWidth != 0 && mVideoHeight != 0){
            getHolder().setFixedSize(mVideoWidth, mVideoHeight);

            if (mSurfaceWidth == mVideoWidth && mSurfaceHeight == mVideoHeight) {
                // We didn't actually change the size (it was already at the size
                // we need), so we won't get a "surface changed" callback, so
                // start the video here instead of in the callback.
                if (mTargetState == STATE_PLAYING) {
                    start();
                    if (mMediaController != null) {
                        mMediaController.show();
                    }
                } else if (!isPlaying() && (seekToPosition != 0 || getCurrentPosition() > 0)) {
                    if (mMediaController != null) {
                        // Show the media controls when we're paused into a video and make 'em stick.
                        mMediaController.show(0);
                    }
                }
            }
        }else{
            // With a zero dimension (for example, audio only), no surface resize is awaited, so a
            // requested start happens at once.
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
        // Set after start() so that isPrepare() becomes true only once the start decision has been
        // made.
        mPrepare=true;
        if(eventHandle != null) {
            eventHandle.onAVVPrepared(this);
        }
    }

    public void onAVVSeekComplete(MediaPlayer mp)
    {
        Log.i(TAG, "onSeekComplete");
        // Clears the buffer level, so isReady now depends on mPrepare until the next buffering
        // update.
        showLoadingOnInfo=false;
        mBufferPercent=0;
        // Trace: seekTo(5000) leaves mSeekWhenSeeked at 5001; on completion seekTo(5001) sets it
        // to 5002, and the next line zeroes it, so exactly one follow-up seek occurs.
        if(mSeekWhenSeeked>0){
            seekTo(mSeekWhenSeeked);
            mSeekWhenSeeked = 0;
        }
        _startPosition=_seekTo;
        _startTime=SystemClock.uptimeMillis();
        if(eventHandle != null) {
            eventHandle.onAVVSeekComplete(this);
        }
    }

    /**
     * Applies the new size to the layout, marks the size as known and runs the pending seek.
     */
    public void onAVVVideoSizeChanged(MediaPlayer mp,int width,int height)
    {
        Log.i(TAG, "onVideoSizeChanged width="+width+", height="+height);
        UpdateVideoSize(width, height);

        mVideoSizeIsSet = true;

        if(mVideoSizeIsSet) {
            // If the player is not yet prepared, seekTo only re-stores the position, and
            // onAVVPrepared performs it later; if it is prepared, the seek happens now and the
            // pending value is cleared.
            seekPrepare();
        }

        if(eventHandle != null) {
            eventHandle.onAVVVideoSizeChanged(this,width,height);
        }
    }

    /**
     * playerSetting must be non-null, so initialView has to run before any prepare or size event.
     * A stored error position takes precedence and is zeroed after use; for example, with no
     * pending seek and lastErrorPosition 42000, this calls seekTo(42000) once.
     */
    public void seekPrepare()
    {
        int seekToPosition = mSeekWhenPrepared;

        if(playerSetting.lastErrorPosition>0)	//apply last error position to seekWhenPrepared after resetting
        {
            seekToPosition =(int)playerSetting.lastErrorPosition;
            playerSetting.lastErrorPosition=0;
        }
        if(seekToPosition!=0)
        {
            seekTo(seekToPosition);
        }
    }

    @Override
    public void initialView(PlayerSetting setting) {
        playerSetting = setting;
        try
        {
            mSubtitleTextView = (TextView)findViewById(R.id.textSubtitle);
            if(mSubtitleTextView !=null){
                setSubtitleVisible(playerSetting.subtitleVisibility);
                mSubtitleTextView.setText("");
            }

            updated_video_size=false;
            initVideoView();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public PlayerSetting getSetting() {
        return playerSetting;
    }

    @Override
    public void initialSubtitleViewWithDefault() {
    }

    @Override
    public void initialSubtitleView(Typeface typeface, int sizePhone, int sizeTablet, int fontColor, int borderSize, int borderColor, int shadowSize, int shadowColor) {
        if(mSubtitleTextView != null){
            ViewUtils.setFont(mSubtitleTextView, typeface, sizePhone, sizeTablet);
            mSubtitleTextView.setTextColor(fontColor);
            mSubtitleTextView.setShadowLayer(DeviceUtils.getPixel(shadowSize), 0, 0, shadowColor);
        }
    }

    /**
     * Registers mSHCallback, so surfaceCreated can call openVideo; both states start at IDLE.
     */
    void initVideoView() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        getHolder().addCallback(mSHCallback);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        mCurrentState = STATE_IDLE;
        mTargetState  = STATE_IDLE;
    }

    /*
     * release the media player in any state
     */
    private void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            try{
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }catch (Throwable ignored){}
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState  = STATE_IDLE;
            }
        }
    }

    public Uri getVideoUri(){
        return mUri;
    }

    /**
     * Clears pending seeks and the info-log memory, then opens at once; if no holder is available
     * yet, openVideo returns and surfaceCreated opens the stored URI later.
     */
    public void setVideoURI(Uri uri) {
        mUri = uri;

        mSeekWhenPrepared = 0;
        mSeekWhenSeeked = 0;

        lastInfoWhat = 0;
        lastInfoExtra = 0;

        openVideo();
    }

    /**
     * Links the surface lifecycle to the player: creation opens the video and destruction releases
     * it, so the player exists only while a surface does.
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            mSurfaceWidth = w;
            mSurfaceHeight = h;
            // A pending seek is replayed only when playback is wanted and the surface already
            // matches the video size.
            boolean isValidState =  (mTargetState == STATE_PLAYING);
            boolean hasValidSize = (mVideoWidth == w && mVideoHeight == h);
            if (mMediaPlayer != null && isValidState && hasValidSize) {
                if (mSeekWhenPrepared != 0) {
                    seekTo(mSeekWhenPrepared);
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Reopens from the stored mUri, so a view whose surface is recreated resumes from the
            // beginning unless a seek is pending.
            openVideo();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // after we return from this we can't use the surface any more
            if (mMediaController != null) mMediaController.hide();
            // The subclass hook runs while the player still exists, before release(true) drops it
            // and clears the target state.
            destroySurface(mMediaPlayer, holder);
            release(true);
        }
    };

    /**
     * Releases any previous player, builds a new one, sets the data source and starts an
     * asynchronous prepare; completion arrives through onAVVPrepared.
     */
    private void openVideo() {
        if (mUri == null || getHolder() == null) {
            // not ready for playback just yet, will try again later
            return;
        }

        // we shouldn't clear the target state, because somebody might have
        // called start() previously
        release(false);
        mMediaPlayer = createMedialPlayer(getContext());
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        try {
            // Reuses the first session id so that every player this view creates shares one audio
            // session.
            if (mAudioSession != 0) {
                mMediaPlayer.setAudioSessionId(mAudioSession);
            } else {
                mAudioSession = mMediaPlayer.getAudioSessionId();
            }
            // Runs before setDataSource so a subclass can configure the player or attach listeners
            // first.
            preparePlayer(mMediaPlayer);

            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(mUri.toString());
            prepareSurface(SimpleVideoView.this.getSurface());
            mMediaPlayer.prepareAsync();
            // The state becomes PREPARING only after prepareAsync returns, and onAVVPrepared later
            // moves it to PREPARED.
            mCurrentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The state is already ERROR here, so the preparing-error exception in onAVVError
            // cannot match and the full error path runs.
            onAVVError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "Unable to open content: " + mUri, ex);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            onAVVError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Attaches this view as the controller's player and anchors it to the parent when there is
     * one; controls are enabled only in a playback state.
     */
    private void attachMediaController() {
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.setMediaPlayer(this);
            View anchorView = this.getParent() instanceof View ?
                    (View)this.getParent() : this;
            mMediaController.setAnchorView(anchorView);
            mMediaController.setEnabled(isInPlaybackState());
        }
    }

    @Override
    public boolean isReady() {
        // True after any buffering update (thanks to the 0.001 offset) or after the prepared
        // handler has run.
        return getBuffer()>0.0f || isPrepare();
    }

    @Override
    public float getBuffer() {
        return mBufferPercent;
    }
    @Override
    public boolean isPrepare() {
        return mPrepare;
    }
    @Override
    public boolean isError() {
        return false;
    }
    @Override
    public boolean isPause() {
        // Reflects the player state, not the mPause flag that completion, errors and stopPlayer
        // set.
        return mCurrentState==STATE_PAUSED;
    }

    @Override
    public void stopPlayer() {
        Log.w(TAG, "stopPlayer");

        if(mMediaPlayer!=null){
            try{
                if(isInPlaybackState()) {
                    showLoadingOnInfo=false;
                    mBufferPercent=0;
                    mPrepare=false;
                    mUri=null;

                    mMediaPlayer.stop();
                    prepareSurface(null);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            mVideoAspectRatio = 0;
            mVideoWidth =  mVideoHeight = 0;
            hide_overlay=false;
            mPause=true;
        }
        clearSurface();
    }

    @Override
    public void pausePlayer() {
        pause();
    }

    @Override
    public void hideSurface() {
        if (getSurface()!=null) {
            getSurface().setVisibility(GONE);
        }
    }

    @Override
    public void clearSurface(){
        hideSurface();
    }

    @Override
    public void showSurface() {
        if (getSurface()!=null) {
            getSurface().setVisibility(VISIBLE);
        }
    }

    @Override
    public void playVideo(String url,String playlistJSON) {
        mVideoAspectRatio = 0;
        mVideoWidth =  mVideoHeight = 0;
        hide_overlay=false;
        mVideoSizeIsSet=false;
        mMediaPlayerIsPrepared=false;

        setVisibility(VISIBLE);
        showSurface();
        this.mVideoUrl=url;

        this.setVideoURI(Uri.parse(url));
        start();

        if (mMediaPlayer != null) {
            // Looping is set after opening because setVideoURI replaces the player.
            mMediaPlayer.setLooping(false);
        }
        // Keeps the screen on while the video plays.
        enableWakeLock();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tears down the player before the view leaves the window, so a detached view holds no
        // player.
        destroy(); //release mediaplayer
        super.onDetachedFromWindow();
    }

    @Override
    public void destroy() {
        // Runs stopPlayer and release(true) only when a player exists, but always clears the URL,
        // hides the view and stops the buffering timer.
        if(mMediaPlayer != null){
            try{
                hideSurface();
                stopPlayer();
                release(true);
            }catch (Exception e){}
        }
        this.mVideoUrl="";
        setVisibility(GONE);
        endBuffering();
    }

    /**
     * mMediaPlayer must be non-null here; once updated_video_size is true, the call does nothing.
     */
    public void UpdateVideoView(){

        if(!updated_video_size){
            UpdateVideoSize(mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight());
        }
    }

    /**
     * For example, 1920x1080 gives a ratio of about 1.778 and re-runs the current layout; a zero
     * dimension leaves the layout untouched, and a zero height gives a ratio of 0.
     */
    public void UpdateVideoSize(int width, int height){
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoAspectRatio = (mVideoHeight == 0) ? 0 : mVideoWidth / (float)mVideoHeight;
        if(mVideoWidth != 0 && mVideoHeight != 0){
            setVideoLayout(mVideoLayout, mAspectRatio);
        }
    }

    @Override
    public void setVideoScale(int display)
    {
        // Maps display choices to layouts: 0 to scale (1), 1 to zoom (3), 2 to stretch (2); other
        // values change nothing.
        switch (display) {
            case 0:
                setVideoLayout(1, 0);
                break;
            case 1:
                setVideoLayout(3, 0);
                break;
            case 2:
                setVideoLayout(2, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Computes the view's width and height from the window size and the video ratio for the given
     * mode; the layout params must be CenterLayout.LayoutParams (the cast throws otherwise), and
     * null params skip everything.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        boolean force_set=false;
        CenterLayout.LayoutParams lp = (CenterLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            DisplayMetrics disp = getContext().getResources().getDisplayMetrics();

            int windowWidth = disp.widthPixels ,windowHeight = disp.heightPixels;

            float windowRatio = windowWidth / (float) windowHeight;
            // An explicit ratio above 0.01 overrides the video's own ratio.
            float videoRatio = aspectRatio > 0.01f ? aspectRatio : mVideoAspectRatio;

            mSurfaceHeight = mVideoHeight;
            mSurfaceWidth  = mVideoWidth;
            mVideoLayout   = layout;
            mAspectRatio   = aspectRatio;
            // Without a ratio (size still unknown), the mode is stored but nothing is laid out,
            // and updated_video_size stays unchanged.
            if (videoRatio <= 0)
                return;

            boolean scaleMode = false;

            if (scaleMode) {
                lp.width = windowWidth;
                lp.height = windowHeight;
            } else {
                // 0 = origin, 2 = stretch, 3 = zoom, 4 = crop, otherwise scale
                if (layout == 0 && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight) {
                    lp.width = (int) (mSurfaceHeight * videoRatio);
                    lp.height = mSurfaceHeight;
                } else if (layout == 3) {
                    // Zoom covers the window and lets the overflow spill; for example, 4:3 in a
                    // 1920x1080 window gives 1920x1440.
                    lp.width = windowRatio > videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
                    lp.height = windowRatio < videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
                } else if (layout == 4) {
                    // Crop scales the video to the window width using the video's own dimensions;
                    // for example, 1280x720 in a 1920-wide window gives r = 1.5 and 1920x1080.
                    float r = windowWidth / (float) mVideoWidth;
                    lp.width = (int) (mVideoWidth * r);
                    lp.height = (int) (mVideoHeight * r);
                } else {
                    // Scale fits inside the window, so 4:3 in 1920x1080 gives 1440x1080; stretch
                    // uses the full 1920x1080 whatever the ratio.
                    boolean full = layout == 2;
                    lp.width = full || windowRatio < videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
                    lp.height = full || windowRatio > videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
                }
                Log.d(TAG, "layout=" + getLayoutName(layout) + ", vw=" + lp.width + ", vh=" + lp.height + ", ww=" + windowWidth + ", wh=" + windowHeight);
                setLayoutParams(lp);
                updateSubtitleLayout(lp.width, lp.height);
            }

            // force_set is never made true here, so every laid-out pass marks the size as updated.
            if(!force_set) updated_video_size = true;
        }
    }

    /**
     * Raises the subtitle above any part of the video that extends below the display; for example,
     * a height of 1440 on a 1080 display adds 180 to the base bottom margin. Any failure, such as
     * a missing subtitle view, is swallowed.
     */
    public void updateSubtitleLayout(int width, int height){
        int dh = height - DeviceUtils.getDisplayHeight();
        float margin_bottom = DeviceUtils.getPixel(20.0f);
        if(dh > 0) margin_bottom += dh*0.5;
        try{
            ViewGroup.MarginLayoutParams margin_param = (ViewGroup.MarginLayoutParams) mSubtitleTextView.getLayoutParams();
            margin_param.setMargins((int)DeviceUtils.getPixel(40.0f), 0, (int)DeviceUtils.getPixel(40.0f), (int)margin_bottom);
        }catch(Throwable e){}
    }

    /**
     * Used only to make the layout log readable; unmapped values show as "UNKNOW".
     */
    public String getLayoutName(int layout) {
        String result = "UNKNOW";

        switch (layout) {
            case 2:
                result = "VIDEO_LAYOUT_STRETCH";
                break;
            case 0:
                result = "VIDEO_LAYOUT_ORIGIN";
                break;
            case 1:
                result = "VIDEO_LAYOUT_SCALE";
                break;
            case 3:
                result = "VIDEO_LAYOUT_ZOOM";
                break;
            case 4:
                result = "VIDEO_LAYOUT_CROP";
                break;
        }
        return result;
    }

    // True when a player exists and is prepared, playing, paused or completed
    private boolean isInPlaybackState() {
        return (mMediaPlayer != null &&
                mCurrentState != STATE_ERROR &&
                mCurrentState != STATE_IDLE &&
                mCurrentState != STATE_PREPARING);
    }

    @Override
    public void setSubtitleVisible(boolean visible)
    {
        // The flag is kept even when the subtitle view is missing.
        mSubtitleVisible = visible;
        if(mSubtitleTextView != null)
            mSubtitleTextView.setVisibility(mSubtitleVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSubtitleLanguage(String language){

    }

    /**
     * subtitle must be non-null when the subtitle view exists, because its text is read directly.
     */
    public void updateSubtitle(AVVSubtitle subtitle)
    {
        if(mSubtitleTextView!=null)
        {
            mSubtitleTextView.setText(subtitle.text);
            Log.d(TAG, "SUB:"+subtitle.text);
        }
    }

    // MediaPlayerControl interface
    @Override
    public boolean canPause() {
        return mCanPause;
    }

    @Override
    public boolean canSeekBackward() {
        return mCanSeekBack;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    @Override
    public int getBufferPercentage() {
        // Reports the last buffering update, or 0 when no player exists.
        return mMediaPlayer != null? mCurrentBufferPercentage: 0;
    }

    @Override
    public int getCurrentPosition() {
        // Before the player is ready, this reports the pending seek target so the controls show
        // where playback will begin.
        return isInPlaybackState()? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared>0 ? mSeekWhenPrepared : 0;
    }

    @Override
    public int getDuration() {
        // -1 tells MediaController that the duration is not yet known.
        return isInPlaybackState()? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        Log.w(TAG,"pause");
        if (isInPlaybackState()) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mCurrentState = STATE_PAUSED;
            }
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * Drops the player but keeps mTargetState, so a later openVideo resumes in the requested
     * state.
     */
    public void suspend() {
        release(false);
    }

    @Override
    public void resumePlayer() {
        int seekToPosition = mSeekWhenPrepared;

        if(seekToPosition!=0)
        {
            seekTo(seekToPosition);
            mSeekWhenPrepared=0;
        }
        else
        {
            start();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            Log.i(TAG, "seekPlayerTo="+msec);
            mMediaPlayer.seekTo(msec);
            mSeekWhenPrepared = 0;
            mSeekWhenSeeked =msec+1;
        } else {
            mSeekWhenPrepared = msec;
        }
        _seekTo= msec;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            Log.w(TAG, "startPlayer url=" + mUri);
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        resumeErrorCount=0;
        _seekTo=0;
        _startPosition=0;
        _startTime=SystemClock.uptimeMillis();

        mTargetState = STATE_PLAYING;
        enableWakeLock();
    }

    @Override
    public void setVolume(float left,float right)
    {
        if(getPlayer() !=null) {
            getPlayer().setVolume(left, right);
        }
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    public String getMediaPlayerEnumString(int info)
    {
        return "";
    }

    public String getErrorString(int info)
    {
        return "";
    }

    /**
     * Only one timer exists at a time; its task runs at once and then every 1000 ms until
     * endBuffering.
     */
    @Override
    public void startBuffering() {
        Log.w(TAG,"(Start Buffering)");

        if(timerBuffering == null) {
            timerBuffering = new Timer();
            taskBuffering = new AVVBufferingTask(this);
            taskBuffering.updateTime();

            timerBuffering.schedule(taskBuffering, 0, 1000);
        }
    }

    @Override
    public void endBuffering() {
        Log.w(TAG, "(End Buffering)");

        if(timerBuffering != null){
            taskBuffering.cancel();
            timerBuffering.cancel();
            taskBuffering = null;
            timerBuffering = null;
        }
    }

    @Override
    public void updateBuffering() {
        Log.w(TAG, "(Update Buffering)");

        if(taskBuffering != null){
            taskBuffering.updateTime();
        }
    }

    // Keeps the screen on via the window flag
    public void enableWakeLock()
    {
        try {
            Activity a=(Activity)getContext();
            a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void disableWakeLock()
    {
        try
        {
            Activity a=(Activity)getContext();
            a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public ViewParent parent() {
        return getParent();
    }

    @Override
    public void visibility(int visibility) {
        setVisibility(visibility);
    }

    @Override
    public void setViewPosition(int x, int y) {
        if(getLayoutParams() instanceof CenterLayout.LayoutParams) {
            CenterLayout.LayoutParams lp = (CenterLayout.LayoutParams) getLayoutParams();
            lp.x = x;
            lp.y = y;
            setLayoutParams(lp);
        }
    }

    @Override
    public void addToView(ViewGroup container) {
        if(container!=null) container.addView(this);
    }

    @Override
    public void removeFromParent() {
        if(parent() != null)
            ((ViewGroup)parent()).removeView(this);
    }

    @Override
    public MediaController.MediaPlayerControl getControl() {
        return this;
    }

    @Override
    public void setEventHandler(VideoViewEventHandler handler) {
        eventHandle = handler;
    }
}
