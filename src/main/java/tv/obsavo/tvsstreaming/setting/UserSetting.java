/*
 * Process-wide identity values, empty until set; NetUtils reads userId, anywhereToken and
 * userAgent for headers.
 */
package tv.obsavo.tvsstreaming.setting;

public class UserSetting {
    static public String anywhereToken = "";
    public static String userId = "";
    public static String userAgent = "";
    public static String libraryItemId = "";
    public static String appId = "";
    public static String appKey = "";
}
