// Stand-in for GeoFire: keys' locations kept under one node of the Firebase stand-in, found by radius queries.
package com.firebase.geofire;

import com.firebase.client.Firebase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class GeoFire {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final Firebase ref;

    public GeoFire(Firebase ref) {
        this.ref = ref;
    }

    /** Stores {"g": geohash, "l": [latitude, longitude]} under the key. */
    public void setLocation(String key, GeoLocation location) {
        Map<String, Object> value = new HashMap<>();
        value.put("g", geohash(location.latitude, location.longitude));
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        ref.child(key).setValue(value);
    }

    /** A query for the keys within radius km of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(ref, center, radius);
    }

    /** Ten characters: bits alternate longitude, latitude, halving each range. */
    private static String geohash(double latitude, double longitude) {
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        int bits = 0;
        int ch = 0;
        for (boolean even = true; hash.length() < 10; even = !even) {
            double[] range = even ? lng : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if ((even ? longitude : latitude) >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            if (++bits == 5) {
                hash.append(BASE32.charAt(ch));
                bits = 0;
                ch = 0;
            }
        }
        return hash.toString();
    }
}
