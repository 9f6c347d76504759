// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public interface MediaSource {
    /** At most this many of a source's first bytes are read. */
    int HEAD_LENGTH = 64 * 1024;

    /**
     * Opens the source and reads its first bytes; blocks, so the player calls it on a background
     * thread. Returns the duration in ms, or C.TIME_UNSET when unknown (or live).
     */
    long open() throws IOException;

    /** Reads up to HEAD_LENGTH first bytes of uri through the factory; no bytes at all throw. */
    static byte[] readHead(Uri uri, DataSource.Factory dataSourceFactory) throws IOException {
        try (DataSourceInputStream input =
                new DataSourceInputStream(dataSourceFactory.createDataSource(), new DataSpec(uri))) {
            byte[] head = new byte[HEAD_LENGTH];
            int length = 0;
            int count;
            while (length < head.length && (count = input.read(head, length, head.length - length)) != -1) {
                length += count;
            }
            if (length == 0) {
                throw new EOFException("No data at " + uri);
            }
            return Arrays.copyOf(head, length);
        }
    }
}
