// Stand-in for Google Play services' FusedLocationProviderApi: hands on to Android's LocationManager (GPS provider).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    private final Map<PendingIntent, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newest last known fix of any provider, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        Location best = null;
        // Looks at every provider, enabled or not, and keeps the newest fix by time, where the
        // real API returns the fused provider's own latest location.
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    /** Each GPS fix is sent to the PendingIntent under KEY_LOCATION_CHANGED; a new request replaces an earlier one for the same intent. */
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
            final PendingIntent callbackIntent) {
        final Context context = client.getContext();
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Intent fillIn = new Intent().putExtra(KEY_LOCATION_CHANGED, location);
                try {
                    callbackIntent.send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    Log.w("FusedLocationApi", "location PendingIntent canceled", e);
                    removeLocationUpdates(client, callbackIntent);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        removeLocationUpdates(client, callbackIntent);
        synchronized (mListeners) {
            mListeners.put(callbackIntent, listener);
        }
        // Only GPS and the interval are used here; priority and fastest interval are ignored,
        // unlike the real API, which picks its sources by priority.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f,
                listener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        android.location.LocationListener listener;
        synchronized (mListeners) {
            listener = mListeners.remove(callbackIntent);
        }
        if (listener != null) {
            locationManager(client).removeUpdates(listener);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
