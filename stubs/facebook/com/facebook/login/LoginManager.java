// Stand-in for the Facebook SDK's LoginManager (sign-in service): no network; answers cancelled unless a test gave it an account.
package com.facebook.login;

import android.app.Activity;

/**
 * Signs in with the account a test set through setAccount, or reports a cancelled sign-in when
 * none is set. There is one instance per process.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private static String accountAccessToken;
    private static String accountEmail;

    /**
     * Receives the result of logIn on the caller's thread.
     */
    public interface Callback {
        void onSuccess(String accessToken, String email);
        void onCancel();
    }

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Answers at once: onSuccess with the set account, otherwise onCancel.
     */
    public void logIn(Activity activity, Callback callback) {
        if (accountAccessToken != null) {
            callback.onSuccess(accountAccessToken, accountEmail);
        } else {
            callback.onCancel();
        }
    }

    /**
     * Keeps no session, so there is nothing to end. The account set by a test stays.
     */
    public void logOut() {
    }

    /**
     * Only tests call this. A null access token clears the account.
     */
    public static void setAccount(String accessToken, String email) {
        accountAccessToken = accessToken;
        accountEmail = accessToken == null ? null : email;
    }
}
