package draravex.running.buddies;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the fused location updates that GpsLocationService requests and hands each one to
 * LocationUpdateService, keeping the device awake until the service calls completeWakefulIntent.
 */
public class LocationReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent keeps its extras, so the service finds the fix where the sender put it.
        intent.setClass(context, LocationUpdateService.class);
        startWakefulService(context, intent);
    }
}
