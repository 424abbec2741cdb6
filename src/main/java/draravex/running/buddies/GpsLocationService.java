/*
 * Bound and started Android service that owns a Google Play services client for the fused location
 * provider. Once the client connects, it builds a high-accuracy request at a 10 s interval and 5 s
 * fastest interval, and updates are delivered as broadcasts to LocationReceiver through a
 * PendingIntent rather than to this service. startLocationUpdate and stopLocationUpdate may be
 * called before the connection is up; a flag guarded by lock records a pending start that
 * onConnected then carries out. Clients reach the instance through LocationServiceBinder.
 */
package draravex.running.buddies;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GpsLocationService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "GpsLocationService";
    /**
     * Intervals are in milliseconds: 5000 is 5 s, and 10000 below is 10 s.
     */
    private static final long LOCATION_FASTEST_INTERVAL = 5000L;
    private static final long LOCATION_INTERVAL = 10000L;
    public static final int MESSAGE_GET_LOCATION = 12345;
    /**
     * Request code of the broadcast PendingIntent built in onCreate.
     */
    public static final int REQUEST_GET_LOCATION = 14792;
    List<LatLng> mMockDirections = new ArrayList<>();

    public GpsLocationService() {
        mMockDirections.add(new LatLng(0, 0.000365));
        mMockDirections.add(new LatLng(0.000365, 0.000365));
        mMockDirections.add(new LatLng(-0.000365, 0.000365));
        // Set in the constructor so both exist before any client or callback can use them.
        lock = new Object();
        pendingStartUpdate = false;
    }

    public class LocationServiceBinder extends Binder {
        GpsLocationService getService() {
            // Return this service instance so clients can call its public methods
            return GpsLocationService.this;
        }
    }

    /**
     * The same binder is handed to every client that binds.
     */
    private final IBinder mBinder = new LocationServiceBinder();
    private Set<Handler> handlers = new HashSet<>();
    private GoogleApiClient mGoogleApiClient;
    private Location mLocation;
    private PendingIntent mPendingIntent;
    private Object lock;
    private boolean pendingStartUpdate;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent passed here can be null.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Intent i = new Intent(this, LocationReceiver.class);
        // With FLAG_CANCEL_CURRENT any existing PendingIntent with this request code is cancelled
        // and a new one created.
        mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_GET_LOCATION, i, PendingIntent.FLAG_CANCEL_CURRENT);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connection is asynchronous; onConnected or onConnectionFailed follows later.
        mGoogleApiClient.connect();
    }

    @Override
    public void onDestroy() {
        // Updates sent to the PendingIntent go on for an active run; only the connection ends.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public Location getLocation() {
        // Can return null when the provider has no location yet.
        return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    }

    /**
     * Built in onConnected, and used by startLocationUpdate only once the client reports it is
     * connected.
     */
    LocationRequest mLocationRequest;

    @Override
    public void onConnected(Bundle connectionHint) {

        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(LOCATION_INTERVAL);
        mLocationRequest.setFastestInterval(LOCATION_FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Under the same lock as start and stop, so a start requested around connection time is
        // either run here or run directly, and a stop can cancel it first.
        synchronized (lock) {
            if (pendingStartUpdate) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                        mLocationRequest,
                        mPendingIntent);
                pendingStartUpdate = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    public void startLocationUpdate() {
        synchronized (lock) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                        mLocationRequest,
                        mPendingIntent);
            } else {
                // Deferred: onConnected issues the request once the client is ready.
                pendingStartUpdate = true;
            }
        }

    }

    public void stopLocationUpdate() {
        synchronized (lock) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, mPendingIntent);
            } else {
                // Before connecting, stopping only cancels a deferred start; after connecting,
                // updates are removed by the same PendingIntent they were requested with.
                pendingStartUpdate = false;
            }
        }
    }

    public void registerListener(Handler handler) {
        // Kept in a set, so registering the same handler twice stores it once.
        handlers.add(handler);
        if (handlers.size() == 1) {
        }
    }

    public void unregisterListener(Handler handler) {
        handlers.remove(handler);
    }
}
