// Stand-in for Google Play services' Fit SessionReadRequest: sessions in a time interval (or one by id) and the data types to return with them.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SessionReadRequest {

    private final long mStartNanos;
    private final long mEndNanos;
    private final List<DataType> mDataTypes;
    private final String mSessionId;

    private SessionReadRequest(Builder builder) {
        mStartNanos = builder.mStartNanos;
        mEndNanos = builder.mEndNanos;
        mDataTypes = Collections.unmodifiableList(new ArrayList<>(builder.mDataTypes));
        mSessionId = builder.mSessionId;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }

    public List<DataType> getDataTypes() {
        return mDataTypes;
    }

    /** Null when any session in the interval is wanted. */
    public String getSessionId() {
        return mSessionId;
    }

    public static final class Builder {
        private long mStartNanos;
        private long mEndNanos;
        private final List<DataType> mDataTypes = new ArrayList<>();
        private String mSessionId;

        public Builder setTimeInterval(long startTime, long endTime, TimeUnit unit) {
            mStartNanos = unit.toNanos(startTime);
            mEndNanos = unit.toNanos(endTime);
            return this;
        }

        public Builder read(DataType dataType) {
            mDataTypes.add(dataType);
            return this;
        }

        public Builder setSessionId(String sessionId) {
            mSessionId = sessionId;
            return this;
        }

        public SessionReadRequest build() {
            if (mEndNanos < mStartNanos) {
                throw new IllegalStateException("the interval ends before it starts");
            }
            return new SessionReadRequest(this);
        }
    }
}
