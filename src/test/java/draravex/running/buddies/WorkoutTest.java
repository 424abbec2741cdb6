/*
 * Exercises the workout history screen. Each test signs in through the Google path, seeds one
 * earlier session on the server, skips the fit reminder to reach the main screen, and opens the
 * workouts list from the navigation drawer. The tests check three things: the list shows a freshly
 * saved run beside the seeded one; widening the list's query leaves no stale rows; and a failed
 * route fetch offers a retry that draws the route once the path is back on the server. The oldRun
 * field lets a test change the seeded session after the list has synced it.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draravex.running.buddies.model.RunRecord;

public class WorkoutTest extends AppTest {

    /**
     * Set by openMain to the seeded session's server location; tests remove it or rewrite its path
     * to change what the route fetch finds.
     */
    private Firebase oldRun;

    /** Signs in as a runner with one earlier 5 km run on the server, and opens the main screen. */
    private MainActivity openMain() {
        FitReminderActivity reminder = next(signInWithGoogle("runner@gmail.com"), FitReminderActivity.class);
        Map<String, Object> run = new HashMap<>();
        run.put("ac", "0");
        // 5000.0 here is shown as "5 km" on the list card; dr is 1,800,000, the same span as eT
        // minus sT.
        run.put("ds", 5000.0);
        run.put("dr", 1800000L);
        run.put("sT", 1400000000000L);
        run.put("eT", 1400001800000L);
        run.put("t", 1400001800000L);
        // The two points differ only by 0.05 in the second coordinate and carry the start and end
        // times; failedRouteFetchOffersRetry writes this same path back and expects 2 drawn
        // points.
        run.put("path", Arrays.asList(point(2.0, 2.0, 1400000000000L), point(2.0, 2.05, 1400001800000L)));
        oldRun = Util.getFirebaseUserSessionsRef(null).child("old");
        oldRun.setValue(run);
        reminder.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(reminder, MainActivity.class);
        pump(300);
        return main;
    }

    private static Map<String, Object> point(double lat, double lng, long t) {
        Map<String, Object> p = new HashMap<>();
        p.put("l", lat);
        p.put("g", lng);
        p.put("t", t);
        return p;
    }

    private static ListView openWorkouts(MainActivity main) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Clicks the drawer's second row (position 1, id 1); the list is looked up only afterwards
        // because it belongs to the page this click brings up.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        pump(1000);
        ListView list = (ListView) main.findViewById(android.R.id.list);
        return list;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps the card: the run's screen opens read-only and fetches the route from the backend. */
    private static SaveRunActivity open(MainActivity main, View card) {
        card.performClick();
        SaveRunActivity read = next(main, SaveRunActivity.class);
        View refresh = read.findViewById(R.id.button_refresh);
        // Stops on either outcome: the retry button showing after a failed fetch, or a drawn route
        // with at least one point; && binds tighter than ||.
        pumpUntil(() -> refresh.getVisibility() == View.VISIBLE
                || !map(read).getPolylines().isEmpty() && route(read) > 0);
        return read;
    }

    private static GoogleMap map(SaveRunActivity read) {
        return ((SupportMapFragment) read.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .getChildFragmentManager().findFragmentByTag("google_map")).getMap();
    }

    /** Points of the route drawn last. */
    private static int route(SaveRunActivity read) {
        List<Polyline> lines = map(read).getPolylines();
        // With no polyline drawn, lines.get(-1) throws, which is why the wait in open checks
        // isEmpty before calling this.
        return lines.get(lines.size() - 1).getPoints().size();
    }

    @Test
    public void listsLocalAndNewRunsAndShowsRoute() {
        MainActivity main = openMain();
        // a run recorded and saved today: on the server only, until the list syncs it
        RecordRunTest.recordRun(main);
        main.findViewById(R.id.stop_run).performClick();
        next(main, SaveRunActivity.class).findViewById(R.id.button_save).performClick();
        pump(500);
        assertEquals(2L, Util.getFirebaseUserStatsRef(null).child("count").readNow().getValue());

        ListView list = openWorkouts(main);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View newest = list.getChildAt(0);
        // The same run reads "0.22 km" on its own screen below, so the card and the run screen
        // round the distance differently.
        assertEquals("0.2 km", text(newest, R.id.workout_distance));
        assertEquals("2m", text(newest, R.id.workout_duration));
        assertEquals("5 km", text(list.getChildAt(1), R.id.workout_distance));
        // Opening the list has brought the new run into the local database, so it now holds both
        // runs.
        List<RunRecord> local = Util.getDbHelper().getAllRunRecords(Util.getAppUser().getUid());
        assertEquals(2, local.size());

        SaveRunActivity read = open(main, newest);
        assertEquals(3, route(read));
        assertEquals(2, map(read).getMarkers().size());
        assertEquals("0.22 km", ((TextView) read.findViewById(R.id.txtDist)).getText().toString());
    }

    @Test
    public void readingFurtherBackTellsTheListItEmptied() {
        ListView list = openWorkouts(openMain());
        assertEquals(1, list.getChildCount());
        ((FirebaseListAdapter<?>) list.getAdapter()).readMore();
        // the list lays out (here: resized) before the wider query has delivered
        list.layout(0, 0, list.getWidth(), list.getHeight() / 2);
        // Had the adapter's count dropped without a change notification, ListView's layout would
        // throw IllegalStateException; zero rows shows the list was told.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void failedRouteFetchOffersRetry() {
        MainActivity main = openMain();
        ListView list = openWorkouts(main);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("5 km", text(list.getChildAt(0), R.id.workout_distance));
        // the session is gone from the server since the list was synced
        oldRun.removeValue();
        pump(100);

        SaveRunActivity read = open(main, list.getChildAt(0));
        View refresh = read.findViewById(R.id.button_refresh);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(read.getString(R.string.error_fetch_map),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // route() would throw with no polyline at all, so this also shows an empty polyline was
        // drawn after the failure.
        assertEquals(0, route(read));

        // Only the path is restored; the session's other fields stay deleted.
        oldRun.child("path").setValue(new ArrayList<>(Arrays.asList(point(2.0, 2.0, 1400000000000L), point(2.0, 2.05, 1400001800000L))));
        refresh.performClick();
        pumpUntil(() -> refresh.getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, refresh.getVisibility());
        assertEquals(2, route(read));
    }
}
