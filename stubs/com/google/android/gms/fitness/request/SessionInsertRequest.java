// Stand-in for Google Play services' Fit SessionInsertRequest: a session with the data sets and aggregate points recorded in it.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SessionInsertRequest {

    private final Session mSession;
    private final List<DataSet> mDataSets;
    private final List<DataPoint> mAggregateDataPoints;

    private SessionInsertRequest(Builder builder) {
        mSession = builder.mSession;
        mDataSets = Collections.unmodifiableList(new ArrayList<>(builder.mDataSets));
        mAggregateDataPoints = Collections.unmodifiableList(new ArrayList<>(builder.mAggregateDataPoints));
    }

    public Session getSession() {
        return mSession;
    }

    public List<DataSet> getDataSets() {
        return mDataSets;
    }

    public List<DataPoint> getAggregateDataPoints() {
        return mAggregateDataPoints;
    }

    public static final class Builder {
        private Session mSession;
        private final List<DataSet> mDataSets = new ArrayList<>();
        private final List<DataPoint> mAggregateDataPoints = new ArrayList<>();

        public Builder setSession(Session session) {
            mSession = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            mDataSets.add(dataSet);
            return this;
        }

        public Builder addAggregateDataPoint(DataPoint dataPoint) {
            mAggregateDataPoints.add(dataPoint);
            return this;
        }

        public SessionInsertRequest build() {
            // This stub needs only a session to be set, while Fit's builder also refuses a session
            // with no end time, since a session still going on cannot be inserted.
            if (mSession == null) {
                throw new IllegalStateException("no session is set");
            }
            return new SessionInsertRequest(this);
        }
    }
}
