/*
 * Holds process-wide static state that other code reads without passing references around: the
 * current context and activity, plus custom strings for a generic URL, uid and token.
 * setCurrentContext should run early, because it also fills the user agent, app id, device app
 * name and app key in UserSetting and DeviceUtils from the context.
 */
package tv.obsavo.data;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import tv.obsavo.TVSStreaming;
import tv.obsavo.tvsstreaming.setting.UserSetting;
import tv.obsavo.util.DeviceUtils;
import tv.obsavo.util.NetUtils;

public class ShareData {

	private static Context currentContext = null;
	private static Activity currentActivity = null;

	public static Context getContext() {
		return currentContext;
	}

	/**
	 * Order matters: the context and user agent are stored before the package lookup, so they stay
	 * set even if the later steps fail or throw.
	 */
	public static void setCurrentContext(Context context) {
		ShareData.currentContext = context;

		UserSetting.userAgent = NetUtils.getUserAgent(context);

		PackageManager pm;
		try {
			pm = context.getPackageManager();

			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
			String packageName = pInfo.packageName;

			// Looks up the string resource by name at runtime; a result of 0 means the app does
			// not define it.
			int secretId = context.getResources().getIdentifier(
					"tvs_streaming_secret", "string", packageName);

			DeviceUtils.app_name = packageName;
			UserSetting.appId = packageName;

			if (secretId != 0) {
				String secretKey = context.getResources().getString(secretId);
				UserSetting.appKey = secretKey;
			} else {

				// This exception escapes the method, since only NameNotFoundException is caught,
				// so callers must define the resource or handle the failure; the context, user
				// agent, app name and app id are already assigned by then.
				throw new TVSStreaming.TVSStreamingKeyNotFoundException();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		ShareData.currentActivity = currentActivity;
	}

	/**
	 * Stays empty until setGenericURL is called.
	 */
	public static String custom_generic = "";

	public static String getGenericURL() {
		return ShareData.custom_generic;
	}

	public static void setGenericURL(String url) {
		ShareData.custom_generic = url;
	}

	public static String custom_uid = "";
	public static String custom_token = "";

}
