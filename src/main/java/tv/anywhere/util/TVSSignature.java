package tv.anywhere.util;

import android.net.Uri;

import tv.obsavo.tvsstreaming.setting.UserSetting;

/**
 * The app's side of tv.obsavo.tvsstreaming.exoplayer.TVSSignature.
 */
public class TVSSignature {

    /** The XOR key of the streaming library's warpTimeStamp (its private SIG_KEY). */
    private static final long SIG_KEY = 0L;

    /** HMAC-SHA1 (hex) of the params joined with "|". */
    public static String genTVSSignature(String key, String... params) {
        return tv.obsavo.tvsstreaming.exoplayer.TVSSignature.genTVSSignature(key, params);
    }

    /**
     * Inverse of the library's warpTimeStamp: drops the random last digit and XORs with SIG_KEY,
     * e.g. "17000000005" gives 1700000000. Text that is not such a number throws.
     */
    public static long unwarpTimeStamp(String warped) {
        return Long.parseLong(warped.substring(0, warped.length() - 1)) ^ SIG_KEY;
    }

    /**
     * Called with the stream URL just before the player is made. The only per-stream value of the
     * streaming library's UserSetting is libraryItemId: it takes the URL's "library_item_id"
     * parameter, or "" when the URL has none, so no earlier stream's id carries over.
     */
    public static void updateSignatureData(String url) {
        String id = null;
        try {
            Uri uri = url == null ? null : Uri.parse(url);
            if (uri != null && uri.isHierarchical()) id = uri.getQueryParameter("library_item_id");
        } catch (RuntimeException ignored) {
        }
        UserSetting.libraryItemId = id == null ? "" : id;
    }
}
