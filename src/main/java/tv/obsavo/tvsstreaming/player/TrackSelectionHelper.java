package tv.obsavo.tvsstreaming.player;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

/**
 * Exo2VideoView builds one per player but never opens its track-selection dialog, so only the
 * constructor remains.
 */
public class TrackSelectionHelper {

    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
