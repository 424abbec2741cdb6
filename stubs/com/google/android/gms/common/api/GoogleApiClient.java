// Stand-in for Google Play services' GoogleApiClient: signs in the device's Google account (AccountManager type "com.google").
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final String ACCOUNT_TYPE = "com.google";

    private final Context mContext;
    private final List<Scope> mScopes;
    private final String mRequestedAccount;
    private final List<ConnectionCallbacks> mCallbacks;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean mConnecting;
    private volatile boolean mConnected;
    private volatile String mAccountName;
    private int mAttempt;

    private GoogleApiClient(Builder b) {
        mContext = b.mContext;
        mScopes = b.mScopes;
        mRequestedAccount = b.mAccountName;
        mCallbacks = b.mCallbacks;
        mFailedListeners = b.mFailedListeners;
    }

    /** Result is posted on the main looper: onConnected(null), or onConnectionFailed when scopes need an account and none is present, or the device is offline. */
    public synchronized void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        final int attempt = ++mAttempt;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                finishConnect(attempt);
            }
        });
    }

    private void finishConnect(int attempt) {
        boolean connected;
        boolean offline;
        synchronized (this) {
            if (attempt != mAttempt || !mConnecting) {
                return;
            }
            mConnecting = false;
            String account = findAccount();
            // Location alone needs no sign-in; any scope asks for an account, checked online.
            offline = !mScopes.isEmpty() && !isOnline();
            connected = !offline && (account != null || mScopes.isEmpty());
            if (connected) {
                mAccountName = account;
                mConnected = true;
            }
        }
        if (connected) {
            for (ConnectionCallbacks c : new ArrayList<>(mCallbacks)) {
                c.onConnected(null);
            }
        } else {
            // Offline it is a network error, which has no resolution.
            ConnectionResult result = offline ? new ConnectionResult(ConnectionResult.NETWORK_ERROR, null)
                    : new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                    PendingIntent.getActivity(mContext, 0, AccountManager.newChooseAccountIntent(null, null,
                            new String[]{ACCOUNT_TYPE}, false, null, null, null, null), 0));
            for (OnConnectionFailedListener l : new ArrayList<>(mFailedListeners)) {
                l.onConnectionFailed(result);
            }
        }
    }

    private boolean isOnline() {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private String findAccount() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        for (Account a : accounts) {
            if (a.name.equals(mRequestedAccount)) {
                return a.name;
            }
        }
        // None asked for: the one the user picks, taken here as the account added last.
        return accounts.length > 0 ? accounts[accounts.length - 1].name : null;
    }

    public synchronized void disconnect() {
        mConnecting = false;
        mConnected = false;
        mAccountName = null;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /** The connected account's name, null when not connected; read by Plus.AccountApi and the Fit stand-in. */
    public String getAccountName() {
        return mConnected ? mAccountName : null;
    }

    /** Forgets the signed-in account (Plus.AccountApi.clearDefaultAccount). */
    public void clearAccountName() {
        mAccountName = null;
    }

    public Context getContext() {
        return mContext;
    }

    public static final class Builder {
        private final Context mContext;
        private final List<Scope> mScopes = new ArrayList<>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<>();
        private String mAccountName;

        public Builder(Context context) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** The APIs need no setup here; the scopes decide whether an account must be signed in. */
        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            // The API is ignored, and build succeeds even when no API was added; the public
            // Builder records each API, and its build throws IllegalStateException when none was
            // added.
            return this;
        }

        public Builder addScope(Scope scope) {
            mScopes.add(scope);
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
