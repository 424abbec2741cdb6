// Stand-in for the Facebook SDK's LoginManager: signs in the device's Facebook account (type com.facebook.auth.login).
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private AccessToken currentToken;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The callback gets the result of the next logins. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Later on the main looper: onSuccess with the device's first Facebook account, or onCancel without one. */
    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Account[] accounts = AccountManager.get(activity).getAccountsByType("com.facebook.auth.login");
                currentToken = accounts.length > 0 ? new AccessToken("facebook-oauth:" + accounts[0].name) : null;
                if (callback != null && currentToken != null) {
                    callback.onSuccess(new LoginResult(currentToken));
                } else if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public void logOut() {
        currentToken = null;
    }
}
