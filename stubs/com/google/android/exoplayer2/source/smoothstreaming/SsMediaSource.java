// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** Reads the start of the manifest but does not parse it, so its duration is unknown. */
public final class SsMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultSsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
    }

    @Override
    public long open() throws IOException {
        MediaSource.readHead(manifestUri, manifestDataSourceFactory);
        return C.TIME_UNSET;
    }
}
