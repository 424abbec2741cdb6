// Stand-in for Google Play services' Fit SessionReadResult: the sessions SessionsApi read and each one's data sets.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SessionReadResult {

    private final Status mStatus;
    private final Map<Session, List<DataSet>> mDataSets;

    /** The map's key order is the sessions' order. */
    public SessionReadResult(Status status, Map<Session, List<DataSet>> dataSets) {
        mStatus = status;
        mDataSets = dataSets;
    }

    public Status getStatus() {
        return mStatus;
    }

    public List<Session> getSessions() {
        return Collections.unmodifiableList(new ArrayList<>(mDataSets.keySet()));
    }

    /** Empty for a session that is not in this result. */
    public List<DataSet> getDataSet(Session session) {
        List<DataSet> sets = mDataSets.get(session);
        return sets == null ? Collections.<DataSet>emptyList() : Collections.unmodifiableList(sets);
    }
}
