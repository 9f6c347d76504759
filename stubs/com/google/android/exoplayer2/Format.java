// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2;

/** Nothing is decoded, so a format carries nothing. */
public final class Format {
    public static final int NO_VALUE = -1;

    private Format() {
    }

    public static Format createTextSampleFormat(String id, String sampleMimeType, String codecs,
            int bitrate, int selectionFlags, String language, Object drmInitData) {
        return new Format();
    }
}
