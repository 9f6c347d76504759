// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.ui;

import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** Writes nothing: the stand-in has no decoder counters to show. */
public final class DebugTextViewHelper {
    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
    }

    public void start() {
    }

    public void stop() {
    }
}
