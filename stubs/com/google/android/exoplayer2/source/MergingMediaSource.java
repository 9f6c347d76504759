// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Opens every source; the first one gives the duration. */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public long open() throws IOException {
        long duration = mediaSources[0].open();
        for (int i = 1; i < mediaSources.length; i++) {
            mediaSources[i].open();
        }
        return duration;
    }
}
