// Stand-in for Google Fit's servers: each account's subscriptions, sessions and sensor listeners, kept in this app process.
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.SensorEventListener;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.plus.Plus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FitStore {

    static final Status NOT_CONNECTED = new Status(5001, "the client is not connected to an account");
    static final Status NO_SENSOR = new Status(5002, "no such sensor on this device");
    static final Status NOT_REGISTERED = new Status(5003, "the listener is not registered");

    static final class Account {
        final Set<DataType> subscriptions = new HashSet<>();
        /** By session identifier, in insertion order. */
        final Map<String, StoredSession> sessions = new LinkedHashMap<>();
        final Map<OnDataPointListener, List<SensorEventListener>> listeners = new HashMap<>();
    }

    static final class StoredSession {
        final Session session;
        final List<DataSet> dataSets;

        StoredSession(Session session, List<DataSet> dataSets) {
            this.session = session;
            this.dataSets = dataSets;
        }
    }

    private static Context sApplication;
    private static final Map<String, Account> sAccounts = new HashMap<>();

    private FitStore() {
    }

    /**
     * The data of the client's signed-in account, or null when the client is not connected. A new
     * Application (a new app process, or a new Robolectric test) starts with no data.
     */
    static Account account(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            return null;
        }
        String name = Plus.AccountApi.getAccountName(client);
        if (name == null) {
            return null;
        }
        Context application = client.getContext().getApplicationContext();
        synchronized (FitStore.class) {
            if (application != sApplication) {
                sAccounts.clear();
                sApplication = application;
            }
            Account account = sAccounts.get(name);
            if (account == null) {
                account = new Account();
                sAccounts.put(name, account);
            }
            return account;
        }
    }
}
