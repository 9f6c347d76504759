// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;

/**
 * Reads the start of the playlist; of a master playlist, the media playlist of its first variant,
 * whose URI is relative to the master's. A media playlist ending in #EXT-X-ENDLIST gives the sum of
 * its #EXTINF durations; a live playlist gives an unknown duration. No segment is loaded.
 */
public final class HlsMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public long open() throws IOException {
        String playlist = read(manifestUri);
        int variant = playlist.indexOf("#EXT-X-STREAM-INF");
        if (variant >= 0) {
            String uri = playlist.substring(variant).split("\\r?\\n")[1].trim();
            playlist = read(Uri.parse(URI.create(manifestUri.toString()).resolve(uri).toString()));
        }
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return C.TIME_UNSET;
        }
        double seconds = 0;
        for (String line : playlist.split("\\r?\\n")) {
            if (line.startsWith("#EXTINF:")) {
                int end = line.indexOf(',');
                seconds += Double.parseDouble(line.substring(8, end < 0 ? line.length() : end).trim());
            }
        }
        return (long) (seconds * 1000);
    }

    private String read(Uri uri) throws IOException {
        return new String(MediaSource.readHead(uri, dataSourceFactory), Charset.forName("UTF-8"));
    }
}
