// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/**
 * A player without renderers. prepare() opens the media source on a background thread
 * (STATE_BUFFERING); once its first bytes arrive it is STATE_READY, or on failure listeners get
 * onPlayerError and the state returns to STATE_IDLE. While READY and playWhenReady, the position
 * follows SystemClock; a source with a known duration reaches STATE_ENDED at its end. Listeners
 * are called on the main looper, always by a post.
 */
public final class SimpleExoPlayer implements ExoPlayer {

    /** Nothing is decoded, so no video size is ever reported. */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        void onVideoTracksDisabled();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    /** Bumped by prepare, stop and release, so the result of an older prepare is dropped. */
    private int generation;
    private Timeline timeline;
    private int windowIndex;
    private long durationMs = C.TIME_UNSET;
    /** The position at clockBaseMs (SystemClock.elapsedRealtime). */
    private long positionMs;
    private long clockBaseMs;
    private final Runnable endOfSource = () -> change(playWhenReady, STATE_ENDED);
    /** Kept for getVolume; nothing is heard. */
    private float volume = 1f;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    // Nothing is decoded, so these listeners would never be called.
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setId3Output(MetadataRenderer.Output output) {
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int token = ++generation;
        if (resetPosition) {
            windowIndex = 0;
            positionMs = 0;
        }
        if (resetState) {
            timeline = null;
            durationMs = C.TIME_UNSET;
        }
        change(playWhenReady, STATE_BUFFERING);
        Thread opener = new Thread(() -> {
            try {
                long duration = mediaSource.open();
                handler.post(() -> {
                    if (token == generation) {
                        sourceOpened(duration);
                    }
                });
            } catch (Exception e) {
                handler.post(() -> {
                    if (token == generation) {
                        ExoPlaybackException error = new ExoPlaybackException(e);
                        notifyListeners(l -> l.onPlayerError(error));
                        change(playWhenReady, STATE_IDLE);
                    }
                });
            }
        }, "ExoPlayerStandIn");
        opener.setDaemon(true);
        opener.start();
    }

    private void sourceOpened(long duration) {
        durationMs = duration;
        Timeline opened = new Timeline(duration != C.TIME_UNSET);
        timeline = opened;
        notifyListeners(l -> l.onTimelineChanged(opened, null));
        change(playWhenReady, STATE_READY);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (playWhenReady != this.playWhenReady) {
            change(playWhenReady, state);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, 0);
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = clamp(positionMs);
        clockBaseMs = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) {
            change(playWhenReady, STATE_READY);
        } else {
            scheduleEnd();
        }
        notifyListeners(EventListener::onPositionDiscontinuity);
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && state == STATE_READY) {
            position += SystemClock.elapsedRealtime() - clockBaseMs;
        }
        return clamp(position);
    }

    /** Nothing is downloaded beyond the first bytes, so this is all or nothing. */
    public int getBufferedPercentage() {
        return state == STATE_READY || state == STATE_ENDED ? 100 : 0;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    /** The stand-in has no renderers, so every index is out of range. */
    public int getRendererType(int index) {
        throw new IndexOutOfBoundsException("No renderer " + index);
    }

    public void stop() {
        generation++;
        if (state != STATE_IDLE) {
            change(playWhenReady, STATE_IDLE);
        }
    }

    public void release() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        state = STATE_IDLE;
    }

    private long clamp(long position) {
        position = Math.max(0, position);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    /** Sets playWhenReady and the state, tells the listeners and schedules the end of the source. */
    private void change(boolean newPlayWhenReady, int newState) {
        positionMs = getCurrentPosition();
        clockBaseMs = SystemClock.elapsedRealtime();
        playWhenReady = newPlayWhenReady;
        state = newState;
        notifyListeners(l -> l.onPlayerStateChanged(newPlayWhenReady, newState));
        scheduleEnd();
    }

    /** Call with positionMs current. */
    private void scheduleEnd() {
        handler.removeCallbacks(endOfSource);
        if (playWhenReady && state == STATE_READY && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfSource, durationMs - positionMs);
        }
    }

    private void notifyListeners(Consumer<EventListener> event) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
