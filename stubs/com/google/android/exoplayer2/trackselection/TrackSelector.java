// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.trackselection;

/** The stand-in has no renderers, so there are never selections and listeners are never called. */
public abstract class TrackSelector<T> {
    public interface EventListener<T> {
        void onTrackSelectionsChanged(TrackSelections<? extends T> trackSelections);
    }

    public void addListener(EventListener<? super T> listener) {
    }

    /** Always null: no tracks are selected. */
    public TrackSelections<T> getCurrentSelections() {
        return null;
    }
}
