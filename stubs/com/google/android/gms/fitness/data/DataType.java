// Stand-in for Google Play services' Fit DataType: a named kind of fitness data and its fields.
package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class DataType {

    private static final int I = Field.FORMAT_INT32;
    private static final int F = Field.FORMAT_FLOAT;

    /**
     * Names here are short forms: Google Fit's own data type names begin with com.google., as in
     * com.google.step_count.delta, so a name taken from the real service will not match any of
     * these.
     */
    public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("step_count.delta", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("step_count.cumulative", Field.FIELD_STEPS);
    public static final DataType TYPE_STEP_COUNT_CADENCE = new DataType("step_count.cadence", new Field("rpm", F));
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity.segment", Field.FIELD_ACTIVITY);
    public static final DataType TYPE_ACTIVITY_SAMPLE = new DataType("activity.sample", Field.FIELD_ACTIVITY,
            new Field("confidence", F));
    public static final DataType TYPE_CALORIES_CONSUMED = new DataType("calories.consumed", new Field("calories", F));
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("calories.expended", new Field("calories", F));
    public static final DataType TYPE_CYCLING_PEDALING_CADENCE = new DataType("cycling.pedaling.cadence",
            new Field("rpm", F));
    public static final DataType TYPE_CYCLING_PEDALING_CUMULATIVE = new DataType("cycling.pedaling.cumulative",
            new Field("revolutions", I));
    public static final DataType TYPE_CYCLING_WHEEL_REVOLUTION = new DataType("cycling.wheel.revolutions",
            new Field("revolutions", I));
    public static final DataType TYPE_CYCLING_WHEEL_RPM = new DataType("cycling.wheel.rpm", new Field("rpm", F));
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_DISTANCE_CUMULATIVE = new DataType("distance.cumulative", Field.FIELD_DISTANCE);
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("heart_rate.bpm", new Field("bpm", F));
    public static final DataType TYPE_HEIGHT = new DataType("height", new Field("height", F));
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("location.sample", Field.FIELD_LATITUDE,
            Field.FIELD_LONGITUDE, Field.FIELD_ACCURACY);
    public static final DataType TYPE_POWER_SAMPLE = new DataType("power.sample", new Field("watts", F));
    public static final DataType TYPE_SPEED = new DataType("speed", new Field("speed", F));
    public static final DataType TYPE_WEIGHT = new DataType("weight", new Field("weight", F));

    /**
     * In Google Fit, AGGREGATE_STEP_COUNT_DELTA has the same name as TYPE_STEP_COUNT_DELTA, so the
     * two are equal there. Here the names differ and equals returns false between them, and
     * AGGREGATE_DISTANCE_DELTA differs from TYPE_DISTANCE_DELTA the same way.
     */
    public static final DataType AGGREGATE_STEP_COUNT_DELTA = new DataType("aggregate.step_count.delta",
            Field.FIELD_STEPS);
    public static final DataType AGGREGATE_DISTANCE_DELTA = new DataType("aggregate.distance.delta",
            Field.FIELD_DISTANCE);
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("aggregate.activity.summary",
            Field.FIELD_ACTIVITY, new Field("duration", I), new Field("num_segments", I));
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = summary("aggregate.heart_rate.summary");
    public static final DataType AGGREGATE_POWER_SUMMARY = summary("aggregate.power.summary");
    public static final DataType AGGREGATE_SPEED_SUMMARY = summary("aggregate.speed.summary");
    public static final DataType AGGREGATE_WEIGHT_SUMMARY = summary("aggregate.weight.summary");
    public static final DataType AGGREGATE_LOCATION_BOUNDING_BOX = new DataType("aggregate.location.bounding_box",
            new Field("low_latitude", F), new Field("low_longitude", F),
            new Field("high_latitude", F), new Field("high_longitude", F));

    private final String mName;
    private final List<Field> mFields;

    private DataType(String name, Field... fields) {
        mName = name;
        mFields = Collections.unmodifiableList(Arrays.asList(fields));
    }

    private static DataType summary(String name) {
        return new DataType(name, new Field("average", F), new Field("max", F), new Field("min", F));
    }

    public String getName() {
        return mName;
    }

    public List<Field> getFields() {
        return mFields;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataType && ((DataType) o).mName.equals(mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode();
    }

    @Override
    public String toString() {
        return "DataType{" + mName + mFields + "}";
    }
}
