// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {
    public static final int REASON_UNSUPPORTED_SCHEME = 1;

    public final int reason;

    UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
