// Stand-in for Google Play services' Fit DataPoint: values of a source's data type at an instant or over an interval.
package com.google.android.gms.fitness.data;

import java.util.List;
import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private final DataSource mDataSource;
    private final Value[] mValues;
    private long mStartNanos;
    private long mEndNanos;

    private DataPoint(DataSource dataSource) {
        mDataSource = dataSource;
        List<Field> fields = dataSource.getDataType().getFields();
        mValues = new Value[fields.size()];
        for (int i = 0; i < mValues.length; i++) {
            mValues[i] = new Value(fields.get(i).getFormat());
        }
    }

    public static DataPoint create(DataSource dataSource) {
        return new DataPoint(dataSource);
    }

    public DataPoint setTimeInterval(long startTime, long endTime, TimeUnit unit) {
        mStartNanos = unit.toNanos(startTime);
        mEndNanos = unit.toNanos(endTime);
        return this;
    }

    /** An instant: it starts and ends at the timestamp. */
    public DataPoint setTimestamp(long timestamp, TimeUnit unit) {
        return setTimeInterval(timestamp, timestamp, unit);
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public DataType getDataType() {
        return mDataSource.getDataType();
    }

    public Value getValue(Field field) {
        int index = getDataType().getFields().indexOf(field);
        if (index < 0) {
            throw new IllegalArgumentException(field + " is not a field of " + getDataType());
        }
        return mValues[index];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataPoint{").append(getDataType().getName());
        for (Field field : getDataType().getFields()) {
            sb.append(' ').append(field.getName()).append('=').append(getValue(field));
        }
        return sb.append(" @").append(getStartTime(TimeUnit.MILLISECONDS)).append('-')
                .append(getEndTime(TimeUnit.MILLISECONDS)).append("ms}").toString();
    }
}
