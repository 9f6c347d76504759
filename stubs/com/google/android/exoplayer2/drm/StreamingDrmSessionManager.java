// Stand-in for the ExoPlayer r2.0.x class of this name (outside code that no registry serves).
// Like the rest of the stand-in it decodes and draws nothing; see SimpleExoPlayer.
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

/**
 * Nothing is decrypted, so no session is opened and the callback is never asked for a licence
 * or a provisioning response.
 */
public final class StreamingDrmSessionManager<T> implements DrmSessionManager<T> {
    /** No session is opened, so no event is ever reported. */
    public interface EventListener {
    }

    public StreamingDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
            EventListener eventListener) {
    }
}
