/*
 * Plays a video URL with ExoPlayer 2 inside a FrameLayout and reports playback events to an
 * optional VideoViewEventHandler. initialView must run first: it sets up the handler, the data
 * source factory and the cookie handler, and finds the SimpleExoPlayerView child. playVideo then
 * stores the URL and playlist JSON, releases any old player and calls preparePlayer. preparePlayer
 * infers the stream type, builds a player (with a Widevine DRM session for DASH) and a media
 * source, and starts playback. Player callbacks are turned into onAVV* methods that update shared
 * flags and forward to the handler. Video size reports drive setVideoLayout, which resizes the
 * view inside a CenterLayout parent.
 */
package tv.obsavo.tvsstreaming.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.accessibility.CaptioningManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelections;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.UUID;

import tv.obsavo.R;
import tv.obsavo.data.ShareData;
import tv.obsavo.framework.CenterLayout;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.obsavo.tvsstreaming.exoplayer.IKeyMediaDrmCallback;
import tv.obsavo.tvsstreaming.exoplayer.WidevineMediaDrmCallback;
import tv.obsavo.tvsstreaming.setting.PlayerSetting;
import tv.obsavo.tvsstreaming.setting.UserSetting;
import tv.obsavo.util.Log;

/**
 * Registers itself as listener on the player, the track selector and the controller view, so
 * ExoPlayer callbacks arrive here and are translated into the MediaPlayer-style onAVV* methods
 * below.
 */
public class Exo2VideoView extends FrameLayout implements VideoView, MediaController.MediaPlayerControl,
        ExoPlayer.EventListener, TrackSelector.EventListener<MappingTrackSelector.MappedTrackInfo>, PlaybackControlView.VisibilityListener, SimpleExoPlayer.VideoListener, AudioCapabilitiesReceiver.Listener {

    /**
     * TAG is more than a log tag: onAVVBufferingUpdate compares it with "EXO2VV" and onAVVInfo
     * with "NTPVV", so changing it changes which branches run.
     */
    protected String TAG = "EXO2VV";

    /**
     * Set by initialView. It must be non-null before the player reaches READY, because
     * onAVVPrepared and seekPrepare read subtitleVisibility and lastErrorPosition from it.
     */
    private PlayerSetting playerSetting = null;

    /**
     * Last buffering percentage plus 0.001, so any report, even 0 percent, gives a nonzero value.
     * It is reset to 0 on completion, error, stop and seek completion.
     */
    protected float mBufferPercent = 0;
    /**
     * Width over height as decoded from the stream. mAspectRatio is the caller's override given to
     * setVideoLayout; overrides at or below 0.01 fall back to this derived ratio.
     */
    protected float mVideoAspectRatio = 0;
    protected float mAspectRatio = 0;
    protected int mSurfaceWidth = 0, mSurfaceHeight = 0;
    protected int mVideoWidth = 0, mVideoHeight = 0;
    /**
     * Remembers the last layout so UpdateVideoSize can reapply it whenever the stream reports a
     * new size.
     */
    protected int mVideoLayout = VIDEO_LAYOUT_SCALE;
    /**
     * playVideo clears both flags for each new stream. onAVVPrepared applies a pending seek only
     * once mVideoSizeIsSet is true.
     */
    private boolean mVideoSizeIsSet = false;
    private boolean mMediaPlayerIsPrepared = false;
    /**
     * True after the player reaches READY; cleared on completion, on error and when stopPlayer
     * stops a playing player. Exposed through isPrepare.
     */
    private boolean mPrepare = false;
    private boolean mPause = false;
    /**
     * Set by any ExoPlaybackException and cleared only by playVideo, so isError stays true until
     * the next stream is started.
     */
    private boolean playerTuneError = false;

    /**
     * One cookie manager for the whole process that accepts cookies only from the server that was
     * contacted. initialView installs it as the JVM default so every HTTP data source shares the
     * same cookie store.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }
    /**
     * A single meter shared by all instances. It feeds adaptive video selection and the data
     * source factories, so bandwidth estimates carry over from one player to the next.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private Handler mainHandler;
    private EventLogger eventLogger;
    private TextView debugTextView;

    /**
     * Parsed from videoUrl in playVideo. stopPlayer, when it stops a playing player, and destroy
     * null it. onAudioCapabilitiesChanged rebuilds the player only while it is set.
     */
    private Uri videoUri;
    private String videoUrl;
    /**
     * The raw playlist JSON, parsed again on every call to getTextTrackCount and
     * createTextTrackSampleSource to read the drm and subtitle entries.
     */
    private String playlistJson;
    private int mediaType;
    private UUID mediaUUID;
    /**
     * When false, initializePlayer skips restoring the saved window and position, and
     * preparePlayer asks the player to reset both position and timeline.
     */
    private boolean isTimelineStatic;
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * Starts true in initialView. releasePlayer saves the outgoing player's playWhenReady here and
     * initializePlayer applies it, though preparePlayer then sets playWhenReady to true anyway.
     */
    private boolean shouldAutoPlay;
    private boolean playerNeedsSource;


    private TrackSelectionHelper trackSelectionHelper;
    private DebugTextViewHelper debugViewHelper;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView simplePlayer;

    private Timeline.Window window;

    /**
     * A position asked for through seekTo while the player was not buffering or ready.
     * getCurrentPosition reports it meanwhile, and seekPrepare or resumePlayer issue it later.
     */
    private int mSeekWhenPrepared = 0;
    /**
     * Holds the last seek target plus one, so a seek to 0 still counts as pending (the value is
     * above 0). onAVVSeekComplete issues it once more and clears it.
     */
    private int mSeekWhenSeeked = 0;
    private int mCurrentBufferPercentage = 0;

    private MappingTrackSelector trackSelector;

    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * Window index and position saved by releasePlayer. The position is C.TIME_UNSET when the
     * saved window was not seekable, and initializePlayer then seeks to the window's default
     * position.
     */
    private int playerWindow;
    private long playerPosition;

    private VideoViewEventHandler eventHandle;

    public Exo2VideoView(Context context) {
        this(context, null);
    }
    public Exo2VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * No player is created here. initialView must be called once the debug_text_view and
     * simple_player children exist in this view.
     */
    public Exo2VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // MediaController.MediaPlayerControl
    @Override
    public void start() {
        // The player is told to play only if it exists and is buffering or ready. The
        // keep-screen-on flag is set in every case.
        if (isInPlaybackState()) {
            Log.w(TAG, "startPlayer url=" + videoUri);
            player.setPlayWhenReady(true);
            mPause = false;
        }
        enableWakeLock();
    }

    @Override
    public void pause() {
        Log.w(TAG, "pause");
        // Acts only when playWhenReady is true, so calling it on an idle or already paused player
        // leaves mPause unchanged.
        if (isInPlaybackState() && isPlaying()) {
            player.setPlayWhenReady(false);
            mPause = true;
        }
    }

    @Override
    public int getDuration() {
        // ExoPlayer reports milliseconds as long; they are cast to int. Without active playback
        // the result is -1.
        return isInPlaybackState() ? (int) player.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        // Before playback starts, the pending seek target is reported so a seek bar shows where
        // playback will begin.
        return isInPlaybackState() ? (int) player.getCurrentPosition() : mSeekWhenPrepared > 0 ? mSeekWhenPrepared : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (isInPlaybackState()) {
            Log.i(TAG, "seekPlayerTo=" + pos);
            // Example: seekTo(5000) while playing seeks now, clears any pending target and stores
            // 5001 in mSeekWhenSeeked.
            player.seekTo(pos);
            mSeekWhenPrepared = 0;
            mSeekWhenSeeked = pos + 1;
        } else {
            // Without an active player the position is only remembered; seekPrepare or
            // resumePlayer issues it later.
            mSeekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        // Reflects the intent to play, not whether frames advance, so it is also true while
        // buffering.
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public int getBufferPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;

    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    // TrackSelector.EventListener

    @Override
    public void onTrackSelectionsChanged(TrackSelections<? extends MappingTrackSelector.MappedTrackInfo> trackSelections) {

    }

    // AudioCapabilitiesReceiver

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // The player is rebuilt when the capabilities differ or no player exists, and only while a
        // URI is set. The receiver is unregistered after this callback, so only the first report
        // is acted on.
        boolean audioCapabilitiesChanged = !audioCapabilities.equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            if (videoUri != null) {
                releasePlayer();
                preparePlayer();
            }
        }
        audioCapabilitiesReceiver.unregister();
    }

    // ExoPlayer.EventListener

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // BUFFERING forwards the buffered percentage, ENDED reports completion and READY reports
        // prepared. ExoPlayer also calls this when only playWhenReady changes, so onAVVPrepared
        // can run again after each pause or resume while READY.
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                onAVVBufferingUpdate(player.getBufferedPercentage());
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                onAVVCompletion();
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                break;
            case ExoPlayer.STATE_READY:
                text += "ready";
                onAVVPrepared();
                break;
            default:
                text += "unknown";
                break;
        }
        Log.i(TAG, "onStateChanged " + text);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Every player error is reported as MEDIA_ERROR_UNKNOWN with extra 0, matching the
        // MediaPlayer error shape; the exception itself is not passed on.
        playerTuneError = true;
        onAVVError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
    }

    @Override
    public void onPositionDiscontinuity() {

    }


    // VideoView
    @Override
    public ViewParent parent() {
        return this.getParent();
    }

    @Override
    public void visibility(int visibility) {
        this.setVisibility(visibility);
    }

    @Override
    public void initialView(PlayerSetting setting) {
        // Must run before playVideo. It also creates mainHandler, which the track selector, the
        // media sources and the DRM session manager use to deliver events.
        playerSetting = setting;
        shouldAutoPlay = true;
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        window = new Timeline.Window();
        // The shared manager is installed only if it is not already the default, leaving the
        // default untouched on repeated calls.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // Both lookups search this view's children, so the view must already contain the inflated
        // layout.
        debugTextView = (TextView) this.findViewById(R.id.debug_text_view);


        simplePlayer = (SimpleExoPlayerView) this.findViewById(R.id.simple_player);
        simplePlayer.setControllerVisibilityListener((PlaybackControlView.VisibilityListener)this);

        simplePlayer.requestFocus();
    }
    @Override
    public PlayerSetting getSetting() {
        return playerSetting;
    }
    @Override
    public void initialSubtitleViewWithDefault() {

    }
    @Override
    public void initialSubtitleView(Typeface mFontFace, int mFontSizePhone, int mFontSizeTablet, int mAlignType, int mForegroundColor, int mBackgroundColor, int mUserMargin, int mBackgroundOpacity) {

    }

    @Override
    public void addToView(ViewGroup parent) {
        // A null parent is ignored without an error.
        if (parent != null) {
            parent.addView(this);
        }
    }
    @Override
    public void removeFromParent() {
        if (parent() != null) {
            ((ViewGroup) parent()).removeView(this);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        // Detaching from the window tears the player down before the superclass handling.
        this.destroy();
        super.onDetachedFromWindow();
    }
    @Override
    public void destroy() {
        // Teardown exceptions are swallowed so the fields below are still cleared. simplePlayer
        // becomes null, so initialView must run again before the next playVideo.
        if (player != null) {
            try {
                hideSurface();
                stopPlayer();
                releasePlayer();
            } catch (Exception e) {

            }
        }
        simplePlayer = null;
        videoUrl = "";
        videoUri = null;
        this.setVisibility(View.GONE);
        endBuffering();
    }

    @Override
    public void setViewPosition(int x, int y) {
        // Position changes apply only when the parent is a CenterLayout; any other layout params
        // are left alone.
        if (this.getLayoutParams() instanceof CenterLayout.LayoutParams) {
            CenterLayout.LayoutParams lp = (CenterLayout.LayoutParams) this.getLayoutParams();
            lp.x = x;
            lp.y = y;
            this.setLayoutParams(lp);
        }
    }
    @Override
    public void hideSurface() {

    }
    @Override
    public void clearSurface() {
        hideSurface();
    }
    @Override
    public void showSurface() {

    }
    @Override
    public void setVideoScale(int scale) {
        // The scale index is not a layout constant: 0 maps to VIDEO_LAYOUT_SCALE (1), 1 to ZOOM
        // (3) and 2 to STRETCH (2). Any other value changes nothing.
        switch (scale) {
            case 0:
                setVideoLayout(VIDEO_LAYOUT_SCALE, 0);
                break;
            case 1:
                setVideoLayout(VIDEO_LAYOUT_ZOOM, 0);
                break;
            case 2:
                setVideoLayout(VIDEO_LAYOUT_STRETCH, 0);
                break;
        }
    }
    @Override
    public void playVideo(String url, String playlistJSON) {
        Log.i(TAG, "PlayVideo(String): " + url);

        // Per-stream state is cleared so size data from the previous stream cannot trigger an
        // early seek or a wrong layout.
        mVideoAspectRatio = 0;
        mVideoWidth = mVideoHeight = 0;
        mVideoSizeIsSet = false;
        mMediaPlayerIsPrepared = false;
        playerTuneError = false;

        this.setVisibility(View.VISIBLE);
        showSurface();

        videoUrl = url;
        videoUri = Uri.parse(url);
        playlistJson = playlistJSON;
        Log.i(TAG, "PlayVideo(String): audioCapabilities: " + audioCapabilities);
        // Any existing player is released first, so preparePlayer always builds a fresh player,
        // track selector and DRM session for the new URI.
        if (player != null) {
            releasePlayer();
        }
        preparePlayer();
        // Always uses the fixed expanded caption style, not the user's system caption settings.
        configureSubtitleView(true);
    }
    @Override
    public void stopPlayer() {
        Log.w(TAG, "stopPlayer");
        if (player != null) {
            try {
                // Only a playing player is stopped and has its URI cleared. A paused player keeps
                // videoUri and stays prepared, while the size and paused flags below are reset in
                // either case.
                if (isPlaying()) {
                    mBufferPercent = 0;
                    mPrepare = false;
                    videoUri = null;
                    player.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVideoAspectRatio = 0;
            mVideoWidth = mVideoHeight = 0;
            mPause = true;
        }
        clearSurface();
    }
    @Override
    public void pausePlayer() {
        pause();
    }
    @Override
    public void resumePlayer() {
        // A pending seek is issued instead of start and then cleared; on that path start is not
        // called, so the play state is left as it is.
        if (mSeekWhenPrepared != 0) {
            seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = 0;
        } else {
            Log.i(TAG, "call start 658");
            start();
        }
    }
    @Override
    public void setVolume(float m1, float m2) {
        if (player != null) {
            // SimpleExoPlayer takes a single volume, so only m1 is applied and m2 has no effect.
            player.setVolume(m1);
        }
    }
    @Override
    public void setSubtitleVisible(boolean visible) {
        // Needs the track info that exists once tracks are selected, which is why onAVVPrepared
        // calls it. Each renderer index that has tracks and is a text renderer is enabled or
        // disabled, and any manual override is cleared so the selector picks the text track
        // itself.
        if(player != null && trackSelector != null && trackSelector.getCurrentSelections() != null) {
            for (int i = 0; i < trackSelector.getCurrentSelections().length; i++) {
                TrackGroupArray trackGroups = trackSelector.getCurrentSelections().info.getTrackGroups(i);
                if (trackGroups.length != 0) {
                    if (player.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                        trackSelector.setRendererDisabled(i, !visible);
                        trackSelector.clearSelectionOverrides(i);
                    }
                }
            }
        }
    }
    @Override
    public void setSubtitleLanguage(String lang) {

    }
    @Override
    public MediaController.MediaPlayerControl getControl() {
        return (MediaController.MediaPlayerControl)this;
    }
    @Override
    public boolean isReady() {
        // True only while the player exists and is in STATE_READY.
        return player != null && player.getPlaybackState() == ExoPlayer.STATE_READY;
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
    public boolean isPause() {
        return mPause;
    }
    @Override
    public boolean isError() {
        return playerTuneError;
    }
    // VideoViewEvent
    @Override
    public void startBuffering() {
        Log.w(TAG, "(Start Buffering)");
    }
    @Override
    public void endBuffering() {
        Log.w(TAG, "(End Buffering)");
    }
    @Override
    public void updateBuffering() {
        Log.w(TAG, "(Update Buffering)");
    }
    @Override
    public void setEventHandler(VideoViewEventHandler eventHandle) {
        this.eventHandle = eventHandle;
    }

    /**
     * Builds a player only when none exists. A failure to create the DRM manager is logged and the
     * player is built with a null manager.
     */
    private void initializePlayer() {
        if (player == null) {
            boolean preferExtensionDecoders = false;

            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (mediaUUID != null) {
                try {
                    // An empty license URL and null request properties are passed; the callback is
                    // built from the video URI's query string inside buildDrmSessionManager.
                    drmSessionManager = buildDrmSessionManager(mediaUUID, "", null);
                } catch (UnsupportedDrmException e) {
                    // The message is chosen by cause: API below 18 gives not supported,
                    // REASON_UNSUPPORTED_SCHEME gives unsupported scheme, anything else gives
                    // unknown.
                    int errorStringId = Util.SDK_INT < 18 ? R.string.drm_error_not_supported
                            : e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                            ? R.string.drm_error_unsupported_scheme
                            : R.string.drm_error_unknown;
                    Log.d(TAG, getResources().getString(errorStringId));
                }
            }

            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);

            eventLogger = new EventLogger(this);

            // Track selection events are delivered on mainHandler to this view and to the event
            // logger.
            trackSelector = new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);
            ((DefaultTrackSelector) trackSelector).addListener(this);
            ((DefaultTrackSelector) trackSelector).addListener(eventLogger);

            trackSelectionHelper = new TrackSelectionHelper(trackSelector, videoTrackSelectionFactory);

            // The player is built with the context from ShareData, not this view's context.
            player = ExoPlayerFactory.newSimpleInstance(ShareData.getContext(), trackSelector, new DefaultLoadControl(), drmSessionManager, preferExtensionDecoders);



            player.addListener(this);
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setId3Output(eventLogger);

            // Attaching to the SimpleExoPlayerView lets it render video into its surface and show
            // subtitles.
            simplePlayer.setPlayer(player);


            // Saved positions are restored only for static timelines. C.TIME_UNSET means no
            // seekable position was saved, so the window's default position is used.
            if (isTimelineStatic) {
                if (playerPosition == C.TIME_UNSET) {
                    player.seekToDefaultPosition(playerWindow);
                } else {
                    player.seekTo(playerWindow, playerPosition);
                }
            }
            player.setPlayWhenReady(shouldAutoPlay);
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();
            playerNeedsSource = true;
        }
    }

    /**
     * The type comes from the override extension with a leading dot, or from the URI's last path
     * segment. For example "manifest.mpd" infers DASH and "index.m3u8" infers HLS.
     */
    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        int type = Util.inferContentType(!TextUtils.isEmpty(overrideExtension) ? "." + overrideExtension
                : uri.getLastPathSegment());
        DefaultDashChunkSource.Factory dashChunkSourceFactory = new DefaultDashChunkSource.Factory(
                mediaDataSourceFactory);
        DefaultSsChunkSource.Factory ssChunkSourceFactory = new DefaultSsChunkSource.Factory(mediaDataSourceFactory);

        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                // Manifest requests use a factory without the bandwidth meter, while chunk loads
                // use mediaDataSourceFactory, so only media downloads feed the estimate.
                DataSource.Factory dataSourceFactory = buildDataSourceFactory(false);
                mediaSource = new DashMediaSource(uri, dataSourceFactory, dashChunkSourceFactory,
                        mainHandler, eventLogger);

                // Merge the external text tracks from the playlist into the DASH source
                if(getTextTrackCount() > 0) {
                    // Slot 0 holds the DASH source and slots 1..n hold the subtitles. With two vtt
                    // entries the array has 3 slots and the merged source exposes the video, audio
                    // and both text tracks together.
                    MediaSource[] mediaSources = new MediaSource[getTextTrackCount() + 1];
                    mediaSources[0] = mediaSource;
                    for (int i = 0; i < getTextTrackCount(); i++) {
                        mediaSources[i + 1] = createTextTrackSampleSource(i, dataSourceFactory);
                    }
                    mediaSource = new MergingMediaSource(mediaSources);
                }
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource(uri, mediaDataSourceFactory, mainHandler,
                        eventLogger);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(),
                        mainHandler, eventLogger);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource(uri, buildDataSourceFactory(false),
                        ssChunkSourceFactory, mainHandler, eventLogger);
                break;

            default: {
                // A type constant with no matching case stops preparation with an exception.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    /**
     * Returns 1 only for "sm-pl", compared case-insensitively, and 0 for anything else. Calling it
     * with a null language throws.
     */
    public int getTextTrackIndex(String language) {
        int index = 0;
        if(language.equalsIgnoreCase("sm-pl")){
            index  = 1;
        }
        return index;
    }

    /**
     * Counts subtitle.vtt entries only when the playlist's drm field equals "widevine", compared
     * case-insensitively. If the JSON does not parse or an entry is missing, the count is 0 and no
     * text sources are merged.
     */
    public int getTextTrackCount() {
        int size = 0;
        JSONWrapper playlistWrap = JSONWrapper.createWithString(playlistJson);
        if(playlistWrap != null) {
            String drm = playlistWrap.getString("drm");
            if (drm.equalsIgnoreCase("widevine")) {
                JSONWrapper subtitle = playlistWrap.getObject("subtitle");
                if(subtitle != null) {
                    JSONWrapperArray vtt = subtitle.getArray("vtt");
                    if(vtt != null){
                        size = vtt.length();
                    }
                }
            }
        }

        return size;
    }

    /**
     * Builds a sideloaded WebVTT source from vtt entry index, using its url and code fields, with
     * the duration left unset. It returns null when the JSON does not parse, drm is not widevine
     * or the entry is absent.
     */
    public SingleSampleMediaSource createTextTrackSampleSource(int index, DataSource.Factory factory) {
        SingleSampleMediaSource mediaSource = null;

        JSONWrapper playlistWrap = JSONWrapper.createWithString(playlistJson);
        if(playlistWrap != null) {
            String drm = playlistWrap.getString("drm");
            if (drm.equalsIgnoreCase("widevine")) {
                JSONWrapper subtitle = playlistWrap.getObject("subtitle");
                if(subtitle != null) {
                    JSONWrapperArray vtt = subtitle.getArray("vtt");
                    if(vtt != null){
                        JSONWrapper vtts = vtt.getObject(index);
                        if(vtts != null) {
                            // The only fields set are the WebVTT MIME type and the language, taken
                            // from the entry's code; the id, codecs, bitrate, selection flags and
                            // DRM data are left empty.
                            Format subtitleFormat = Format.createTextSampleFormat(null, MimeTypes.TEXT_VTT, null, Format.NO_VALUE,
                                    Format.NO_VALUE, vtts.getString("code"), null);

                            mediaSource = new SingleSampleMediaSource(Uri.parse(vtts.getString("url")), factory, subtitleFormat, C.TIME_UNSET);
                        }
                    }
                }
            }
        }

        return mediaSource;
    }

    /**
     * Below API 18 it returns null without throwing. Otherwise the license callback is chosen by
     * mediaType: WidevineMediaDrmCallback for DASH, IKeyMediaDrmCallback for any other type. Both
     * get the video URI's query string and an HTTP factory that reports to the bandwidth meter.
     */
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManager(UUID uuid,
                                                                           String licenseUrl, HashMap<String, String> keyRequestProperties) throws UnsupportedDrmException {
        DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
        if (Util.SDK_INT >= 18) {
            MediaDrmCallback wvdrmCallback = null;
            ExoMediaDrm<FrameworkMediaCrypto> mediaDrm = FrameworkMediaDrm.newInstance(uuid);

            if(mediaType == C.TYPE_DASH) {
                wvdrmCallback = new WidevineMediaDrmCallback(videoUri.getQuery(), buildHttpDataSourceFactory(true));
            }else {
                wvdrmCallback = new IKeyMediaDrmCallback(videoUri.getQuery(), buildHttpDataSourceFactory(true));
            }

            // No optional key request parameters are passed. Session events go through mainHandler
            // to the event logger.
            drmSessionManager = new StreamingDrmSessionManager<>(uuid, mediaDrm, wvdrmCallback, null, mainHandler,
                    eventLogger);
        }

        return drmSessionManager;
    }

    /**
     * Requires videoUri to be non-null. mediaType and mediaUUID must be set before
     * initializePlayer, because it reads mediaUUID only when it builds a new player.
     */
    private void preparePlayer() {

        Uri uri = videoUri;
        Log.w(TAG, "preparePlayer() " + uri);
        // Unlike buildMediaSource, no override extension is used here, so a URI whose last segment
        // has no recognised extension is treated as TYPE_OTHER.
        mediaType = Util.inferContentType(uri.getLastPathSegment());

        mediaUUID = null;
        if(mediaType == C.TYPE_DASH){
            mediaUUID = C.WIDEVINE_UUID;
        }
        initializePlayer();
        MediaSource mediaSource = buildMediaSource(uri, null);

        // With a non-static timeline both flags are true, so the player starts from the default
        // position with a fresh timeline.
        player.prepare(mediaSource, !isTimelineStatic, !isTimelineStatic);
        // Playback is forced on here regardless of the shouldAutoPlay value restored in
        // initializePlayer.
        player.setPlayWhenReady(true);
        mPause = false;

        // The built-in playback controls are hidden; control goes through this view's
        // MediaPlayerControl methods.
        simplePlayer.setUseController(false);
        this.enableWakeLock();
    }
    private void releasePlayer() {
        if (player != null) {
            debugViewHelper.stop();
            debugViewHelper = null;
            // State is saved before release so a later initializePlayer can restore it. The
            // position is kept only when the current window is seekable; otherwise it stays
            // C.TIME_UNSET.
            shouldAutoPlay = player.getPlayWhenReady();
            playerWindow = player.getCurrentWindowIndex();
            playerPosition = C.TIME_UNSET;
            Timeline timeline = player.getCurrentTimeline();
            if (timeline != null && timeline.getWindow(playerWindow, window).isSeekable) {
                playerPosition = player.getCurrentPosition();
            }
            player.release();
            // Clearing these references makes isPlaying, isReady and isInPlaybackState report
            // false and lets initializePlayer build a new set.
            player = null;
            trackSelector = null;
            trackSelectionHelper = null;
            eventLogger = null;
        }
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // true attaches the shared bandwidth meter and false passes null, so those loads do not
        // affect the estimate.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory handles local file, asset and content URIs itself and hands
        // http(s) URIs to the HTTP factory.
        return new DefaultDataSourceFactory(ShareData.getContext(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }
    HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Every HTTP request carries the user agent from UserSetting.
        return new DefaultHttpDataSourceFactory(UserSetting.userAgent, bandwidthMeter);
    }


    // --------------------------------------------------
    public void onAVVBufferingUpdate(int percent) {
        // Example: percent 40 stores 40 in mCurrentBufferPercentage and 40.001 in mBufferPercent;
        // percent 0 stores 0.001.
        Log.i(TAG, "onBufferingUpdate percent=" + percent);
        mCurrentBufferPercentage = percent;
        mBufferPercent = percent + 0.001f;
        if(TAG.equalsIgnoreCase("EXO2VV")){
            try {
                float bufferPercent = mBufferPercent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateBuffering();
        if (eventHandle != null) {
            eventHandle.onAVVBufferingUpdate(this, percent);
        }
    }
    /**
     * Completion marks the view as not prepared and paused before the handler is told, so the
     * handler sees the final state.
     */
    public void onAVVCompletion() {
        Log.i(TAG, "onCompletion");
        mBufferPercent = 0;
        try {
            mBufferPercent = 0;
            mPrepare = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPause = true;

        if (eventHandle != null) {
            eventHandle.onAVVCompletion(this);
        }
    }
    /**
     * The handler is told first, then buffering ends and the prepared and paused flags reset.
     * Returning true follows the MediaPlayer convention that the error was handled.
     */
    public boolean onAVVError(int what, int extra) {

        Log.e(TAG, "onError what=" + Integer.toHexString(what) + ", extra=" + Integer.toHexString(extra));
        if (eventHandle != null) {
            eventHandle.onAVVError(this, what, extra);
        }

        mBufferPercent = 0;
        endBuffering();

        try {
            mBufferPercent = 0;
            mPrepare = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPause = true;

        return true;
    }
    /**
     * The MediaPlayer info codes 3, 701 and 702 map to buffering hooks only when TAG is "NTPVV".
     * The handler is told in every case, and false is always returned.
     */
    public boolean onAVVInfo(int what, int extra) {

        if(TAG.equalsIgnoreCase("NTPVV")){
            switch (what) {
                case 3: // MEDIA_INFO_VIDEO_RENDERING_START
                    endBuffering();
                    break;
                case 701: // MEDIA_INFO_BUFFERING_START
                    startBuffering();
                    break;
                case 702: // MEDIA_INFO_BUFFERING_END
                    endBuffering();
                    break;
            }
        }

        if (eventHandle != null) {
            eventHandle.onAVVInfo(this, what, extra);
        }
        return false;
    }
    public void onAVVPrepared() {
        Log.i(TAG, "onPrepared");
        mMediaPlayerIsPrepared = true;

        // A pending seek is applied here only if the video size is already known; otherwise the
        // size callback applies it.
        if(mVideoSizeIsSet){
            seekPrepare();
        }

        mPrepare = true;
        // Called on each READY report, so the subtitle visibility from the settings is reapplied
        // whenever the player becomes ready.
        setSubtitleVisible(playerSetting.subtitleVisibility);
        if (eventHandle != null) {
            eventHandle.onAVVPrepared(this);
        }
    }
    public void onAVVSeekComplete() {
        Log.i(TAG, "onSeekComplete");
        mBufferPercent = 0;
        // Example: seekTo(5000) stored 5001. Here seekTo(5001) runs and stores 5002, then the next
        // line clears it to 0, so only one follow-up seek is made.
        if (mSeekWhenSeeked > 0) {
            seekTo(mSeekWhenSeeked);
            mSeekWhenSeeked = 0;
        }
        if (eventHandle != null) {
            eventHandle.onAVVSeekComplete(this);
        }
    }
    /**
     * Updates the layout, applies any pending seek and then tells the handler the new size.
     */
    public void onAVVVideoSizeChanged(int width, int height) {
        Log.i(TAG, "onVideoSizeChanged width=" + width + ", height=" + height);
        UpdateVideoSize(width, height);

        mVideoSizeIsSet = true;

        if(mVideoSizeIsSet){
            seekPrepare();
        }

        if (eventHandle != null) {
            eventHandle.onAVVVideoSizeChanged(this, width, height);
        }
    }
    public void UpdateVideoSize(int videoWidth, int videoHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        // Example: 1280x720 gives 1.777; a height of 0 gives 0 instead of a division by zero.
        mVideoAspectRatio = mVideoHeight == 0 ? 0 : (float) mVideoWidth / mVideoHeight;
        // The layout is reapplied only when both dimensions are known, using the last chosen
        // layout and override ratio.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            setVideoLayout(mVideoLayout, mAspectRatio);
        }
    }
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    /**
     * Maps the layout constants 0..4 to their names for logging; anything else gives "UNKNOW".
     */
    public String getLayoutName(int layout) {
        String s;
        switch (layout) {
            case 0:
                s = "VIDEO_LAYOUT_ORIGIN";
                break;
            case 1:
                s = "VIDEO_LAYOUT_SCALE";
                break;
            case 2:
                s = "VIDEO_LAYOUT_STRETCH";
                break;
            case 3:
                s = "VIDEO_LAYOUT_ZOOM";
                break;
            case 4:
                s = "VIDEO_LAYOUT_CROP";
                break;
            default:
                s = "UNKNOW";
                break;
        }
        return s;
    }
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;
    public static final int VIDEO_LAYOUT_CROP = 4;
    /**
     * Sizes are computed from the full display metrics, not from the parent's size. The layout and
     * override are stored even when the method returns early, so the next size change reapplies
     * them.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        DisplayMetrics disp = getContext().getResources().getDisplayMetrics();
        int sw = disp.widthPixels;
        int sh = disp.heightPixels;

        float window_ratio = (float) sw / sh;
        float video_ratio = aspectRatio <= 0.01f ? mVideoAspectRatio : aspectRatio;

        mSurfaceHeight = mVideoHeight;
        mSurfaceWidth = mVideoWidth;
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
        // Without a known ratio or a CenterLayout parent nothing is resized.
        if (video_ratio <= 0 || !(getLayoutParams() instanceof CenterLayout.LayoutParams)) {
            return;
        }
        CenterLayout.LayoutParams lp = (CenterLayout.LayoutParams) getLayoutParams();

        boolean scaleMode = false;
        if (scaleMode) {
            float scaleX = sw / mVideoWidth;
            float scaleY = sh / mVideoHeight;
            lp.width = sw;
            lp.height = sh;
        } else {
            // ORIGIN keeps the native size only when the video is smaller than the display in both
            // directions. A larger video falls through to the final branch, which fits it like
            // SCALE.
            if (layout == VIDEO_LAYOUT_ORIGIN && mSurfaceWidth < sw && mSurfaceHeight < sh) {
                lp.width = (int) (mSurfaceHeight * video_ratio);
                lp.height = mSurfaceHeight;
            } else if (layout == VIDEO_LAYOUT_ZOOM) {
                // ZOOM fills the display and overflows one side. Example: a 1920x1080 display
                // (ratio 1.777) with 4:3 video (1.333) gives 1920x1440.
                lp.width = window_ratio > video_ratio ? sw : (int) (sh * video_ratio);
                lp.height = window_ratio < video_ratio ? sh : (int) (sw / video_ratio);
            } else if (layout == VIDEO_LAYOUT_CROP) {
                // The factor is the display width over the video width, so a 1920-wide display
                // with 1280-wide video gives 1.5 and a 1920x1080 view.
                float scaleX = (float) sw / mVideoWidth;
                lp.width = (int) (mVideoWidth * scaleX);
                lp.height = (int) (mVideoHeight * scaleX);
            } else {
                boolean full = layout == VIDEO_LAYOUT_STRETCH;
                // SCALE fits the whole video: the same 4:3 example gives 1440x1080. STRETCH
                // ignores the ratio and gives 1920x1080.
                lp.width = (full || window_ratio < video_ratio) ? sw : (int) (sh * video_ratio);
                lp.height = (full || window_ratio > video_ratio) ? sh : (int) (sw / video_ratio);
            }

            Log.i(TAG, "layout=" + getLayoutName(layout) + ", vw=" + lp.width + ", vh=" + lp.height + ", ww=" + sw + ", wh=" + sh);

            setLayoutParams(lp);
        }

    }
    /**
     * True only while a player exists and is buffering or ready; idle and ended count as not
     * playing.
     */
    private boolean isInPlaybackState() {
        boolean isPlayedState = false;
        if (player != null) {
            int state = player.getPlaybackState();
            isPlayedState = state != ExoPlayer.STATE_ENDED && state != ExoPlayer.STATE_IDLE;
        }
        return isPlayedState;
    }

    public void seekPrepare(){

        int _seekTo = mSeekWhenPrepared;
        // A saved error position takes precedence over mSeekWhenPrepared and is set to 0 once
        // read, so the resume after an error happens once. It is cast from long to int
        // milliseconds.
        if (playerSetting.lastErrorPosition > 0) {
            _seekTo = (int) playerSetting.lastErrorPosition;
            playerSetting.lastErrorPosition = 0;
        }
        if (_seekTo != 0) {
            seekTo(_seekTo);
        }

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Hiding the shutter view reveals the video surface once the first size is known. Rotation
        // and pixel aspect ratio are not used.
        View shutterView = simplePlayer.findViewById(R.id.shutter);
        shutterView.setVisibility(View.GONE);
        UpdateVideoSize(width, height);

        mVideoSizeIsSet = true;

        if(mVideoSizeIsSet){
            seekPrepare();
        }

        // onAVVVideoSizeChanged repeats the size update and seekPrepare. If the player was
        // buffering or ready, the first seek already set mSeekWhenPrepared to 0, so the second
        // call issues no seek; if it was not, seekTo only stores the target again.
        onAVVVideoSizeChanged(width, height);
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.d(TAG, "onRenderedFirstFrame");
    }

    @Override
    public void onVideoTracksDisabled() {
        Log.d(TAG, "onVideoTracksDisabled");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int width = this.getWidth();
        int height = this.getHeight();
    }

    public void enableWakeLock()
    {
        try {
            // Keeps the screen on through the host activity's window. If the context is not an
            // Activity, the cast exception is caught and printed; the flag stays set until
            // disableWakeLock clears it.
            Activity activity = (Activity) this.getContext();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void disableWakeLock()
    {
        try {
            Activity activity = (Activity) this.getContext();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    @TargetApi(19)
    private float getUserCaptionFontScaleV19() {
        // Reads the font scale from the system captioning settings, available from API 19.
        CaptioningManager captioningManager =
                (CaptioningManager) this.getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        // Converts the user's system caption style into ExoPlayer's CaptionStyleCompat; requires
        // API 19.
        CaptioningManager captioningManager =
                (CaptioningManager) this.getContext().getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager.getUserStyle());
    }

    private void configureSubtitleView(boolean expand) {
        CaptionStyleCompat captionStyle;
        float fontScale;
        // true gives fixed white text with a black outline on a transparent background and window
        // at 1.25 scale. false uses the system caption settings on API 19 and above, or the
        // defaults at scale 1.0 on older APIs.
        if (expand) {
            captionStyle = new CaptionStyleCompat(Color.WHITE, 0x00000000, 0x00000000,
                    CaptionStyleCompat.EDGE_TYPE_OUTLINE, Color.BLACK, null);
            fontScale = 1.25f;
        } else {
            if (Util.SDK_INT >= 19) {
                captionStyle = getUserCaptionStyleV19();
                fontScale = getUserCaptionFontScaleV19();
            } else {
                captionStyle = CaptionStyleCompat.DEFAULT;
                fontScale = 1.0f;
            }
        }
        SubtitleView subtitleView =
                (SubtitleView) simplePlayer.findViewById(R.id.subtitles);
        subtitleView.setStyle(captionStyle);
        // The text size is the default fraction of the view height multiplied by the scale, so
        // 1.25 makes captions a quarter larger.
        subtitleView.setFractionalTextSize(SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * fontScale);
    }
}
