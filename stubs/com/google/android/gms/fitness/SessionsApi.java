// Stand-in for Google Play services' Fit SessionsApi: stores sessions with their data for the account and reads them back.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.SessionReadResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class SessionsApi {

    SessionsApi() {
    }

    /** Aggregate points are kept as one data set per source; a session with a known identifier replaces the old one. */
    public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
        // The Fit service sends the session to Google's servers and completes the result later.
        // This stub keeps the session only in the in-process FitStore and returns a result that is
        // already complete.
        FitStore.Account account = FitStore.account(client);
        if (account == null) {
            return new PendingResult<>(FitStore.NOT_CONNECTED);
        }
        List<DataSet> dataSets = new ArrayList<>(request.getDataSets());
        Map<DataSource, DataSet> aggregates = new LinkedHashMap<>();
        for (DataPoint point : request.getAggregateDataPoints()) {
            DataSet set = aggregates.get(point.getDataSource());
            if (set == null) {
                set = DataSet.create(point.getDataSource());
                aggregates.put(point.getDataSource(), set);
            }
            set.add(point);
        }
        dataSets.addAll(aggregates.values());
        Session session = request.getSession();
        synchronized (FitStore.class) {
            account.sessions.remove(session.getIdentifier());
            account.sessions.put(session.getIdentifier(), new FitStore.StoredSession(session, dataSets));
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    /** Sessions overlapping the interval (and with the identifier, when one is given), each with its data sets of the requested types. */
    public PendingResult<SessionReadResult> readSession(GoogleApiClient client, SessionReadRequest request) {
        Map<Session, List<DataSet>> found = new LinkedHashMap<>();
        // Sessions come only from this process's FitStore, so data written by other apps or
        // devices is never found, unlike the Fit service.
        FitStore.Account account = FitStore.account(client);
        if (account == null) {
            return new PendingResult<>(new SessionReadResult(FitStore.NOT_CONNECTED, found));
        }
        long start = request.getStartTime(TimeUnit.NANOSECONDS);
        long end = request.getEndTime(TimeUnit.NANOSECONDS);
        synchronized (FitStore.class) {
            for (FitStore.StoredSession stored : account.sessions.values()) {
                Session session = stored.session;
                String id = request.getSessionId();
                long sessionEnd = session.getEndTime(TimeUnit.NANOSECONDS);
                if ((id != null && !id.equals(session.getIdentifier()))
                        || session.getStartTime(TimeUnit.NANOSECONDS) > end
                        || (sessionEnd != 0 && sessionEnd < start)) {
                    continue;
                }
                List<DataSet> sets = new ArrayList<>();
                for (DataSet set : stored.dataSets) {
                    if (request.getDataTypes().contains(set.getDataType())) {
                        sets.add(set);
                    }
                }
                found.put(session, sets);
            }
        }
        return new PendingResult<>(new SessionReadResult(Status.SUCCESS, found));
    }
}
