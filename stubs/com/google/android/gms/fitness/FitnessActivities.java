// Stand-in for Google Play services' FitnessActivities: activity names kept in sessions and activity segments.
package com.google.android.gms.fitness;

public final class FitnessActivities {

    public static final String RUNNING = "running";
    public static final String STILL = "still";

    private FitnessActivities() {
    }
}
