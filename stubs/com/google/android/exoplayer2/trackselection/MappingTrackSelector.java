// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/** The stand-in has no renderers, so every renderer index is out of range. */
public abstract class MappingTrackSelector extends TrackSelector<MappingTrackSelector.MappedTrackInfo> {
    public static final class MappedTrackInfo {
        public TrackGroupArray getTrackGroups(int rendererIndex) {
            throw new IndexOutOfBoundsException("No renderer " + rendererIndex);
        }
    }

    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        throw new IndexOutOfBoundsException("No renderer " + rendererIndex);
    }

    public void clearSelectionOverrides(int rendererIndex) {
        throw new IndexOutOfBoundsException("No renderer " + rendererIndex);
    }
}
