/*
 * Static helpers that read device facts, either through the context held by ShareData or through
 * system resources: screen size and density, model and name, connection type, IP address, carrier,
 * and fixed app identity strings. The form-factor checks build on each other. getDeviceName feeds
 * the model matchers, and those matchers decide whether isTablet and isSmallTablet judge by the
 * diagonal from getScreenDimension or by the configured screen layout. isPhone and getDeviceModel
 * then follow from isTablet. The network, address, carrier and pixel helpers catch failures and
 * return a default (false, empty string, 1 or "unknow") instead of throwing.
 */
package tv.obsavo.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import tv.obsavo.data.ShareData;

public class DeviceUtils {
    public static String device_os = "android";
    public static String app_name = "trueid";
    /**
     * Created once when the class is initialised, so getUUID returns the same value for the life
     * of the process and a different one after a restart.
     */
    private static final UUID uuid = UUID.randomUUID();

    /**
     * Converts density-independent pixels to pixels using the app's display density. The added 0.5
     * makes a later truncation to int round to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0.
     * Any failure, such as no context yet in ShareData, returns 1.
     */
    public static float getPixel(float dps) {
        try {
            final float scale = ShareData.getContext().getResources().getDisplayMetrics().density;
            return (dps * scale + 0.5f);
        }catch (Throwable t){
            t.printStackTrace();
        }
        return 1.f;
    }

    /**
     * Reads system Resources metrics, so it needs no context; the Context overloads below ask the
     * window service's default display instead.
     */
    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * Returns densityDpi rather than the physical xdpi/ydpi that getScreenDimension also uses.
     */
    public static int getDisplayDPI(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.densityDpi;
    }

    /**
     * True when the density bucket is above 160 dpi, the medium-density baseline; uses the
     * ShareData context.
     */
    public static boolean isRetinaDisplay(){
        return getDisplayDPI(ShareData.getContext())>160;
    }

    public static UUID getUUID() {
        return uuid;
    }

    /**
     * The prefix comes from isPhone, which is the negation of isTablet, so a failed layout lookup
     * inside isTablet reports a phone.
     */
    public static String getDeviceModel() {
        if (isPhone())
            return "android_phone,"+Build.MODEL;
        return "android_tablet,"+Build.MODEL;
    }

    /**
     * The startsWith check is case-sensitive and runs before upper-casing, so the manufacturer is
     * not doubled. Example: manufacturer "Acme" with model "Acme X1" gives "ACME X1", and with
     * model "X1" also gives "ACME X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model.toUpperCase();
        } else {
            return manufacturer.toUpperCase() + " " + model.toUpperCase();
        }
    }

    /**
     * Falls back to "my " plus getDeviceName when there is no adapter, the adapter has no name, or
     * reading it throws.
     */
    public static String getBluetoothName() {
        String deviceName = null;

        try {
            BluetoothAdapter myDevice = BluetoothAdapter.getDefaultAdapter();
            if (null != myDevice) {
                deviceName = myDevice.getName();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = "my " + getDeviceName();
        }

        return deviceName;
    }

    public static boolean isSamsung() {
        return getDeviceName().contains("SAMSUNG");
    }

    /**
     * Because && binds tighter than ||, this is four alternatives: either joined spelling, both
     * words anywhere in the name, or both of the last two words anywhere. Every test runs against
     * the upper-cased getDeviceName.
     */
    public static boolean isTrueBeyond() {
        String model = getDeviceName();
        return model.contains("TRUE BEYOND")
            || model.contains("TRUEBEYOND")
            || model.contains("TRUE") && model.contains("BEYOND")
            || model.contains("GO") && model.contains("LIVE");
    }

    /**
     * Needs the manufacturer word plus at least one of the four model codes as substrings of the
     * upper-cased name.
     */
    public static boolean isSamsungMega() {
        String model = getDeviceName();
        return model.contains("SAMSUNG") && (
                model.contains("GT-I9150")
                || model.contains("GT-I9152")
                || model.contains("GT-I9200")
                || model.contains("GT-I9205")
                );
    }

    public static boolean isTablet() {
        // TrueBeyond devices are judged by screen layout, all others by screen size
        boolean isLargeOrXLarge = false;

        boolean isGreaterDim = false;
        boolean isLayoutLarge = false;
        boolean isLayoutXLarge = false;

        // isGreaterDim true means "judge by the diagonal"; only devices matched by isTrueBeyond go
        // to the layout branch.
        if(!DeviceUtils.isTrueBeyond()) {
            isGreaterDim = true;
        }

        if(isGreaterDim) {
            float dim = DeviceUtils.getScreenDimension();
            // A 6.75-inch diagonal is the cutoff: a 7-inch screen counts as a tablet and a
            // 6.5-inch one does not.
            isLargeOrXLarge = dim >= 6.75f;
        } else {
            // If the configuration lookup throws, the result stays false and the device is treated
            // as a phone.
            try {
                isLayoutXLarge = (ShareData.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
                isLayoutLarge = (ShareData.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
                isLargeOrXLarge = isLayoutLarge || isLayoutXLarge;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isLargeOrXLarge;
    }

    /**
     * Estimates the diagonal in inches two ways and keeps the physical-dpi estimate unless it
     * disagrees badly with the density-bucket estimate. This method does not catch exceptions, so
     * a failing context lookup reaches the caller.
     */
    public static float getScreenDimension() {
        WindowManager wm = (WindowManager) ShareData.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Dividing the int pixel count by the float xdpi promotes to float, so there is no integer
        // truncation here.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);
        double screenInches = Math.sqrt(x+y);

        x = Math.pow((double) dm.widthPixels/dm.densityDpi,2);
        y = Math.pow((double) dm.heightPixels/dm.densityDpi,2);
        double screenInches2 = Math.sqrt(x+y);

        // Example: 1080x1920 with xdpi = ydpi = 400 gives 5.51 inches, and densityDpi 480 gives
        // 4.59; the ratio is 1.2, so 5.51 is kept. If xdpi and ydpi were reported as 160, the
        // first estimate becomes 13.77, the ratio is 3.0, and 4.59 is used instead.
        double diff = screenInches / screenInches2;

        if(Math.abs(diff-1) > 0.4) { // if wrong value
            screenInches = screenInches2;
        }

        return (float) screenInches;
    }

    public static boolean isSmallTablet() {
        // TrueBeyond and Samsung Mega devices are judged by screen layout, all others by screen size
        boolean isLargeOrXLarge = false;

        boolean isGreaterDim = false;
        boolean isLayoutLarge = false;

        if(!DeviceUtils.isTrueBeyond() && !DeviceUtils.isSamsungMega()) {
            isGreaterDim = true;
        }

        if(isGreaterDim) {
            float dim = DeviceUtils.getScreenDimension();
            // This is only an upper bound: any diagonal below 8.1 inches, a phone's included,
            // gives true.
            isLargeOrXLarge = dim < 8.1f;

        } else {
            // Every layout size except xlarge or undefined gives true. Unlike isTablet, this
            // branch has no try, so exceptions here reach the caller.
            isLayoutLarge = (ShareData.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
            boolean isLayoutNormal = (ShareData.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL;
            boolean isLayoutSmall = (ShareData.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
            isLargeOrXLarge = isLayoutLarge || isLayoutNormal || isLayoutSmall;
        }

        return isLargeOrXLarge;
    }

    /**
     * Any device not judged a tablet, including one whose layout lookup failed, counts as a phone.
     */
    public static boolean isPhone() {
        return !isTablet();
    }

    /**
     * True while an Ethernet network is connected or connecting. Any exception, such as from a
     * null NetworkInfo, leaves false.
     */
    public static boolean isEthernet(){
        boolean conneted = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) ShareData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo information = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            conneted = information.isConnectedOrConnecting();
        }catch (Exception e){
            e.printStackTrace();
        }
        return conneted;
    }

    /**
     * Same pattern as isEthernet for Wi-Fi; getUserBitrate in PlayerSetting relies on both
     * returning false when there is no such connection.
     */
    public static boolean isWifi(){
        boolean wifi = false;
        try{
            ConnectivityManager cm = (ConnectivityManager) ShareData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            wifi = wifiInfo.isConnectedOrConnecting();
        }catch (Exception e){
            e.printStackTrace();
        }
        return wifi;
    }

    /**
     * Same pattern for the mobile network type; any exception leaves false.
     */
    public static boolean is3G() {
        boolean mobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ShareData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            mobile = mobileInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobile;
    }

    /**
     * Walks every interface and address in enumeration order and skips loopback addresses. An
     * address counts as IPv4 when its text has no ':'. It returns the first address of the
     * requested family, and "" when none match or the enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        String addr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress sAddr : addrs) {
                    if (!sAddr.isLoopbackAddress()) {
                        addr = sAddr.getHostAddress();
                        boolean isIPv4 = addr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return addr;
                        } else {
                            if (!isIPv4) {
                                int delim = addr.indexOf('%'); // drop ip6 zone suffix
                                // For IPv6, any text from '%' onward is removed and the rest is
                                // upper-cased.
                                return delim < 0 ? addr.toUpperCase() : addr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            // no address available
        }
        return "";
    }

    /**
     * Wi-Fi is checked first, so when both networks are up the result is "wifi". Only the mobile
     * info is null-guarded; a failure reading Wi-Fi info is caught and gives "unknow".
     */
    public static String getNetworkName(){
        try {
            ConnectivityManager cm = (ConnectivityManager) ShareData.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean wifi = wifiInfo.isConnectedOrConnecting();
            boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
            if(wifi)
                return "wifi";
            if(mobile)
                return "3g";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "unknow";
    }

    /**
     * Returns the SIM operator name, or "" if the telephony service call throws.
     */
    public static String getCarrier(){
        String carriername  = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)  ShareData.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            carriername = telephonyManager.getSimOperatorName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return carriername;

    }

    /**
     * Ignores the context and always returns the same fixed string.
     */
    public static String getSignature(Context context) {
        return "zGuYJ/xwJ3oeSRlVminCwGTtSMY=";
    }

    /**
     * Joins the three array entries with dots. The value is fixed in code, not read from the
     * installed package.
     */
    public static String GetApplicationVersionInternal() {
        int[] v = {
                2
                , 4
                , 14

        };
        return String.format("%d.%d.%d", v[0], v[1], v[2]);
    }

    /**
     * Ignores the context and returns the same value as GetApplicationVersionInternal.
     */
    public static String GetApplicationVersionApk(Context context) {
        return GetApplicationVersionInternal();
    }
}
