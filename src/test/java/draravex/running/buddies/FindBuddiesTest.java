/*
 * Checks the Find Buddies list end to end. Runners sign in one after another and each leaves a run
 * start at known coordinates. A viewer then opens the list from a fixed device position, and the
 * rows are compared as "name match%" text. The tests cover ranking, opening a profile, searching
 * around a point picked on a map, buddies-only profiles, runners without stats or who move away,
 * and the match formula on hand-built stats.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Calendar;

import draravex.running.buddies.model.RunRecord;
import draravex.running.buddies.model.RunStats;

public class FindBuddiesTest extends BuddyAppTest {

    @Test
    public void listsRunnersNearbyByMatchAndSearchesAroundAPickedPlace() {
        // Bob starts about 1 km north of the device position that openFindBuddies sets, and carol
        // about 130 m from it. Alice, signed in last, is the viewer.
        MainActivity main = signIn("bob@gmail.com");
        startedRunAt(52.5300, 13.4000);
        logout(main);
        main = signIn("carol@gmail.com");
        startedRunAt(52.5200, 13.4000);
        logout(main);
        main = signIn("alice@gmail.com");
        ListView list = openFindBuddies(main);
        assertEquals("Find Buddies", main.getTitle());
        // Carol, the nearer runner, comes first with the higher match, so rows run from best match
        // down.
        assertEquals("carol 32.9%, bob 30.0%", rows(list));

        list.getChildAt(0).performClick();
        BuddyProfileActivity profile = next(main, BuddyProfileActivity.class);
        pump(300);
        assertEquals("carol", text(profile.getWindow().getDecorView(), R.id.buddy_name));
        // The profile of a runner who is not yet a buddy offers only the invite button.
        assertEquals("invite", buttons(profile));

        shadowOf(main).clickMenuItem(R.id.action_pick_map);
        Intent pickIntent = shadowOf(main).getNextStartedActivity();
        PickMapActivity pick = Robolectric.buildActivity(PickMapActivity.class, pickIntent).setup().get();
        pump(200);
        // The picker's map is reached through its first fragment's child fragment manager by the
        // google_map tag. Clicking the map view drops a marker at the camera target with a 2 km
        // circle around it.
        SupportMapFragment mapFragment = (SupportMapFragment) pick.getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentByTag("google_map");
        ((ViewGroup) mapFragment.getView()).getChildAt(0).performClick();
        GoogleMap map = mapFragment.getMap();
        assertEquals(map.getCameraPosition().target, map.getMarkers().get(0).getPosition());
        assertEquals(2000, map.getCircles().get(0).getRadius(), 0);
        // Accepting sets RESULT_OK. The main screen is then handed that result by hand, against
        // the same intent it started.
        shadowOf(pick).clickMenuItem(R.id.action_accept);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());

        shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, null);
        pump(500);
        // Around the picked point no runner is found, so the list is empty and the empty view
        // shows the nearby-buddies text.
        assertEquals("", rows(list));
        assertEquals(main.getString(R.string.text_empty_nearby_buddies),
                text(main.findViewById(android.R.id.empty), R.id.text_empty));
    }

    @Test
    public void buddiesOnlyProfilesShowToBuddiesAndTheUserNeverSeesThemself() {
        MainActivity main = signIn("alice@gmail.com");
        String alice = uid();
        startedRunAt(52.5211, 13.4011);
        logout(main);
        for (String runner : new String[]{"carol@gmail.com", "dave@gmail.com"}) {
            main = signIn(runner);
            startedRunAt(52.5200, 13.4000);
            // Both carol and dave set readProf to 1, but only dave also accepts alice as a buddy.
            // Per the expected rows, that flag keeps a profile from viewers who are not buddies.
            Util.getFirebasePublicInfoRef(null).child("readProf").setValue(1);
            if (runner.startsWith("dave")) {
                FirebaseUtil.acceptBuddyRequest(alice);
            }
            pump(200);
            logout(main);
        }
        main = signIn("alice@gmail.com");
        ListView list = openFindBuddies(main);
        // Carol stays hidden, and alice, right beside the device, never lists herself. Dave, the
        // buddy, shows with his buddy mark visible.
        assertEquals("dave 32.9%", rows(list));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.buddy_mark).getVisibility());
    }

    @Test
    public void aRunnerWithoutStatsIsListedAndOneGoneBeforeTheirProfileCameIsNot() {
        String alice = register("alice@gmail.com");
        String dave = register("dave@gmail.com");
        MainActivity main = signIn("carol@gmail.com");
        startedRunAt(52.5200, 13.4000);
        FirebaseUtil.acceptBuddyRequest(alice);
        // The signed-in carol's stats node is removed, yet she is still listed below with the same
        // 32.9% she got from this spot in the first test.
        Util.getFirebaseUserStatsRef(null).removeValue();
        pump(200);
        logout(main);
        main = signIn("alice@gmail.com");
        ListView list = openFindBuddies(main);
        assertEquals("carol 32.9%", rows(list));
        // dave's run starts nearby, his next one far away, before his profile has been read
        Util.getGeoFireStart().setLocation(dave, new GeoLocation(52.5200, 13.4000));
        Util.getGeoFireStart().setLocation(dave, new GeoLocation(48.1400, 11.5800));
        pump(500);
        // The far second location wins, so dave is not added and carol's row is unchanged.
        assertEquals("carol 32.9%", rows(list));
        drawer(main, 2);
        // On the Buddies screen, drawer item 2, carol appears on the first tab with a match of
        // 0.0%.
        assertEquals("carol 0.0%", rows(buddyTab(main, 0)));
    }

    @Test
    public void matchWeighsNearnessThenSharedHoursThenSimilarRuns() {
        RunStats none = new RunStats();
        RunStats mondayMorning5k = stats(Calendar.MONDAY, 7, 5000);
        RunStats tuesdayEvening7k = stats(Calendar.TUESDAY, 19, 7000);

        // no runs on either side: only nearness counts, 2.5 km of 10 km gone
        assertEquals(25f, Util.calculateMatchFactor(2500, none, none), 0.01f);
        // Runs on only one side count like none, so the result is still the 25 from nearness
        // alone.
        assertEquals(25f, Util.calculateMatchFactor(2500, mondayMorning5k, none), 0.01f);
        assertEquals(0f, Util.calculateMatchFactor(0, none, none), 0.01f);
        // the same runs a metre apart are a perfect match
        assertEquals(100f, Util.calculateMatchFactor(1, mondayMorning5k, mondayMorning5k), 0f);
        // no shared day or hour, distances 2 km apart, same time
        assertEquals(61f, Util.calculateMatchFactor(2500, mondayMorning5k, tuesdayEvening7k), 0.01f);
    }

    /** Puts the device beside the runners' start and opens Find Buddies. */
    private static ListView openFindBuddies(MainActivity main) {
        deviceAt(main, 52.5210, 13.4010);
        drawer(main, 3);
        return (ListView) main.findViewById(android.R.id.list);
    }

    /**
     * Builds stats from one 30-minute run (1,800,000 ms) of the given length. The start keeps the
     * current week, minute and second, and only the weekday and hour of day are set. The 5000 m
     * and 7000 m runs therefore differ in pace as well as in day and hour.
     */
    private static RunStats stats(int day, int hour, double metres) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_WEEK, day);
        start.set(Calendar.HOUR_OF_DAY, hour);
        RunRecord run = new RunRecord();
        run.startT = start.getTimeInMillis();
        run.distance = metres;
        run.duration = 30 * 60 * 1000;
        return Util.calculateRunStats(Arrays.asList(run));
    }
}
