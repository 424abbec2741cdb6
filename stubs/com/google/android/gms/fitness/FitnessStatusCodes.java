// Stand-in for Google Play services' FitnessStatusCodes: Fit status codes; codes <= 0 count as success.
package com.google.android.gms.fitness;

public final class FitnessStatusCodes {

    /** Subscribing to a data type that is already subscribed. */
    public static final int SUCCESS_ALREADY_SUBSCRIBED = -1;

    private FitnessStatusCodes() {
    }
}
