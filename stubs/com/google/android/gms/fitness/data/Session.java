// Stand-in for Google Play services' Fit Session: a named, timed activity, such as one run.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {

    private final String mName;
    private final String mIdentifier;
    private final String mActivity;
    private final long mStartNanos;
    private final long mEndNanos;

    private Session(Builder builder) {
        mName = builder.mName;
        mIdentifier = builder.mIdentifier;
        mActivity = builder.mActivity;
        mStartNanos = builder.mStartNanos;
        mEndNanos = builder.mEndNanos;
    }

    public String getName() {
        return mName;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    /** The builder here takes no description, so it is empty. */
    public String getDescription() {
        return "";
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(mStartNanos, TimeUnit.NANOSECONDS);
    }

    /** 0 while the session is still going on. */
    public long getEndTime(TimeUnit unit) {
        return unit.convert(mEndNanos, TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return "Session{" + mIdentifier + ", " + mName + ", " + mActivity + ", "
                + getStartTime(TimeUnit.MILLISECONDS) + "-" + getEndTime(TimeUnit.MILLISECONDS) + "ms}";
    }

    public static final class Builder {
        private String mName;
        private String mIdentifier;
        private String mActivity;
        private long mStartNanos;
        private long mEndNanos;

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            mIdentifier = identifier;
            return this;
        }

        /** A FitnessActivities name. */
        public Builder setActivity(String activity) {
            mActivity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            mStartNanos = unit.toNanos(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            mEndNanos = unit.toNanos(time);
            return this;
        }

        public Session build() {
            // This stub builds with no checks, while Fit's Session.Builder refuses a session with
            // no start time or with an end time that is not after the start.
            return new Session(this);
        }
    }
}
