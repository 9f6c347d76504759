// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * A frame holding only a SubtitleView with id R.id.subtitles (the library's ids are merged into
 * tv.obsavo.R). No video is drawn and no controls are shown, so the player and the controller
 * settings are not kept.
 */
public final class SimpleExoPlayerView extends FrameLayout {
    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SubtitleView subtitles = new SubtitleView(context);
        subtitles.setId(tv.obsavo.R.id.subtitles);
        addView(subtitles, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setPlayer(SimpleExoPlayer player) {
    }

    public void setUseController(boolean useController) {
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    }
}
