/*
 * Runs a Google sign-in flow for one activity and reports its end through a single callback: the
 * request code, a success flag and, when requested, an OAuth token. connect() starts or resumes
 * the flow. The client then calls onConnected or onConnectionFailed, which either finish the flow,
 * fetch a token on a background task, or launch a resolution intent. The host activity must pass
 * that intent's result code to onResolutionResult, which reconnects. The flags mGoogleLoginStarted
 * and mGoogleIntentInProgress, together with the stored ConnectionResult, are shared by all these
 * paths and decide whether a failure is resolved or reported.
 */
package draravex.running.buddies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both the connection and the failure listener on the client it builds, so
 * every connection outcome arrives at this object.
 */
public class LoginClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = LoginClient.class.getSimpleName();

    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";

    /**
     * Default request code. Whatever code is configured is also used to launch resolution and
     * recovery intents, so the activity can match their results to this flow.
     */
    public static final int RC_GOOGLE_LOGIN = 10001;
    public static final int RC_FACEBOOK_LOGIN = 10002;

    /**
     * Gates only the showing of the progress dialog; the dismiss and hide calls run whether or not
     * it is set.
     */
    private boolean mShowDialog = false;
    private int mRequestCode = RC_GOOGLE_LOGIN;

    /**
     * When true, a successful connection is followed by a token fetch before the callback fires;
     * when false, the callback receives a null token.
     */
    private boolean mNeedToken = false;

    /**
     * Held weakly so this client does not keep the activity alive. Dialog, resolution and token
     * code re-read it and do nothing when it has been cleared.
     */
    private WeakReference<Activity> mActivityRef;

    /**
     * May be null; every completion site checks it before calling.
     */
    private OnFlowCompletedCallback mCallback;

    // Google Client APIs
    /* Client used to interact with Google SignIn. */
    private GoogleApiClient mGoogleApiClient;
    /* Is there a ConnectionResult resolution in progress? */
    private boolean mGoogleIntentInProgress;
    /* Track whether the login flow has been started so that we know to resolve
     * all issues preventing sign-in without waiting. */
    private boolean mGoogleLoginStarted;
    /* Store the connection result from onConnectionFailed callbacks so that we can
     * resolve them when the login flow is started. */
    private ConnectionResult mGoogleConnectionResult;

    /* A Dialog to show while authenticating */
    private ProgressDialog mAuthProgressDialog;

    /**
     * The activity is read once here and must still be reachable, because both the progress dialog
     * and the API client builder are created from it. Both lists are iterated, so they must be
     * non-null; the Builder always supplies lists.
     */
    public LoginClient(WeakReference<Activity> activityRef, List<Api<? extends Api.ApiOptions.NotRequiredOptions>> apiList,
                       List<Scope> scopeList, int requestCode, boolean showDialog, boolean needToken,
                       OnFlowCompletedCallback callback, String accountName) {
        mActivityRef = activityRef;
        mRequestCode = requestCode;
        mShowDialog = showDialog;
        mNeedToken = needToken;
        mCallback = callback;

        Activity activity = activityRef.get();

        /* Initialize the ProgressDialog that we'll show to the user while authenticating */
        mAuthProgressDialog = new ProgressDialog(activity);
        mAuthProgressDialog.setMessage("Authenticating...");
        // Not cancelable by the user, so it closes only through the dismiss or hide calls in this
        // class.
        mAuthProgressDialog.setCancelable(false);

        /* Setup the Google API object to allow Google+ logins */
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this);

        // A null or empty name adds no account, leaving the choice of account to the client.
        if (!TextUtils.isEmpty(accountName)) {
            builder.setAccountName(accountName);
        }

        for(Api<? extends Api.ApiOptions.NotRequiredOptions> api : apiList) {
            builder.addApi(api);
        }

        for(Scope scope : scopeList) {
            builder.addScope(scope);
        }

        // The client is only built here; a connection starts in connect() or onResolutionResult.
        mGoogleApiClient = builder.build();
    }

    /**
     * Marks the flow as started so later failures are resolved instead of reported. It then takes
     * exactly one step: nothing while a connection attempt runs, because onConnected or
     * onConnectionFailed will carry on; resolving a stored failure; finishing at once if already
     * connected; or starting a connection.
     */
    public void connect() {
        mGoogleLoginStarted = true;
        if (mShowDialog) {
            mAuthProgressDialog.show();
        }

        if (!mGoogleApiClient.isConnecting()) {
            // A result is left here by onConnectionFailed when it stored a failure that was not
            // cleared afterwards.
            if (mGoogleConnectionResult != null) {
                resolveSignInError();
            } else if (mGoogleApiClient.isConnected()) {
                // Already connected, so the connection step is skipped and the flow goes straight
                // to the token fetch or the callback.
                if (mNeedToken) {
                    getGoogleOAuthToken();
                } else {
                    if (mCallback != null) {
                        mGoogleConnectionResult = null;
                        mCallback.onFlowCompleted(mRequestCode, true, null);
                    }
                }
            } else {
                Util.d(TAG, "Trying to connect to Google API");
                mGoogleApiClient.connect();
            }
        }
    }

    public GoogleApiClient getApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Returns null until the client is connected.
     */
    public String getGoogleAccountName() {
        if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
            return null;
        }
        return Plus.AccountApi.getAccountName(mGoogleApiClient);
    }

    public void logout() {
        /* logout of Google account */
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            Util.d(TAG, "Disconnect Google Account and reset");
            // Clears the default account before disconnecting, so a later connection does not
            // reuse it; disconnect() leaves it in place.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    public void disconnect() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    public void showProgressDialog(boolean show) {
        if (show && mShowDialog) {
            mAuthProgressDialog.show();
        } else {
            // Runs both for false and for true while dialogs are disabled. Hide, unlike dismiss,
            // keeps the dialog for a later show.
            mAuthProgressDialog.hide();
        }
    }

    /**
     * Feed this the result code of any intent launched under the request code. A code other than
     * RESULT_OK clears the started flag, so if the reconnect fails that failure goes to the
     * callback instead of launching the resolution again.
     */
    public void onResolutionResult(int resultCode) {
        if (resultCode != Activity.RESULT_OK) {
            mGoogleLoginStarted = false;
        }
        mGoogleIntentInProgress = false;
        if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    private void showErrorDialog(String message) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            // The localized server-login message is prefixed to the specific message given.
            String msg = activity.getResources().getString(R.string.error_server_login);
            new AlertDialog.Builder(activity)
                    .setTitle("Error")
                    .setMessage(msg + "\n" + message)
                    .setPositiveButton(android.R.string.ok, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /* A helper method to resolve the current ConnectionResult error. */
    private void resolveSignInError() {
        // Works only while the activity is reachable, because the resolution is launched from it.
        Activity activity = mActivityRef.get();
        if (activity != null) {
            // A result without a resolution ends the flow as failed.
            if (mGoogleConnectionResult.hasResolution()) {
                try {
                    // Set before launching, so a failure arriving while the resolution screen is
                    // up ends the flow through the else branch of onConnectionFailed instead of
                    // starting a second resolution.
                    mGoogleIntentInProgress = true;
                    mGoogleConnectionResult.startResolutionForResult(activity, mRequestCode);
                } catch (IntentSender.SendIntentException e) {
                    // The intent was canceled before it was sent.  Return to the default
                    // state and attempt to connect to get an updated ConnectionResult.
                    mGoogleIntentInProgress = false;
                    mGoogleApiClient.connect();
                }
            } else {
                mAuthProgressDialog.dismiss();
                if (mCallback != null) {
                    mGoogleConnectionResult = null;
                    mCallback.onFlowCompleted(mRequestCode, false, null);
                }
            }
        }
    }

    /**
     * getToken blocks, so it runs in doInBackground and the outcome is handled in onPostExecute.
     * With a token the flow succeeds, and with an error message it fails with an error dialog.
     * With neither, as in the recoverable case or a cleared activity, no callback fires now. Only
     * reached while connected, from connect() or onConnected, because the account name is read
     * from the client.
     */
    private void getGoogleOAuthToken() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs the second after
            // the first finishes.
            String errorMessage = null;

            @Override
            protected String doInBackground(Void... params) {
                String token = null;
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    try {
                        // getToken expects the scope in the form "oauth2:" followed by the scope.
                        String scope = String.format("oauth2:%s", "https://www.googleapis.com/auth/plus.login");
                        token = GoogleAuthUtil.getToken(activity, Plus.AccountApi.getAccountName(mGoogleApiClient), scope);
                    } catch (IOException transientEx) {
                        /* Network or server error */
                        Log.e(TAG, "Error authenticating with Google: " + transientEx);
                        errorMessage = "Network error: " + transientEx.getMessage();
                    } catch (UserRecoverableAuthException e) {
                        Log.w(TAG, "Recoverable Google OAuth error: " + e.toString());
                        /* We probably need to ask for permissions, so start the intent if there is none pending */
                        if (!mGoogleIntentInProgress) {
                            mGoogleIntentInProgress = true;
                            Intent recover = e.getIntent();
                            activity.startActivityForResult(recover, mRequestCode);
                        }
                    } catch (GoogleAuthException authEx) {
                        Log.e(TAG, "Error authenticating with Google: " + authEx.getMessage(), authEx);
                        errorMessage = "Error authenticating with Google: " + authEx.getMessage();
                    }
                }
                return token;
            }

            @Override
            protected void onPostExecute(String token) {
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    // Clears the started flag, so any later connection failure is reported rather
                    // than resolved until connect() is called again.
                    mGoogleLoginStarted = false;
                    if (token != null) {
                        mAuthProgressDialog.dismiss();
                        if (mCallback != null) {
                            mGoogleConnectionResult = null;
                            mCallback.onFlowCompleted(mRequestCode, true, token);
                        }
                    } else if (errorMessage != null) {
                        mAuthProgressDialog.hide();
                        showErrorDialog(errorMessage);
                        if (mCallback != null) {
                            mCallback.onFlowCompleted(mRequestCode, false, null);
                        }
                    }
                }
            }
        };
        task.execute();
    }

    @Override
    public void onConnected(Bundle bundle) {
        /* Connected with Google API; fetch a token if one is needed */
        Util.d(TAG, "Connected google");
        // Connected, so a stored failure is settled and a later connect() must not resolve it.
        mGoogleConnectionResult = null;
        if (mNeedToken) {
            getGoogleOAuthToken();
        } else {
            mAuthProgressDialog.dismiss();
            if (mCallback != null) {
                mCallback.onFlowCompleted(mRequestCode, true, null);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        /* ignore */
    }

    /**
     * A failure while no resolution is pending is stored. If the flow has started,
     * resolveSignInError may launch a resolution; if not, the failure is reported at once. A
     * failure while a resolution is pending ends the flow as failed, so one flow never stacks two
     * resolution screens.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Fail to connect google: " + result);
        if (!mGoogleIntentInProgress) {
            /* Store the ConnectionResult so that we can use it later when the login flow is started */
            mGoogleConnectionResult = result;

            if (mGoogleLoginStarted) {
                /* The login flow has already started so we attempt to resolve all errors until the user is signed in,
                 * or they cancel.
                 */
                resolveSignInError();
            } else {
                mAuthProgressDialog.dismiss();
                Log.e(TAG, result.toString());
                if (mCallback != null) {
                    // The stored result is cleared only when a callback exists; otherwise it
                    // stays, and the next connect() resolves it.
                    mGoogleConnectionResult = null;
                    mCallback.onFlowCompleted(mRequestCode, false, null);
                }
            }
        } else {
            mAuthProgressDialog.dismiss();
            if (mCallback != null) {
                mGoogleConnectionResult = null;
                mCallback.onFlowCompleted(mRequestCode, false, null);
            }
        }
    }

    /**
     * requestCode echoes the configured code, so one callback can serve several clients. token is
     * non-null only on success with token fetching enabled.
     */
    public interface OnFlowCompletedCallback {
        void onFlowCompleted(int requestCode, boolean isSuccess, String token);
    }

    /**
     * Defaults are RC_GOOGLE_LOGIN, no dialog, no token, no callback and no account name. APIs and
     * scopes accumulate in call order, duplicates included. The activity is held weakly from the
     * start.
     */
    public static class Builder {
        private List<Api<? extends Api.ApiOptions.NotRequiredOptions>> mApiList = new ArrayList<>();
        private List<Scope> mScopeList = new ArrayList<>();
        private int mRequestCode = RC_GOOGLE_LOGIN;
        private boolean mShowDialog = false;
        private boolean mNeedOAuthToken = false;
        private OnFlowCompletedCallback mCallback;
        private WeakReference<Activity> mActivityRef;
        private String mAccountName;

        public Builder(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            mApiList.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopeList.add(scope);
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Builder setShowDialog(boolean showDialog) {
            mShowDialog = showDialog;
            return this;
        }

        public Builder setNeedOAuthToken(boolean need) {
            mNeedOAuthToken = need;
            return this;
        }

        public Builder setCallback(OnFlowCompletedCallback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public LoginClient build() {
            return new LoginClient(mActivityRef, mApiList, mScopeList, mRequestCode, mShowDialog,
                    mNeedOAuthToken, mCallback, mAccountName);
        }
    }
}
