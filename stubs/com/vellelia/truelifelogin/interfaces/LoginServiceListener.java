// Stand-in for the TrueID sign-in SDK's LoginServiceListener (outside code that no registry
// serves): the callbacks LoginActivity implements.
package com.vellelia.truelifelogin.interfaces;

public interface LoginServiceListener {
    void onLoginSuccess(String rawUserProfileData, int ExpiredTimeInSecond);

    void onLoginError(String msg);

    void onLogoutRespond(boolean success, String message);

    void onRefreshAccessToken(boolean isSuccess);

    void onCanceled();

    void onFindTrueIDApp(boolean isFound);
}
