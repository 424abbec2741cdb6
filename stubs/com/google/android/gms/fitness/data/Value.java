// Stand-in for Google Play services' Fit Value: a data point's value for one field, unset until set.
package com.google.android.gms.fitness.data;

public final class Value {

    private final int mFormat;
    private boolean mSet;
    private double mNumber;
    private String mString;

    Value(int format) {
        mFormat = format;
    }

    public boolean isSet() {
        return mSet;
    }

    public void setInt(int value) {
        check(Field.FORMAT_INT32);
        mNumber = value;
        mSet = true;
    }

    public void setFloat(float value) {
        check(Field.FORMAT_FLOAT);
        mNumber = value;
        mSet = true;
    }

    /** An activity is kept by its FitnessActivities name. */
    public void setActivity(String activity) {
        // This stub stores the activity as a string and needs a string-format field, while Fit's
        // Value stores an activity as an int in an int32 field and setActivity turns the name into
        // that int.
        check(Field.FORMAT_STRING);
        mString = activity;
        mSet = true;
    }

    public int asInt() {
        check(Field.FORMAT_INT32);
        checkSet();
        return (int) mNumber;
    }

    public float asFloat() {
        check(Field.FORMAT_FLOAT);
        checkSet();
        return (float) mNumber;
    }

    private void check(int format) {
        if (mFormat != format) {
            throw new IllegalStateException("value format is " + mFormat + ", not " + format);
        }
    }

    private void checkSet() {
        if (!mSet) {
            throw new IllegalStateException("value is not set");
        }
    }

    @Override
    public String toString() {
        if (!mSet) {
            return "unset";
        }
        return mFormat == Field.FORMAT_INT32 ? String.valueOf((int) mNumber)
                : mFormat == Field.FORMAT_FLOAT ? String.valueOf((float) mNumber) : mString;
    }
}
