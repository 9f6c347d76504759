/*
 * Process-wide static store for the app. Initial(Application) must run first: it builds every data
 * holder, the four analytics connections, the typefaces and the device-dependent font sizes, which
 * the static getters then hand out. Launch-scheme state, view history, search results and the ban
 * configuration live in static fields that all callers share, with no locking. The image loader
 * must be configured through initialImageLoader before LoadImage is used. A ban configuration is
 * stored only after updateBanConfig accepts its signature, and isBanConfigExpire measures its age
 * in device time.
 */
package tv.anywhere.data;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.facebook.AppEventsLogger;
import com.facebook.Settings;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import tv.anywhere.framework.AnywhereImageLoadingListener;
import tv.anywhere.framework.AnywhereImageView;
import tv.obsavo.framework.JSONWrapper;
import tv.obsavo.framework.JSONWrapperArray;
import tv.anywhere.framework.Utils;
import tv.anywhere.net.AnalyticConnect;
import tv.anywhere.net.GenericHandle;
import tv.obsavo.util.CryptoUtils;
import tv.anywhere.util.TVSSignature;
import tv.obsavo.anywhere_phone.R;

public class ShareData {
    public static final String APP_TRUEID = "trueid";
    public static final String APP_UNKNOW = "unknow";
    public static final String PROJECT_ID = "YOUR_PROJECT_ID";
    public static final String IMAGE_CACHE_DIR = "image_cache";

    public static boolean clearSchedule = false;
    public static boolean verifySMC = false;
    public static boolean verifyComplete = false;
    public static boolean verifyBack = false;
    public static Bitmap captureBitmap = null;
    public static long vvErrorPosition = 0;
    public static long vvErrorTime = 0;
    public static String defaultUserAgent = "";
    public static String url_scheme = "";
    public static String url_host = "";
    public static String uid_fromAccessToken = "";
    public static String trueIdDisplayname = "";
    public static JSONObject userInfoTrueId = null;
    public static Uri launch_uri = null;
    public static String autoLoginWithTrueIdToken = "";
    public static String launchLandingPage = "";
    public static String launchFromAppId = "";
    /**
     * clearLaunchData replaces this list and launchParams with new empty instances, so a reference
     * taken before a clear still holds the old entries.
     */
    public static ArrayList<String> url_params = new ArrayList<String>();
    public static HashMap<String, String> launchParams = new HashMap<String, String>();
    public static boolean needTuneFromScheme = false;
    public static String tvShowCodeFromScheme = "";
    public static boolean tuneFromSchemeReady = false;
    public static boolean tuneFromSchemeAlready = false;
    public static String tuneFromSchemeLibraryItemId = "";
    /**
     * Entries are appended by AddViewHistory only while allowViewHistory is true, and
     * GetViewHistory with a negative index reads the newest entry.
     */
    public static ArrayList<ViewStack> viewHistory = new ArrayList<ViewStack>();
    public static AnalyticConnect anywhereAnalytic = null;
    public static AnalyticConnect adAnalytic = null;
    public static AnalyticConnect steamAnalytic = null;
    public static AnalyticConnect storeAnalytic = null;
    /**
     * Maps a search key to a list that updateSearchChannel clears and refills in place, so a list
     * obtained earlier through getSearchResult sees later updates.
     */
    public static HashMap<String, ArrayList<JSONWrapper>> searchResult = new HashMap<String, ArrayList<JSONWrapper>>();
    public static boolean allowViewHistory = true;

    /**
     * Set only by Initial. Until then getContext returns null, and the font loading and
     * package-info helpers cannot work.
     */
    private static Context gContext = null;
    private static Activity gCurrentActivity = null;
    /**
     * Holds the dialog last made by createDialog; destroyDialog dismisses only this one.
     */
    private static Dialog gDialog = null;
    private static UserInfo gUser = null;
    private static UserSetting gSetting = null;
    private static AppSetting gAppSetting = null;
    private static LocalizeResource gResource = null;
    /**
     * Initial does not set this handle, so it stays null until setGeneric is called.
     */
    private static GenericHandle genericHandle = null;
    private static ScheduleTVG gSchdule = null;
    private static LibraryData gLibraryData = null;
    private static ShelveData gShelveData = null;
    private static PackageData gPakageData = null;
    private static AccessCodeData gAccessCodeData = null;
    private static PurchaseLog gPurchaseLog = null;
    private static ChannelList.AdsData gAdData = null;
    private static JSONWrapper gJsonChannelListOTT = null;
    private static JSONWrapper gJsonChannelListFTA = null;
    private static ChannelList gChannelListWCP = null;
    private static ChannelList gChannelListFTA = null;
    private static BlackoutManager gBlackoutManager = null;
    private static WorldData gWorldData = null;
    /**
     * Holds the last ban configuration whose signature was accepted; a rejected update keeps the
     * previous value here.
     */
    private static JSONWrapper banConfigJSON = null;

    /**
     * Starts at class-load time, so while online isBanConfigExpire reports expiry 180 s after the
     * class loads even if no config was ever accepted.
     */
    private static long banConfigTimestamp = Utils.nowOnDeviceSecond();
    /**
     * updateBanConfig sets this false at the start of every non-null update, so it reflects only
     * the latest non-null update.
     */
    private static boolean banConfigSignatureValid = true;
    private static Typeface defaultRegularFont = null;
    private static Typeface trueBold = null;
    private static Typeface trueMedium = null;
    private static Typeface trueLight = null;

    public static Typeface FONT_TYPE_HEADER = null;
    public static Typeface FONT_TYPE_DETIAL = null;
    public static Typeface FONT_TYPE_SMALL = null;

    /**
     * These are the phone sizes. Initial rewrites all five and adds 2 to each on tablets, for
     * example 32 becomes 34 and 20 becomes 22.
     */
    public static int FONT_SIZE_HEADER = 32;
    public static int FONT_SIZE_HEADER1 = 28;
    public static int FONT_SIZE_DETIAL = 22;
    public static int FONT_SIZE_INFO = 20;
    public static int FONT_SIZE_SMALL = 20;

    public static long currentServerTime = 0;
    public static long timeUpdateServerTime = 0;

    /**
     * Clears the user and dialog, then replaces every holder with a new instance, so a second call
     * discards all loaded data. gContext is assigned before the fonts because createFromAsset
     * reads assets through getContext().
     */
    public static void Initial(Application app) {
        gUser = null;
        gDialog = null;
        gContext = app.getApplicationContext();
        // Utils' device helpers read the streaming SDK's context.
        tv.obsavo.data.ShareData.setCurrentContext(gContext);
        gSetting = new UserSetting();
        gAppSetting = new AppSetting();
        gResource = new LocalizeResource();
        gSchdule = new ScheduleTVG();
        gLibraryData = new LibraryData();
        gShelveData = new ShelveData();
        gPakageData = new PackageData();
        gAccessCodeData = new AccessCodeData();
        gWorldData = new WorldData(null);
        gChannelListWCP = new ChannelList();
        gChannelListFTA = new ChannelList();
        gBlackoutManager = new BlackoutManager();
        gAdData = new ChannelList.AdsData();
        gJsonChannelListOTT = new JSONWrapper();
        gJsonChannelListFTA = new JSONWrapper();
        gPurchaseLog = new PurchaseLog();

        // Each category reports under its own tracking ID through a separate connection.
        anywhereAnalytic = new AnalyticConnect("YOUR_ANALYTICS_TRACKING_ID_ANYWHERE");
        adAnalytic = new AnalyticConnect("YOUR_ANALYTICS_TRACKING_ID_AD");
        steamAnalytic = new AnalyticConnect("YOUR_ANALYTICS_TRACKING_ID_STEAM");
        storeAnalytic = new AnalyticConnect("YOUR_ANALYTICS_TRACKING_ID_STORE");
        gResource.Initial();

        Resources res = Resources.getSystem();
        DisplayMetrics dm = res.getDisplayMetrics();
        int w = dm.heightPixels;
        int h = dm.widthPixels;
        w = Math.max(w, h);
        w = w / 2;

        defaultRegularFont = Typeface.createFromAsset(getContext().getAssets(),"fonts/THSarabun_Bold.ttf");
        trueBold = Typeface.createFromAsset(getContext().getAssets(),"fonts/TrueBold.ttf");
        trueMedium = Typeface.createFromAsset(getContext().getAssets(),"fonts/TrueMedium.ttf");
        trueLight = Typeface.createFromAsset(getContext().getAssets(),"fonts/TrueLight.ttf");

        // These are assigned from the typefaces just created; before Initial runs these public
        // fields stay null.
        FONT_TYPE_HEADER = getFontBold();
        FONT_TYPE_DETIAL = getFontMedium();
        FONT_TYPE_SMALL = getFontLight();

        if (Utils.isTablet() == true) {
            FONT_SIZE_HEADER = 34;
            FONT_SIZE_HEADER1 = 30;
            FONT_SIZE_DETIAL = 24;
            FONT_SIZE_INFO = 22;
            FONT_SIZE_SMALL = 22;
        }
        else {
            FONT_SIZE_HEADER = 32;
            FONT_SIZE_HEADER1 = 28;
            FONT_SIZE_DETIAL = 22;
            FONT_SIZE_INFO = 20;
            FONT_SIZE_SMALL = 20;
        }
    }

    public static Context getContext() {
        return gContext;
    }

    public static Activity getCurrentActivity() {
        return gCurrentActivity;
    }

    public static void setCurrentActivity(Activity act) {
        gCurrentActivity = act;
    }

    public static Dialog getDialog() {
        return gDialog;
    }

    /**
     * Type 0 makes a full-screen translucent progress dialog with the loading animation, and type
     * 1 a default-themed one with the popup animation. Any other type returns null and leaves
     * gDialog unchanged. The new dialog overwrites gDialog without dismissing the previous one.
     */
    public static Dialog createDialog(int type, Context parent) {
        if (type == 0) {
            gDialog = new ProgressDialog(parent, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            gDialog.getWindow().setWindowAnimations(R.style.LoadingDialogAnimation);
        } else if (type == 1) {
            gDialog = new ProgressDialog(parent);
            gDialog.getWindow().setWindowAnimations(R.style.PopupDialogAnimation);
        } else {
            return null;
        }
        return gDialog;
    }

    public static void destroyDialog() {
        // With no dialog present this only clears the field.
        if (gDialog != null) gDialog.dismiss();
        gDialog = null;
    }

    public static UserSetting getSetting() {
        return gSetting;
    }

    public static AppSetting getAppSetting() {
        return gAppSetting;
    }

    public static LocalizeResource resource() {
        return gResource;
    }

    public static GenericHandle getGeneric() {
        return genericHandle;
    }

    public static void setGeneric(GenericHandle handle) {
        genericHandle = handle;
    }

    /**
     * Returns null after Initial until setUserInfo supplies a user.
     */
    public static UserInfo getUserInfo() {
        return gUser;
    }

    public static void setUserInfo(UserInfo info) {
        gUser = info;
    }

    public static ChannelList.AdsData getAdsData() {
        return gAdData;
    }

    public static ChannelList getChannelListWCP() {
        return gChannelListWCP;
    }

    public static ChannelList getChannelListFTA() {
        return gChannelListFTA;
    }

    public static BlackoutManager getBlackoutManager() {
        return gBlackoutManager;
    }

    public static JSONWrapper getJsonChannelListOTT() {
        return gJsonChannelListOTT;
    }

    public static JSONWrapper getJsonChannelListFTA() {
        return gJsonChannelListFTA;
    }

    public static ScheduleTVG getSchedule() {
        return gSchdule;
    }

    public static Typeface getDefaultFont() {
        return defaultRegularFont;
    }

    public static Typeface getFontBold() {
        return trueBold;
    }

    public static Typeface getFontMedium() {
        return trueMedium;
    }

    public static Typeface getFontLight() {
        return trueLight;
    }

    public static LibraryData getLibrary() {
        return gLibraryData;
    }

    public static ShelveData getShelve() {
        return gShelveData;
    }

    public static PackageData getPackage() {
        return gPakageData;
    }

    public static AccessCodeData getAccessCode() {
        return gAccessCodeData;
    }

    public static PurchaseLog getPurchase() {
        return gPurchaseLog;
    }

    public static WorldData getWorlds() {
        return gWorldData;
    }

    /**
     * This must run once before LoadImage or LoadImageBuffer, because those call the ImageLoader
     * singleton directly.
     */
    public static void initialImageLoader() {
        int w = Utils.getDisplayWidth() / 2;
        int h = Utils.getDisplayHeight() / 2;
        // The disk cache is capped at 50 MB (52,428,800 bytes), and files are named by MD5 of the
        // URI. LIFO order serves the newest requests first, and only one decoded size per URI is
        // kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Stops pending tasks and drops decoded bitmaps but keeps the disk cache. The isInited check
     * makes it a no-op before initialImageLoader.
     */
    public static void oncreateImageLoader() {
        if (ImageLoader.getInstance().isInited() == true) {
            ImageLoader.getInstance().stop();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    public static void onresumeImageLoader() {
        if (ImageLoader.getInstance().isInited() == true) ImageLoader.getInstance().resume();
    }

    /**
     * Pausing halts task processing until onresumeImageLoader, and the memory cache is freed
     * meanwhile.
     */
    public static void onpauseImageLoader() {
        if (ImageLoader.getInstance().isInited() == true) {
            ImageLoader.getInstance().pause();
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Unlike the guarded helpers above, this calls the loader without checking isInited, and it
     * wipes the disk cache as well as memory.
     */
    public static void ondestroyImageLoader() {
        ImageLoader.getInstance().stop();
        clearImageLoader();
    }

    public static void clearImageLoader() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    public static boolean LoadImage(String filename, View imageView) {
        return LoadImage(filename, imageView, null);
    }

    /**
     * The view is cast to ImageView, so another View type throws ClassCastException, which is
     * caught and printed. An AnywhereImageView is flagged through SetLoadImage right after the
     * request is queued. The method returns false on every path.
     */
    public static boolean LoadImage(String filename, View imageView, AnywhereImageLoadingListener listener) {
        try {
            ImageLoader.getInstance().displayImage(filename, (ImageView) imageView, listener);
            if (imageView instanceof AnywhereImageView) {
                ((AnywhereImageView) imageView).SetLoadImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads with no target view, so the bitmap reaches the caller only through the listener.
     * Returns false on every path.
     */
    public static boolean LoadImageBuffer(String filename, AnywhereImageLoadingListener listener) {
        try {
            ImageLoader.getInstance().loadImage(filename, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String GetApplicationVersionInternal() {
        // This builds a fixed "2.4.19", independent of the APK's versionName; ActivateFacebook
        // reports this value.
        int[] content = new int[]{2, 4, 19};

        return String.format("%d.%d.%d", content[0], content[1], content[2]);
    }

    /**
     * Returns an empty string if the package lookup fails; GetApplicationCode returns 0 in that
     * case.
     */
    public static String GetApplicationVersionApk() {
        PackageInfo pInfo = null;
        String version = null;
        try {
            pInfo = ShareData.getContext().getPackageManager().getPackageInfo(ShareData.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = (pInfo != null) ? pInfo.versionName : "";
        return version;
    }

    public static int GetApplicationCode() {
        PackageInfo pInfo = null;
        int version = 0;
        try {
            pInfo = ShareData.getContext().getPackageManager().getPackageInfo(ShareData.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = (pInfo != null) ? pInfo.versionCode : 0;
        return version;
    }

    /**
     * Reads the app ID from resources and sets the SDK's app version before activation. Any
     * failure is printed and ignored.
     */
    public static void ActivateFacebook() {
        try {
            String app_id = ShareData.getContext().getResources().getString(R.string.app_id);
            com.facebook.Settings.setAppVersion(GetApplicationVersionInternal());
            AppEventsLogger.activateApp(ShareData.getContext(), app_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ClearViewHistory() {
        viewHistory.clear();
    }

    /**
     * The varargs are copied into a new list in order, and while allowViewHistory is false the
     * call is dropped.
     */
    public static void AddViewHistory(String name, Object... params) {
        if (allowViewHistory) {
            ViewStack item = new ViewStack();
            item.name = name;
            item.params = new ArrayList<Object>();
            for (int n = 0; n < params.length; ++n) item.params.add(params[n]);

            viewHistory.add(item);
        }
    }

    public static int GetViewHistoryCount() {
        return viewHistory.size();
    }

    /**
     * Any negative pos maps to the last entry. On an empty history this becomes get(-1) and throws
     * IndexOutOfBoundsException.
     */
    public static ViewStack GetViewHistory(int pos) {
        if (pos < 0) pos = viewHistory.size() - 1;
        return viewHistory.get(pos);
    }

    /**
     * The list for key is created on first use, then cleared and refilled. The method uses
     * "channels" if present and falls back to "schedules". When neither array exists, the key
     * keeps an empty list.
     */
    public static void updateSearchChannel(JSONWrapper json, String key) {
        ArrayList<JSONWrapper> result = searchResult.get(key);

        if (result == null) {
            result = new ArrayList<JSONWrapper>();
            searchResult.put(key, result);
        }

        result.clear();

        JSONWrapperArray array = json.getArray("channels");
        if (array == null) array = json.getArray("schedules");
        if (array == null) return;

        for (int n = 0; n < array.length(); ++n) {
            result.add(array.getObject(n));
        }
    }

    public static ArrayList<JSONWrapper> getSearchResult(String key) {
        return searchResult.get(key);
    }

    /**
     * The key stays mapped to an empty list, and an unknown key is ignored.
     */
    public static void clearSearch(String key) {
        ArrayList<JSONWrapper> result = getSearchResult(key);
        if (result != null) {
            result.clear();
        }
    }

    /**
     * launchLandingPage survives unless clearLandingPage is true. The two collections get fresh
     * instances instead of being emptied.
     */
    public static void clearLaunchData(boolean clearLandingPage) {
        url_scheme = "";
        url_host = "";
        uid_fromAccessToken = "";
        trueIdDisplayname = "";
        userInfoTrueId = null;
        launch_uri = null;
        autoLoginWithTrueIdToken = "";

        if (clearLandingPage == true) launchLandingPage = "";
        launchFromAppId = "";

        url_params = new ArrayList<String>();
        launchParams = new HashMap<String, String>();
        needTuneFromScheme = false;
    }

    /**
     * A null json changes nothing. Otherwise the flag is reset to false and the config is stored
     * only if the check below completes and matches; an empty signature skips the check, so the
     * config is rejected.
     */
    public static void updateBanConfig(JSONWrapper json, String tag) {
        if (json != null) {
            banConfigSignatureValid = false;
            String signature = json.getString("signature");

            // The loop runs at most once, so each break skips the rest of the check.
            while (signature.isEmpty() == false) {
                try {
                    String timeStampFromServer = json.getString("updated");
                    long timestamp = TVSSignature.unwarpTimeStamp(timeStampFromServer);

                    // the signature is only checked when it is at most 180 s away from server time
                    long delta = Utils.nowOnServerSecond() - timestamp;
                    // Example: with server time 1000, a timestamp of 850 gives delta 150, which
                    // passes; 1200 gives delta -200, abs 200, which exits with the flag still
                    // false.
                    if (Math.abs(delta) > 180) break;

                    // the signature covers the raw "authorization" value of the response
                    String cacheKey = "\"authorization\":";
                    String cacheKey2 = ",\"cache_time\":";
                    // The marker is 16 characters long. For a tag of
                    // {"authorization":"abc","cache_time":60}, newTag is "abc" including its
                    // quotes.
                    int startAuth = tag.indexOf(cacheKey) + cacheKey.length();
                    int endAuth = tag.indexOf(cacheKey2);
                    String newTag = tag.substring(startAuth, endAuth);

                    String KEY_BANCONFIG = CryptoUtils.tvsDecode("[26,39,50,48,33,30,43,30,65,34,26,17,40,19,46,55,61,52,56,60,45,9,26]");
                    // The expected signature comes from the key, the extracted authorization value
                    // and the timestamp, and is compared case-insensitively with the server's.
                    String optUrl = TVSSignature.genTVSSignature(KEY_BANCONFIG, newTag, String.valueOf(timestamp));
                    banConfigSignatureValid = optUrl.equalsIgnoreCase(signature);

                } catch (Exception e) {
                    // Any exception, including a tag missing either marker, leaves the flag false.
                    e.printStackTrace();
                }
                break;
            }

            // Only an accepted config resets the age that isBanConfigExpire measures.
            if (banConfigSignatureValid == true) {
                banConfigJSON = json;
                banConfigTimestamp = Utils.nowOnDeviceSecond();
            }
        }
    }

    public static boolean isBanConfigValid() {
        return banConfigSignatureValid;
    }

    public static boolean isBanConfigExpire() {
        // While offline the age is reset to zero each time this is called, so the config never
        // reads as expired without a network.
        if (Utils.isNetworkAvailable() == false) banConfigTimestamp = Utils.nowOnDeviceSecond();

        long delta = Utils.nowOnDeviceSecond() - banConfigTimestamp;
        // Online, the config expires once 180 s have passed since the last accepted update.
        return delta >= 180;
    }

    public static JSONWrapper getBanConfig() {
        return banConfigJSON;
    }

    /**
     * Wraps a target view so that a completed load is written to it only when the completed URI
     * matches mFilename, ignoring case. The start, failure and cancel callbacks do nothing.
     */
    static class ImageLoading implements ImageLoadingListener {
        String mFilename;
        ImageView mImageView;
        AnywhereImageLoadingListener mListener;
        public ImageLoading(String filename, ImageView imageView, AnywhereImageLoadingListener listener) {
            mFilename = filename;
            mImageView = imageView;
            mListener = listener;
        }

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (s.equalsIgnoreCase(mFilename) == true) {
                mImageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };

    /**
     * One view-history entry: a view name and its parameters in the order passed to
     * AddViewHistory.
     */
    public static class ViewStack {
        String name;
        ArrayList<Object> params;

        public String getName() {
            return name;
        }

        public Object getParam(int pos) {
            return params.get(pos);
        }

        public String getString(int pos) {
            return (String) params.get(pos);
        }

        /**
         * A missing index throws IndexOutOfBoundsException, a non-Integer value throws
         * ClassCastException, and null throws NullPointerException on unboxing.
         */
        public int getInt(int pos) {
            return (Integer) params.get(pos);
        }
    }
}
