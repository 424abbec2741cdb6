// Stand-in for Google Play services' Fit RecordingApi: keeps the account's background-recording subscriptions.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public final class RecordingApi {

    RecordingApi() {
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        FitStore.Account account = FitStore.account(client);
        if (account == null) {
            return new PendingResult<>(FitStore.NOT_CONNECTED);
        }
        boolean added;
        synchronized (FitStore.class) {
            // The type is only marked as subscribed and nothing is recorded; Google Fit records
            // the type's data in the background after a subscribe.
            added = account.subscriptions.add(dataType);
        }
        return new PendingResult<>(added ? Status.SUCCESS : new Status(FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED));
    }

    /** Succeeds whether or not the type was subscribed: afterwards it is not. */
    public PendingResult<Status> unsubscribe(GoogleApiClient client, DataType dataType) {
        FitStore.Account account = FitStore.account(client);
        if (account == null) {
            return new PendingResult<>(FitStore.NOT_CONNECTED);
        }
        synchronized (FitStore.class) {
            account.subscriptions.remove(dataType);
        }
        return new PendingResult<>(Status.SUCCESS);
    }
}
