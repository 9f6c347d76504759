// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.extractor;

/** Nothing is extracted; the media source only reads the first bytes. */
public final class DefaultExtractorsFactory {
}
