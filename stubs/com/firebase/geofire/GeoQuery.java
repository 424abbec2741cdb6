// Stand-in for GeoFire's GeoQuery: watches the GeoFire node and reports the keys within radius km of the centre.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.geofire.util.GeoUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The node is watched while the query has listeners. Events go to the listeners on the main
 * looper: entered, exited and moved keys, then ready after the first data and after each change of
 * centre or radius.
 */
public class GeoQuery {
    private final Firebase ref;
    private GeoLocation center;
    private double radius;
    /** Each listener with the token of its registration: events for an earlier one are dropped. */
    private final Map<GeoQueryEventListener, Object> listeners = new LinkedHashMap<>();
    /** Every key's location, or null until the node's data has arrived. */
    private Map<String, GeoLocation> all;
    private Map<String, GeoLocation> inside = new HashMap<>();

    private final ValueEventListener watcher = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            boolean first = all == null;
            all = new HashMap<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                Object l = child.child("l").getValue();
                if (l instanceof List && ((List<?>) l).size() == 2) {
                    List<?> latLng = (List<?>) l;
                    all.put(child.getKey(), new GeoLocation(((Number) latLng.get(0)).doubleValue(),
                            ((Number) latLng.get(1)).doubleValue()));
                }
            }
            evaluate(first);
        }

        @Override
        public void onCancelled(FirebaseError error) {
            for (GeoQueryEventListener listener : listeners.keySet()) {
                tell(listener, 4, null, null, error);
            }
        }
    };

    GeoQuery(Firebase ref, GeoLocation center, double radius) {
        this.ref = ref;
        this.center = center;
        this.radius = radius;
    }

    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        // Adding a listener that is already added is silently ignored here, unlike GeoFire, which
        // throws IllegalArgumentException.
        if (listeners.containsKey(listener)) {
            return;
        }
        listeners.put(listener, new Object());
        if (listeners.size() == 1) {
            // The whole GeoFire node is read through one value listener and filtered by distance
            // in evaluate, unlike GeoFire, which queries only the geohash ranges that cover the
            // circle.
            ref.addValueEventListener(watcher);
        } else if (all != null) {
            for (Map.Entry<String, GeoLocation> e : inside.entrySet()) {
                tell(listener, 0, e.getKey(), e.getValue(), null);
            }
            tell(listener, 3, null, null, null);
        }
    }

    public void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        if (listeners.remove(listener) != null && listeners.isEmpty()) {
            ref.removeEventListener(watcher);
            all = null;
            inside = new HashMap<>();
        }
    }

    public GeoLocation getCenter() {
        return center;
    }

    public void setCenter(GeoLocation center) {
        this.center = center;
        if (all != null) {
            evaluate(true);
        }
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        if (all != null) {
            evaluate(true);
        }
    }

    private void evaluate(boolean ready) {
        Map<String, GeoLocation> now = new HashMap<>();
        for (Map.Entry<String, GeoLocation> e : all.entrySet()) {
            if (GeoUtils.distance(center, e.getValue()) <= radius * 1000) {
                now.put(e.getKey(), e.getValue());
            }
        }
        for (GeoQueryEventListener listener : listeners.keySet()) {
            for (String key : inside.keySet()) {
                if (!now.containsKey(key)) {
                    tell(listener, 1, key, null, null);
                }
            }
            for (Map.Entry<String, GeoLocation> e : now.entrySet()) {
                GeoLocation old = inside.get(e.getKey());
                if (old == null) {
                    tell(listener, 0, e.getKey(), e.getValue(), null);
                } else if (old.latitude != e.getValue().latitude || old.longitude != e.getValue().longitude) {
                    tell(listener, 2, e.getKey(), e.getValue(), null);
                }
            }
            if (ready) {
                tell(listener, 3, null, null, null);
            }
        }
        inside = now;
    }

    /** Event 0 entered, 1 exited, 2 moved, 3 ready, 4 error; dropped if the listener has gone. */
    private void tell(final GeoQueryEventListener listener, final int event, final String key,
                      final GeoLocation location, final FirebaseError error) {
        final Object token = listeners.get(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.get(listener) != token) {
                    return;
                }
                switch (event) {
                    case 0: listener.onKeyEntered(key, location); break;
                    case 1: listener.onKeyExited(key); break;
                    case 2: listener.onKeyMoved(key, location); break;
                    case 3: listener.onGeoQueryReady(); break;
                    default: listener.onGeoQueryError(error); break;
                }
            }
        });
    }
}
