// Stand-in for Google Play services' Fit DataReadResult: the data sets HistoryApi read, with the call's status.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

import java.util.Collections;
import java.util.List;

public final class DataReadResult {

    private final Status mStatus;
    private final List<DataSet> mDataSets;

    public DataReadResult(Status status, List<DataSet> dataSets) {
        mStatus = status;
        mDataSets = Collections.unmodifiableList(dataSets);
    }

    public Status getStatus() {
        return mStatus;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }
}
