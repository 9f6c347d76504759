// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    /** The arguments configure decoding, which the stand-in does not do. */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector<?> trackSelector,
            DefaultLoadControl loadControl, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            boolean preferExtensionDecoders) {
        return new SimpleExoPlayer();
    }
}
