/*
 * Handles each location broadcast on an IntentService worker thread, then releases the wake lock
 * held by LocationReceiver. Without an active workout the fix is simply posted on EventBus; during
 * a workout it is appended to the workout path and adds to its distance unless Util.rejectLocation
 * turns it down. With testing enabled, the real fix is replaced by a synthetic one stepped a small
 * random offset from the last path point.
 */
package draravex.running.buddies;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import draravex.running.buddies.event.LocationEvent;
import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.Workout;

public class LocationUpdateService extends IntentService {
    private static final String TAG = "LocationUpdateService";
    private Random mRandom = new Random();
    List<LatLng> mMockDirections = new ArrayList<>();

    public LocationUpdateService() {
        super("LocationUpdateService");
        mMockDirections.add(new LatLng(0, 0.000365));
        mMockDirections.add(new LatLng(0.000365, 0.000365));
        mMockDirections.add(new LatLng(-0.000365, 0.000365));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fused location updates sent to a PendingIntent carry the Location in the extras under
        // this key.
        Object loc = intent.getExtras().get("com.google.android.location.LOCATION");
        sendEvent((Location)loc);
        // Runs after sendEvent has finished, releasing the wake lock the receiver took when it
        // started this service.
        LocationReceiver.completeWakefulIntent(intent);
    }

    private void sendEvent(Location loc) {
        Workout workout = Util.getActiveWorkout();
        if (loc != null) {
            // Only the first fix sets the query location; later fixes leave it unchanged.
            if (Util.getLastQueryLocation() == null) {
                Util.setLastQueryLocation(loc);
            }
            if (workout == null) {
                EventBus.getDefault().post(new LocationEvent(loc));
            } else {
                RunLocation endPoint;
                // init stays true for an empty path; the end point is then built from the fix
                // itself.
                boolean init = true;
                if (workout.path.size() > 0) {
                    endPoint = workout.path.get(workout.path.size()-1);
                    init = false;
                } else {
                    endPoint = Util.createRunLocation(loc);
                }
                Location newLoc = null;
                if (SettingsHelper.isTestingEnabled()) {
                    newLoc = new Location(loc);
                    // Each step moves 0.000365 degrees east plus 0, +0.000365 or -0.000365 degrees
                    // in latitude, picked at random; accuracy is random in [0, 50).
                    LatLng dt = mMockDirections.get(mRandom.nextInt(mMockDirections.size()));
                    newLoc.setAccuracy(mRandom.nextFloat()*50);
                    // On the first point the synthetic fix keeps the real coordinates.
                    if (!init) {
                        newLoc.setLatitude(endPoint.getLat() + dt.latitude);
                        newLoc.setLongitude(endPoint.getLng() + dt.longitude);
                    }
                    newLoc.setTime(System.currentTimeMillis());
                } else {
                    newLoc = loc;
                }

                if (!Util.rejectLocation(workout.path, newLoc)) {
                    workout.path.add(Util.createRunLocation(newLoc));
                    if (workout.path.size() > 1) {
                        RunLocation lastEnd = workout.path.get(workout.path.size() - 2);
                        // distanceTo gives metres from the previous path point; it is added only
                        // while lastPauseStart is negative, though the point joins the path either
                        // way.
                        if (workout.lastPauseStart < 0) workout.distance += Util.createLocation(lastEnd).distanceTo(newLoc);
                    } else {
                        // The first accepted point starts the distance at zero.
                        workout.distance = 0.0;
                    }
                    EventBus.getDefault().post(new LocationEvent(newLoc));
                }
            }
        }
    }
}
