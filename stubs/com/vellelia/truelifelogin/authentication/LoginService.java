// Stand-in for the TrueID sign-in SDK's LoginService (outside code that no registry serves): there
// is no TrueID app or server here, so it signs nobody in and answers through the activity's
// listener.
package com.vellelia.truelifelogin.authentication;

import android.app.Activity;

import com.vellelia.truelifelogin.interfaces.LoginServiceListener;

public class LoginService {
    private final LoginServiceListener listener;

    /** The listener is the activity when it implements LoginServiceListener. */
    public LoginService(Activity activity) {
        listener = activity instanceof LoginServiceListener ? (LoginServiceListener) activity : null;
    }

    /** Nobody can sign in here, so there is never a token. */
    public String getAccessToken() {
        return "";
    }

    /** Nothing to sign out of: reports success. */
    public void logout() {
        if (listener != null) listener.onLogoutRespond(true, "");
    }

    /** Reports that the TrueID app is not installed (LoginActivity only logs it). */
    public void onResume() {
        if (listener != null) listener.onFindTrueIDApp(false);
    }
}
