// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2;

/** One window: the prepared source, seekable when its duration is known. */
public final class Timeline {
    private final boolean seekable;

    Timeline(boolean seekable) {
        this.seekable = seekable;
    }

    public Window getWindow(int windowIndex, Window window) {
        window.isSeekable = seekable;
        return window;
    }

    public static final class Window {
        public boolean isSeekable;
    }
}
