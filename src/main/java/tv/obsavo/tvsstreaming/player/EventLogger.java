package tv.obsavo.tvsstreaming.player;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelections;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import tv.obsavo.util.Log;

/**
 * Logs the player's events, each tagged with the video view's current position. Exo2VideoView
 * registers it with the player, the track selector, the media sources and the DRM session
 * manager.
 */
public class EventLogger implements ExoPlayer.EventListener, TrackSelector.EventListener<MappingTrackSelector.MappedTrackInfo>,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output,
        AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener, StreamingDrmSessionManager.EventListener {

    private static final String TAG = "EventLogger";

    private final Exo2VideoView videoView;

    public EventLogger(Exo2VideoView videoView) {
        this.videoView = videoView;
    }

    // ExoPlayer.EventListener

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, prefix() + "loading=" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, prefix() + "state playWhenReady=" + playWhenReady + ", playbackState=" + playbackState);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, prefix() + "timelineChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, prefix() + "playerFailed", e);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, prefix() + "positionDiscontinuity");
    }

    // TrackSelector.EventListener

    @Override
    public void onTrackSelectionsChanged(TrackSelections<? extends MappingTrackSelector.MappedTrackInfo> trackSelections) {
        Log.d(TAG, prefix() + "tracksChanged length=" + trackSelections.length);
    }

    private String prefix() {
        return "[" + videoView.getCurrentPosition() + "] ";
    }
}
