/*
 * Checks the main screen's navigation and start-up. It covers which fragment fills the content
 * frame for each drawer item, which activities the drawer and menu start, and what logout leaves
 * behind. It also covers how the screen opens on a later start, after the cloud session has ended,
 * or from a notification's extras. shown() pumps before looking so pending fragment transactions
 * have been applied.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppTest {

    private static Fragment shown(MainActivity main) {
        pump(200);
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * getNextStartedActivity consumes the intent, so each call reads the next activity the main
     * screen started.
     */
    private static String started(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theDrawerAndMenuLeadToEveryScreenAndLogoutSignsOut() {
        MainActivity main = signIn("ann.runner@example.com");
        StartRunFragment run = (StartRunFragment) shown(main);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer item 4 is a disabled "---" separator between the fragment screens and the items
        // that start activities.
        assertEquals("---", drawer.getAdapter().getItem(4));
        assertFalse(drawer.getAdapter().isEnabled(4));
        // A run is started so the run screen has a ticking timer and an event subscription to drop
        // when another screen replaces it.
        RecordRunTest.start(main);
        shadowOf(drawer).performItemClick(1);
        assertTrue(shown(main) instanceof WorkoutFragment);
        // the run screen left goes quiet: no clock ticking, no events
        assertFalse(run.timerHandler.hasCallbacks(run.runTimer));
        assertFalse(EventBus.getDefault().isRegistered(run));
        shadowOf(drawer).performItemClick(2);
        assertTrue(shown(main) instanceof BuddiesFragment);
        shadowOf(drawer).performItemClick(3);
        assertTrue(shown(main) instanceof ExploreFragment);
        // no Workouts or Buddies tab stays behind on the screens left
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof CardListFragment);
        }
        shadowOf(drawer).performItemClick(0);
        assertTrue(shown(main) instanceof StartRunFragment);
        // Items 5 and 6 start ProfileActivity and SettingsActivity, and the Settings menu action
        // starts the same activity as item 6.
        shadowOf(drawer).performItemClick(5);
        assertEquals(ProfileActivity.class.getName(), started(main));
        shadowOf(drawer).performItemClick(6);
        assertEquals(SettingsActivity.class.getName(), started(main));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started(main));

        // Logout finishes the main screen, clears the Firebase auth and leads to a login screen
        // whose Google button is visible.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        assertTrue(main.isFinishing());
        assertNull(Util.getFirebase().getAuth());
        LoginActivity login = next(main, LoginActivity.class);
        pump(300);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_with_google).getVisibility());
    }

    @Test
    public void aLaterStartRegistersTheDeviceAndFollowsTheModel() {
        signInWithGoogle("ann.runner@example.com");
        // the app's next start, on the kept session
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        FitReminderActivity fit = next(login, FitReminderActivity.class);
        fit.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(fit, MainActivity.class);
        // The registration ID kept in the local database must be non-empty and match the one in
        // SettingsHelper.
        pumpUntil(Util::isGcmRegistered);
        String regId = Util.getDbHelper().getGcmRegistration().first;
        assertFalse(regId.isEmpty());
        assertEquals(regId, SettingsHelper.getGcmRegistrationId(main));

        // Changing dispName in the cloud updates the in-memory app user after a pump.
        Util.getFirebasePublicInfoRef(null).child("dispName").setValue("Annie");
        pump(300);
        assertEquals("Annie", Util.getAppUser().getPublicInfo().getDispName());
    }

    @Test
    public void theMainScreenOpensWhenTheCloudSessionHasEnded() {
        signIn("ann.runner@example.com");
        // the session ends (expires) while the app keeps its user; the screen is made again
        Util.getFirebase().unauth();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even without a cloud session, the rebuilt main screen opens on the run screen.
        assertTrue(shown(main) instanceof StartRunFragment);
    }

    @Test
    public void notificationsOpenTheBuddies() {
        signInWithGoogle("ann.runner@example.com");
        for (String mode : new String[]{"new_request", "new_message"}) {
            // as LoginActivity hands on a tapped notification's extras
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("open_mode", mode).putExtra("buddy_id", SignInTest.uid());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
            Fragment buddies = shown(main);
            assertTrue(buddies instanceof BuddiesFragment);
            int tab = ((ViewPager) buddies.getView().findViewById(R.id.pager)).getCurrentItem();
            // A new request opens the Buddies pager on tab 1, and a new message on tab 0.
            assertEquals("new_request".equals(mode) ? 1 : 0, tab);
        }
    }
}
