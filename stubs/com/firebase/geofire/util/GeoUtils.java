// Stand-in for GeoFire's GeoUtils: great-circle distance.
package com.firebase.geofire.util;

import com.firebase.geofire.GeoLocation;

public class GeoUtils {
    private static final double EARTH_RADIUS_METERS = 6371008.8;

    /** Haversine distance in metres. */
    public static double distance(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
