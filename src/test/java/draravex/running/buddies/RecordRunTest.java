/*
 * Exercises recording a run on the main screen through simulated GPS fixes, the map, and the
 * pause, resume and stop buttons. The static helpers (`openMain`, `start`, `fix`, `recordRun`,
 * `text`, `map`) are also called from SaveRunTest to reach the save screen. `recordRun` shifts the
 * active workout's start times back two minutes instead of waiting, then feeds three fixes 0.001°
 * of longitude apart. The tests also cover the too-short-run dialog surviving a recreate, step
 * counting from a step-counter sensor with Fit on, stopping location updates before the client
 * connects, and the rules by which `Util.rejectLocation` drops a fix.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.Workout;

public class RecordRunTest extends AppTest {

    /** A fix time (GPS times are epoch milliseconds). */
    static final long T0 = 1500000000000L;

    /** Signs in, skips (or connects) Fit on the reminder, and lands on the run screen. */
    static MainActivity openMain(boolean connectFit) {
        LoginActivity login = signInWithGoogle("runner@gmail.com");
        FitReminderActivity reminder = next(login, FitReminderActivity.class);
        // Connecting on the reminder screen turns Fit on (`countsStepsWithFitOn` asserts this)
        // before Skip moves on to Main.
        if (connectFit) {
            reminder.findViewById(R.id.button_connect).performClick();
            pump(300);
        }
        reminder.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(reminder, MainActivity.class);
        pump(300);
        return main;
    }

    /** Taps Start; with no fix yet the weak-signal dialog asks, and Continue starts the run. */
    static void start(MainActivity main) {
        main.findViewById(R.id.start_run).performClick();
        pump(100);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    static void click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserting that the latest dialog is showing makes a missing dialog fail here, instead of
        // clicking a stale one.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        pump(200);
    }

    /** A GPS fix on the device, accurate to 10 m. */
    static void fix(double lat, double lng, long time) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        // A 10 m accuracy passes the accuracy check. `rejectsBadFixes` shows that 60 m is refused.
        loc.setAccuracy(10f);
        loc.setTime(time);
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        pump(300);
        later(11000);
    }

    /** Starts a run that began two minutes ago (the run's clock is the wall clock) with a 3-point route. */
    static Workout recordRun(MainActivity main) {
        start(main);
        Workout w = Util.getActiveWorkout();
        // Both the workout start and the current run segment start are moved back by 120000 ms, so
        // the duration reads about two minutes without waiting.
        w.startTime -= 120000;
        w.lastRunStart -= 120000;
        for (int i = 0; i < 3; i++) {
            // Three fixes 10 s apart, each 0.001° further east at latitude 1°. That is roughly
            // 111.3 m per step and 222.6 m in all, shown as "0.22 km".
            fix(1.0, 1.0 + i * 0.001, T0 + i * 10000);
        }
        return w;
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static GoogleMap map(MainActivity main) {
        // The map fragment is a child of the fragment in `content_frame`, found by the tag
        // "google_map".
        return ((SupportMapFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag("google_map")).getMap();
    }

    @Test
    public void recordsRunWithPauseAndStops() {
        MainActivity main = openMain(false);
        // The distance line stays hidden until a run is under way.
        assertEquals(View.GONE, main.findViewById(R.id.info_distance).getVisibility());
        Workout w = recordRun(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.stop_run).getVisibility());
        assertEquals(3, map(main).getPolylines().get(0).getPoints().size());
        assertEquals(1, map(main).getMarkers().size());
        assertEquals("0.22 km", text(main, R.id.info_distance));
        assertTrue(text(main, R.id.info_duration).startsWith("0:02:0"));

        // a fix while paused extends the route but not the distance
        main.findViewById(R.id.pause_run).performClick();
        fix(1.0, 1.003, T0 + 30000);
        main.findViewById(R.id.pause_run).performClick();
        fix(1.0, 1.004, T0 + 40000);
        assertEquals(5, map(main).getPolylines().get(0).getPoints().size());
        assertEquals("0.33 km", text(main, R.id.info_distance));

        main.findViewById(R.id.stop_run).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveRunActivity.class.getName(), intent.getComponent().getClassName());
        // The default here is true, so the assert also fails if the extra is absent. The save
        // screen must open editable.
        assertFalse(intent.getBooleanExtra("readOnly", true));
        Workout saved = Util.getSavedWorkout();
        assertEquals(5, saved.path.size());
        // The saved workout's end time is set while the active workout `w` keeps a negative one.
        // This shows the end time is set only on the saved workout.
        assertEquals(333.9, saved.distance, 1);
        // The two-minute shift plus the little real time that passed gives a duration between 120
        // and 125 s.
        assertTrue(saved.duration >= 120000 && saved.duration < 125000);
        // The single pause splits the run into two run segments.
        assertEquals(2, saved.runs.size());
        assertEquals(1, saved.pauses.size());
        assertTrue(saved.endTime > 0);
        assertTrue(w.endTime < 0);
    }

    @Test
    public void tooShortOrEmptyRunAsksToContinueOrDiscard() {
        MainActivity main = openMain(false);
        // no route at all
        start(main);
        // Stopping with no fixes at all must still ask the question rather than open the save
        // screen.
        main.findViewById(R.id.stop_run).performClick();
        pump(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_duration_too_short),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button keeps the run going: Stop stays visible and the workout is still
        // active.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.stop_run).getVisibility());
        assertTrue(Util.getActiveWorkout() != null);

        // a route, but two minutes with 70 s of it in a pause still open: 50 s is under the minimum
        Workout w = Util.getActiveWorkout();
        w.startTime -= 120000;
        fix(1.0, 1.0, T0);
        main.findViewById(R.id.pause_run).performClick();
        // The pause is still open when Stop is pressed, so its 70 s up to now counts as paused
        // time.
        w.lastPauseStart -= 70000;
        main.findViewById(R.id.stop_run).performClick();
        pump(200);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_duration_too_short),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivity());
        // the screen turns with the question up: it is asked again
        main.recreate();
        pump(200);
        // `recreate` swaps in a new activity. `controller(main).get()` returns that new instance
        // for the checks that follow.
        main = controller(main).get();
        // The negative button discards the run: no active workout, Start shown, Stop hidden, and
        // the route removed from the map.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(Util.getActiveWorkout());
        assertEquals(View.VISIBLE, main.findViewById(R.id.start_run).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.stop_run).getVisibility());
        assertTrue(map(main).getPolylines().isEmpty());
    }

    @Test
    public void countsStepsWithFitOn() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The step-counter sensor is added before the app opens so it is present when the run
        // starts.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        MainActivity main = openMain(true);
        assertTrue(SettingsHelper.isFitEnabled());
        start(main);
        pump(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_fit).getVisibility());
        // These are cumulative counter readings, so steps are taken relative to the first: 550 −
        // 500 = 50.
        for (float count : new float[]{500, 520, 550}) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(counter, new float[]{count}).build());
        }
        assertEquals(50, Util.getActiveWorkout().steps);
    }

    @Test
    public void updatesStoppedBeforeTheLocationClientConnectsNeverStart() {
        GpsLocationService gps = Robolectric.buildService(GpsLocationService.class).get();
        // The service is built without a lifecycle, so `onCreate` is called directly.
        gps.onCreate(); // its client connects later, on the main looper
        gps.startLocationUpdate();
        // Stopping right after starting, before the client has connected, must leave no listener
        // registered once the looper has run.
        gps.stopLocationUpdate();
        pump(300);
        assertTrue(shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void rejectsBadFixes() {
        List<RunLocation> path = new ArrayList<>();
        // Even with an empty path, a fix accurate only to 60 m is refused.
        assertTrue(Util.rejectLocation(path, Util.createLocation(1, 1, 60f, 0)));
        Location first = Util.createLocation(1, 1, 10f, 0);
        first.setTime(100000);
        assertFalse(Util.rejectLocation(path, first));
        path.add(Util.createRunLocation(first));

        Location next = Util.createLocation(1, 1.001, 10f, 0);
        next.setTime(90000);
        // An earlier time than the last point (90000 vs 100000) is refused.
        assertTrue("earlier", Util.rejectLocation(path, next));
        next.setTime(105000);
        // Exactly 5000 ms after the last point is refused. One millisecond more (105001) is
        // accepted, so the gap must be strictly over 5 s.
        assertTrue("5 s after", Util.rejectLocation(path, next));
        next.setTime(105001);
        assertFalse(Util.rejectLocation(path, next));
        next.setLongitude(1.00005);
        // A 0.00005° shift at latitude 1° is about 5.6 m, too close to the last point to be kept.
        assertTrue("5 m away", Util.rejectLocation(path, next));
        // A null path is treated as a reason to refuse, not as an error.
        assertTrue(Util.rejectLocation(null, first));
    }
}
