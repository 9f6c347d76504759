/*
 * Static helpers for request signing. genTVSSignature joins its parameters with a vertical bar
 * through NetUtils.makeToken and returns an HMAC-SHA1 of that text under the given secret.
 * genTvsCertificateHeader collects user and device details into JSON, signs seven of them in a
 * fixed order with UserSetting.appKey, adds the lowercased signature under s and Base64-encodes
 * the whole object. genGTMHashKey and GTMHashKey convert between a string and a JSON array of its
 * characters' positions in a 65-character alphabet.
 */
package tv.obsavo.tvsstreaming.exoplayer;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.obsavo.data.ShareData;
import tv.obsavo.tvsstreaming.setting.UserSetting;
import tv.obsavo.util.CryptoUtils;
import tv.obsavo.util.DeviceUtils;
import tv.obsavo.util.NetUtils;
import tv.obsavo.util.RootUtils;
import tv.obsavo.util.TimeUtils;

public class TVSSignature
{
    private static long SIG_KEY = 0L;
    private static String hashKey4TrueId = "[]";
    private static String hashKey4TVA = "[]";

    public static String keyTrueId()
    {
        return hashKey4TrueId;
    }

    private static String warpTimeStamp(long timeStamp)
    {
        timeStamp = timeStamp ^ SIG_KEY;
        // randtail is one digit from 0 to 9 appended after the masked timestamp; a masked value of
        // 1700 with tail 4 formats as 17004.
        int randtail = (int) (Math.random() * Integer.MAX_VALUE) % 10;
        return String.format("%d%d", timeStamp, randtail);
    }

    public static String genTVSSignature(String secretKey, String... params)
    {
        String token = NetUtils.makeToken("|", params);
        return CryptoUtils.hmacSha1(secretKey, token);
    }

    public static String genTvsCertificateHeader()
    {
        // Whole seconds on the server-adjusted clock, stored below and also signed.
        long timestamp = TimeUtils.nowOnServerSecond();
        // Stays empty if any step throws, so callers get an empty string instead of an exception.
        String header = "";
        try
        {
            JSONObject headerJSON = new JSONObject();
            headerJSON.put("user_id", UserSetting.userId);
            headerJSON.put("certificate", DeviceUtils.getSignature(ShareData.getContext()));
            headerJSON.put("version_apk", DeviceUtils.GetApplicationVersionApk(ShareData.getContext()));
            headerJSON.put("version_internal", DeviceUtils.GetApplicationVersionInternal());
            headerJSON.put("root", RootUtils.isDeviceRooted() ? 1 : 0);
            headerJSON.put("device_name", DeviceUtils.getDeviceName());
            headerJSON.put("timestamp", timestamp);

            // The argument order defines the signed string, so reordering changes the signature;
            // getString turns numeric fields into text, for example root 1 becomes "1".
            String token = TVSSignature.genTVSSignature(
                    UserSetting.appKey,
                    headerJSON.getString("user_id"),
                    headerJSON.getString("certificate"),
                    headerJSON.getString("version_apk"),
                    headerJSON.getString("version_internal"),
                    headerJSON.getString("root"),
                    headerJSON.getString("device_name"),
                    headerJSON.getString("timestamp")
            ).toLowerCase();

            headerJSON.put("s", token);
            header = CryptoUtils.b64Encode(headerJSON.toString());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return header;
    }

    private static String GTMHashKey(String keyCode)
    {
        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789./-".toCharArray();
        String hashKey = "";
        try
        {
            JSONArray jsonArray = new JSONArray(keyCode);
            // Each entry indexes the alphabet, so [0,26,52] yields "Aa0"; an entry outside 0 to 64
            // throws, and the catch returns the characters built so far.
            for (int i = 0; i < jsonArray.length(); i++)
                hashKey += alphabet[jsonArray.getInt(i)];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return hashKey;
    }

    public static String genGTMHashKey(String internalHashKey)
    {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789./-";
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < internalHashKey.length(); i++) {
            char findKey = internalHashKey.charAt(i);
            // Each character becomes its alphabet position, so "Aa0" gives [0,26,52]; a character
            // outside the alphabet is stored as -1.
            jsonArray.put(alphabet.indexOf(findKey));
        }
        return jsonArray.toString();
    }
}
