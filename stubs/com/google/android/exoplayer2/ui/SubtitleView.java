// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

/** An empty view: no subtitles are decoded, so none are drawn. */
public final class SubtitleView extends View {
    public static final float DEFAULT_TEXT_SIZE_FRACTION = 0.0533f;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(CaptionStyleCompat style) {
    }

    public void setFractionalTextSize(float fractionOfHeight) {
    }
}
