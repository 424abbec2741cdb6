// Stand-in for Google Play services' Fit SensorRequest: a live sensor source to listen to, and how often.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {

    private final DataSource mDataSource;
    private final DataType mDataType;
    private final long mSamplingMicros;

    private SensorRequest(Builder builder) {
        mDataSource = builder.mDataSource;
        mDataType = builder.mDataType != null ? builder.mDataType : builder.mDataSource.getDataType();
        mSamplingMicros = builder.mSamplingMicros;
    }

    /** Null when any source of the data type will do. */
    public DataSource getDataSource() {
        return mDataSource;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public long getSamplingRate(TimeUnit unit) {
        return unit.convert(mSamplingMicros, TimeUnit.MICROSECONDS);
    }

    public static final class Builder {
        private DataSource mDataSource;
        private DataType mDataType;
        private long mSamplingMicros;

        public Builder setDataSource(DataSource dataSource) {
            mDataSource = dataSource;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        /** The wanted time between readings. */
        public Builder setSamplingRate(long interval, TimeUnit unit) {
            mSamplingMicros = unit.toMicros(interval);
            return this;
        }

        public SensorRequest build() {
            if (mDataSource == null && mDataType == null) {
                throw new IllegalStateException("data source or data type must be set");
            }
            return new SensorRequest(this);
        }
    }
}
