// Stand-in for Google Play services' Fit Field: one named value of a data type, an int, a float or a string.
package com.google.android.gms.fitness.data;

public final class Field {

    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;
    public static final int FORMAT_STRING = 3;

    public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
    /** Metres. */
    public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);
    public static final Field FIELD_LATITUDE = new Field("latitude", FORMAT_FLOAT);
    public static final Field FIELD_LONGITUDE = new Field("longitude", FORMAT_FLOAT);
    /** Metres. */
    public static final Field FIELD_ACCURACY = new Field("accuracy", FORMAT_FLOAT);
    /** A FitnessActivities name. */
    public static final Field FIELD_ACTIVITY = new Field("activity", FORMAT_STRING);

    private final String mName;
    private final int mFormat;

    Field(String name, int format) {
        mName = name;
        mFormat = format;
    }

    public String getName() {
        return mName;
    }

    public int getFormat() {
        return mFormat;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Field && ((Field) o).mName.equals(mName) && ((Field) o).mFormat == mFormat;
    }

    @Override
    public int hashCode() {
        return mName.hashCode() * 31 + mFormat;
    }

    @Override
    public String toString() {
        return mName + "(" + (mFormat == FORMAT_INT32 ? "i" : mFormat == FORMAT_FLOAT ? "f" : "s") + ")";
    }
}
