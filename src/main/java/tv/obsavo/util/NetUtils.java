/*
 * Builds HTTP request pieces: a user agent string, token and certificate headers on a URLHandle,
 * query strings carrying a seed and server time, URL-encoded parameter lists, and delimiter-joined
 * tokens. It also maps a DRM name to a streaming protocol. Header and URL building read shared
 * state from UserSetting and TimeUtils. Until TimeUtils.updateServerTime has run, makeUrl sends
 * request_time=0.
 */
package tv.obsavo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import tv.obsavo.api.URLHandle;
import tv.obsavo.framework.TVSString;
import tv.obsavo.tvsstreaming.exoplayer.TVSSignature;
import tv.obsavo.tvsstreaming.setting.UserSetting;

public class NetUtils {

    /**
     * Produces "packageName/versionName". It returns "Anywhere/unknown" when the context is null
     * or the package lookup fails.
     */
    public static String getUserAgentAppPart(Context context) {
        String app_str = "Anywhere/unknown";
        if(context != null) {
            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
                app_str = packageInfo.packageName + "/" + packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return app_str;
    }

    public static String createUserAgent(Context context, String agent) {
        return getUserAgentAppPart(context) + " " + agent + " " + TVSString.URI_ARM_STRING;
    }

    /**
     * The system agent is wrapped with the app part and URI_ARM_STRING only when it equals
     * UserSetting.userAgent, ignoring case. Any other value is returned unchanged.
     */
    public static String getUserAgent(Context context) {
        String androidName = System.getProperty("http.agent");
        if (androidName.equalsIgnoreCase(UserSetting.userAgent)) {
            androidName = createUserAgent(context, androidName);
        }

        return androidName;
    }

    /**
     * Passes a null context, so the app part of any built agent is always the fallback text. The
     * certificate header is added only when both userId and anywhereToken are non-empty. Otherwise
     * only User-Agent and the token, possibly empty, are set.
     */
    public static void updateTVSHandleHeader(URLHandle handle) {
        if (handle != null) {
            if (!UserSetting.userId.isEmpty() && !UserSetting.anywhereToken.isEmpty()) {
                handle.SetHeader("User-Agent", NetUtils.getUserAgent(null)
                        , "X-TVS-Token", UserSetting.anywhereToken
                        , "LD_X_LIBRARY_PARAM", TVSSignature.genTvsCertificateHeader());
            } else {
                handle.SetHeader("User-Agent", NetUtils.getUserAgent(null)
                        , "X-TVS-Token", UserSetting.anywhereToken);
            }
        }
    }

    /**
     * Installs, as the default for later HttpsURLConnection instances, a TLS socket factory built
     * with the platform's default key and trust managers. Failures are only printed.
     */
    public static void trustEveryone() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(
                    context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: makeUrl("base", "a=1") gives "base?seed=android&request_time=<server seconds>&a=1",
     * and an empty text drops the trailing "&".
     */
    public static String makeUrl(String urlbase, String text) {
        String seed = "seed=android";
        seed += "&request_time=" + TimeUtils.nowOnServerSecond();
        if (text.length() > 0) {
            return urlbase + "?" + seed + "&" + text;
        }
        return urlbase + "?" + seed;
    }

    /**
     * Takes alternating names and values. Each value is trimmed and URL-encoded, and names are
     * used as given. Example: ("a", " x y ", "b", "1") gives "a=x+y&b=1"; an encoding failure
     * skips that pair's text but keeps the separator.
     */
    public static String makeParam(String... args) {
        String getall = "";

        for (int i = 0; i < args.length; i += 2) {
            try {
                getall += args[i] + "=" + URLEncoder.encode(args[i + 1].trim(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (i + 2 < args.length) {
                getall += "&";
            }
        }

        return getall;
    }

    /**
     * Joins the args with d between them: (",", "a", "b", "c") gives "a,b,c", and no args gives
     * "".
     */
    public static String makeToken(String d, String... args) {
        String res = "";
        if (args.length > 0) {
            res = args[0];
        }

        for (int i = 1; i < args.length; ++i) {
            res += d;
            res += args[i];
        }
        return res;
    }

    /**
     * String.split treats d as a regular expression and drops trailing empty strings, so a
     * delimiter such as "." or "|" must be escaped to split literally.
     */
    public static String[] getToken(String d, String res) {
        return res.split(d);
    }

    /**
     * Only "wv_fps", in any letter case, selects "dash"; every other value gives "hls".
     */
    public static String getStreamingProtocol(String drm){
        String protocol = "hls";
        if(drm.equalsIgnoreCase("wv_fps")){
            protocol = "dash";
        }
        return  protocol;
    }
}
