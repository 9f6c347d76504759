package tv.anywhere.util;

import android.content.Context;

import tv.anywhere.data.ShareData;
import tv.anywhere.data.UserInfo;
import tv.anywhere.data.UserSetting;
import tv.anywhere.net.URLHandle;
import tv.obsavo.tvsstreaming.exoplayer.TVSSignature;

/**
 * The app's side of tv.obsavo.util.NetUtils, for its own tv.anywhere.net.URLHandle.
 */
public class NetUtils {

    public static String getUserAgent(Context context) {
        return tv.obsavo.util.NetUtils.getUserAgent(context);
    }

    /**
     * Adds the headers of tv.obsavo.util.NetUtils.updateTVSHandleHeader, taken from the app's
     * signed-in user: User-Agent, X-TVS-Token (always, maybe empty) and, when both the user id and
     * the token are set, LD_X_LIBRARY_PARAM. The token is UserSetting.getAnywhereToken(), which
     * gives AppSetting.custom_token when set; the user id is the signed-in UserInfo's ("" before
     * sign-in). The streaming library's UserSetting.userId/anywhereToken are set to the same pair
     * first, as PlayerActivity's PlayerBuilder.setUser does, since its certificate header reads
     * them.
     */
    public static void updateTVSHandleHeader(URLHandle handle) {
        if (handle == null) return;

        UserSetting setting = ShareData.getSetting();
        UserInfo user = ShareData.getUserInfo();
        String token = setting != null ? setting.getAnywhereToken() : "";
        String userId = user != null ? user.getUserId() : "";
        if (token == null) token = "";
        if (userId == null) userId = "";

        tv.obsavo.tvsstreaming.setting.UserSetting.userId = userId;
        tv.obsavo.tvsstreaming.setting.UserSetting.anywhereToken = token;

        if (!userId.isEmpty() && !token.isEmpty()) {
            handle.SetHeader("User-Agent", getUserAgent(null)
                    , "X-TVS-Token", token
                    , "LD_X_LIBRARY_PARAM", TVSSignature.genTvsCertificateHeader());
        } else {
            handle.SetHeader("User-Agent", getUserAgent(null)
                    , "X-TVS-Token", token);
        }
    }
}
