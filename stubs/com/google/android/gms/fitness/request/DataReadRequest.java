// Stand-in for Google Play services' Fit DataReadRequest: raw types to read and types to sum, over a time range, optionally one sum per session.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataReadRequest {

    private final List<DataType> mDataTypes;
    private final List<DataType> mAggregatedDataTypes;
    private final List<DataType> mAggregatedOutputTypes;
    private final long mStartNanos;
    private final long mEndNanos;
    private final long mSessionMinNanos;

    private DataReadRequest(Builder builder) {
        mDataTypes = Collections.unmodifiableList(new ArrayList<>(builder.mDataTypes));
        mAggregatedDataTypes = Collections.unmodifiableList(new ArrayList<>(builder.mAggregatedDataTypes));
        mAggregatedOutputTypes = Collections.unmodifiableList(new ArrayList<>(builder.mAggregatedOutputTypes));
        mStartNanos = builder.mStartNanos;
        mEndNanos = builder.mEndNanos;
        mSessionMinNanos = builder.mSessionMinNanos;
    }

    /** The types read point by point. */
    public List<DataType> getDataTypes() {
        return mDataTypes;
    }

    /** The types summed; getAggregatedOutputTypes holds the type of each sum at the same index. */
    public List<DataType> getAggregatedDataTypes() {
        return mAggregatedDataTypes;
    }

    public List<DataType> getAggregatedOutputTypes() {
        return mAggregatedOutputTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }

    /** Sums are made per session lasting at least this long; -1 sums the whole range at once. */
    public long getBucketSessionMinDuration(TimeUnit unit) {
        return mSessionMinNanos < 0 ? -1 : unit.convert(mSessionMinNanos, TimeUnit.NANOSECONDS);
    }

    public static final class Builder {
        private final List<DataType> mDataTypes = new ArrayList<>();
        private final List<DataType> mAggregatedDataTypes = new ArrayList<>();
        private final List<DataType> mAggregatedOutputTypes = new ArrayList<>();
        private long mStartNanos;
        private long mEndNanos;
        private long mSessionMinNanos = -1;

        public Builder read(DataType dataType) {
            mDataTypes.add(dataType);
            return this;
        }

        public Builder aggregate(DataType inputType, DataType outputType) {
            mAggregatedDataTypes.add(inputType);
            mAggregatedOutputTypes.add(outputType);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            mStartNanos = unit.toNanos(start);
            mEndNanos = unit.toNanos(end);
            return this;
        }

        public Builder bucketBySession(int minDuration, TimeUnit unit) {
            mSessionMinNanos = unit.toNanos(minDuration);
            return this;
        }

        public DataReadRequest build() {
            // Fit's DataReadRequest.Builder also refuses a request with nothing to read or
            // aggregate, and aggregation with no bucketing set; this stub checks only that the end
            // does not come before the start.
            if (mEndNanos < mStartNanos) {
                throw new IllegalStateException("the range ends before it starts");
            }
            return new DataReadRequest(this);
        }
    }
}
