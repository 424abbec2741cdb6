// Stand-in for Google Play services' Fit DataSourcesResult: the sources SensorsApi found, with the call's status.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSource;

import java.util.Collections;
import java.util.List;

public final class DataSourcesResult {

    private final Status mStatus;
    private final List<DataSource> mDataSources;

    public DataSourcesResult(Status status, List<DataSource> dataSources) {
        mStatus = status;
        mDataSources = Collections.unmodifiableList(dataSources);
    }

    public Status getStatus() {
        return mStatus;
    }

    public List<DataSource> getDataSources() {
        return mDataSources;
    }
}
