// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.text;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.accessibility.CaptioningManager;

/** No subtitles are drawn, so a style keeps nothing. */
public final class CaptionStyleCompat {
    public static final int EDGE_TYPE_OUTLINE = 1;

    /** White text, no edge, on black. */
    public static final CaptionStyleCompat DEFAULT =
            new CaptionStyleCompat(Color.WHITE, Color.BLACK, Color.TRANSPARENT, 0, Color.WHITE, null);

    public CaptionStyleCompat(int foregroundColor, int backgroundColor, int windowColor, int edgeType,
            int edgeColor, Typeface typeface) {
    }

    public static CaptionStyleCompat createFromCaptionStyle(CaptioningManager.CaptionStyle captionStyle) {
        return new CaptionStyleCompat(captionStyle.foregroundColor, captionStyle.backgroundColor,
                captionStyle.windowColor, captionStyle.edgeType, captionStyle.edgeColor, captionStyle.getTypeface());
    }
}
