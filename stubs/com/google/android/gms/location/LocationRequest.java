// Stand-in for Google Play services' LocationRequest: the interval and priority of location updates.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 3600000L;
    private long mFastestInterval = mInterval / 6;
    /**
     * Defaults to high accuracy here; the real create() defaults to balanced power accuracy.
     */
    private int mPriority = PRIORITY_HIGH_ACCURACY;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    @Override
    public String toString() {
        return "LocationRequest{interval=" + mInterval + ", fastest=" + mFastestInterval + ", priority=" + mPriority + "}";
    }
}
