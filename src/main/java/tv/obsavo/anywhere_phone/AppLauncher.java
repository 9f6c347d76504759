/*
 * Entry activity that prepares shared state, reads an incoming deep link and sends the user on.
 * onCreate initialises ShareData, turns debug logging on or off from the debuggable flag, and
 * loads stored settings. It then resets launch state, lets getScheme fill ShareData with the
 * link's parts, and opens either MainActivity or CustomLoginActivity.
 */
package tv.obsavo.anywhere_phone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.List;

import tv.anywhere.data.ShareData;
import tv.anywhere.framework.Utils;
import tv.obsavo.util.Log;

public class AppLauncher extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ShareData.setCurrentActivity(this);
        ShareData.Initial(getApplication());
        ShareData.initialImageLoader();

        super.onCreate(savedInstanceState);

        // Fabric
        Fabric.with(this, new Crashlytics());

        // Logging is shown only when the installed app is marked debuggable.
        boolean isDebug = ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        if (isDebug)
            Log.showDebug();
        else
            Log.hideDebug();

        ShareData.getSetting().load();
        ShareData.getAppSetting().load();
        ShareData.getPurchase().load();

        ShareData.setGeneric(null);

        // This is reset before getScheme, so a launch without a link leaves it empty. getScheme
        // sets it to unknow for any link, and to the app name only for the recognised token login.
        ShareData.launchFromAppId = "";
        getScheme();

        // Any one of the three developer overrides (custom generic URL, custom token, test
        // playlist) routes to CustomLoginActivity; a custom_uid on its own does not.
        if (ShareData.getAppSetting().custom_generic.isEmpty() && ShareData.getAppSetting().custom_token.isEmpty() && ShareData.getAppSetting().test_playlist.isEmpty() == true) {
            Utils.goNextScreen(MainActivity.class, false);
        } else {
            Utils.goNextScreen(CustomLoginActivity.class, false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void getScheme() {
        try {
            // Earlier launch data is cleared first so values from a previous intent do not carry
            // over.
            ShareData.clearLaunchData(true);
            Intent i = getIntent();
            Uri data = i.getData();
            if (data != null) {
                String scheme = data.getScheme();
                String host = data.getHost();

                // This is set for any link, including one whose scheme is not anywhere.
                ShareData.launchFromAppId = "unknow";

                if (scheme.equalsIgnoreCase("anywhere")) {
                    ShareData.launch_uri = data;
                    ShareData.url_scheme = scheme;
                    ShareData.url_host = host;

                    ShareData.url_params.clear();
                    List<String> params = data.getPathSegments();
                    for (int j = 0; j < params.size(); j++) {
                        ShareData.url_params.add(params.get(j));
                    }

                    try {
                        String appName = ShareData.launch_uri.getQueryParameter("app_name");
                        Object[] qkeys = ShareData.launch_uri.getQueryParameterNames().toArray();
                        for (Object qkeyo : qkeys) {
                            String qkey = qkeyo.toString();
                            ShareData.launchParams.put(qkey, ShareData.launch_uri.getQueryParameter(qkey));
                            if (qkey.equalsIgnoreCase("library_tv") || qkey.equalsIgnoreCase("library_movie"))
                                ShareData.launchLandingPage = qkey;
                        }

                        // Only the one recognised app_name keeps launchLandingPage. With it, a
                        // non-empty token is kept for auto-login and launchFromAppId becomes that
                        // name.
                        if (appName != null && !appName.isEmpty()) {
                            if (appName.equalsIgnoreCase("trueid")) {
                                String token = ShareData.launch_uri.getQueryParameter("token");
                                if (token != null && !token.isEmpty()) {
                                    ShareData.autoLoginWithTrueIdToken = token;
                                    ShareData.launchFromAppId = appName;
                                }

                            } else
                                ShareData.launchLandingPage = "";
                        } else
                            ShareData.launchLandingPage = "";

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            // A failure while parsing is printed, and launch continues with whatever fields were
            // already set.
            ex.printStackTrace();
        }
    }

}
