/*
 * Robolectric scenarios for the buddy link between users who take turns signing in on one device.
 * Each test acts through the Buddies screen's tabs and BuddyProfileActivity, then checks both the
 * views and the Firebase tree under buddies. The profile's buttons and tabs are checked against
 * the link's state (none, sent, received, accepted), and each action that changes the link is
 * followed to its stored result. The helpers at the end read the profile's tab strip and simulate
 * a process restore.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class BuddiesTest extends BuddyAppTest {

    @Test
    public void invitationFoundNearbyIsAcceptedAndBothBecomeBuddies() {
        MainActivity main = signIn("bob@gmail.com");
        String bob = uid();
        // Bob's stored run start, with Alice's fix 0.001 degrees off on each axis, is what lets
        // the list at drawer position 3 show him as its first row.
        startedRunAt(52.5200, 13.4000);
        logout(main);
        main = signIn("alice@gmail.com");
        String alice = uid();
        deviceAt(main, 52.5210, 13.4010);
        drawer(main, 3);
        ((ListView) main.findViewById(android.R.id.list)).getChildAt(0).performClick();
        BuddyProfileActivity profile = next(main, BuddyProfileActivity.class);
        pump(300);
        profile.findViewById(R.id.button_invite).performClick();
        ((EditText) dialog().findViewById(R.id.edit_message)).setText("Sunday long run?");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming the invite closes the profile at once; the request then shows on Alice's sent
        // tab.
        assertTrue(profile.isFinishing());
        drawer(main, 2);
        assertEquals("bob 0.0%", rows(buddyTab(main, 2)));
        logout(main);

        main = signIn("bob@gmail.com");
        drawer(main, 2);
        ListView requests = buddyTab(main, 1);
        assertEquals("alice 0.0%", rows(requests));
        assertEquals(View.VISIBLE, requests.getChildAt(0).findViewById(R.id.message_icon).getVisibility());
        requests.getChildAt(0).performClick();
        profile = next(main, BuddyProfileActivity.class);
        pump(300);
        assertEquals("accept reject", buttons(profile));
        assertEquals("Sunday long run?", text(profile.getWindow().getDecorView(), R.id.invite_message));
        // The incoming request is stored under Bob's uid and keyed by Alice's.
        assertEquals(true, tree("buddies/" + bob + "/in/" + alice + "/r"));

        profile.findViewById(R.id.button_accept).performClick();
        pump(500);
        assertEquals("unbuddy", buttons(profile));
        assertEquals("alice is now your buddy.", shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
        // Acceptance clears both halves of the pending request and writes the accepted link on
        // each side, so either user lists the other on tab 0.
        assertNull(tree("buddies/" + bob + "/in"));
        assertNull(tree("buddies/" + alice + "/out"));
        assertNotNull(tree("buddies/" + bob + "/accepted/" + alice));
        assertNotNull(tree("buddies/" + alice + "/accepted/" + bob));
        assertEquals("alice 0.0%", rows(buddyTab(main, 0)));
    }

    @Test
    public void buttonsAndPanelsFollowTheLinkAndCancelRejectUnbuddyUndoIt() {
        // Carol is registered only so that Bob has an accepted buddy to unbuddy at the end.
        String carol = register("carol@gmail.com");
        MainActivity main = signIn("bob@gmail.com");
        String bob = uid();
        // Called with no request from Carol pending, it still yields an accepted link, which the
        // unbuddy step relies on.
        FirebaseUtil.acceptBuddyRequest(carol);
        pump(200);
        logout(main);
        main = signIn("alice@gmail.com");
        String alice = uid();
        // Sent through FirebaseUtil directly, skipping the invite dialog that the first test
        // covers.
        FirebaseUtil.insertBuddyRequest(bob, "hi");
        pump(200);

        drawer(main, 2);
        buddyTab(main, 2).getChildAt(0).performClick();
        BuddyProfileActivity profile = next(main, BuddyProfileActivity.class);
        pump(300);
        assertEquals("cancel", buttons(profile));
        // A sender sees only Stats; the receiver also gets Invitation, and an accepted buddy gets
        // Chat and Workouts.
        assertEquals("Stats", tabs(profile));
        profile.findViewById(R.id.button_cancel).performClick();
        pump(300);
        assertTrue(profile.isFinishing());
        // Cancelling leaves Alice with no entries, so her whole node is gone, not just the out
        // entry.
        assertNull(tree("buddies/" + alice));
        assertNull(tree("buddies/" + bob + "/in"));
        // A new request is needed because the cancel removed the first one; Bob rejects this one
        // below.
        FirebaseUtil.insertBuddyRequest(bob, "hi again");
        pump(200);
        logout(main);

        main = signIn("bob@gmail.com");
        drawer(main, 2);
        buddyTab(main, 1).getChildAt(0).performClick();
        profile = next(main, BuddyProfileActivity.class);
        pump(300);
        assertEquals("accept reject", buttons(profile));
        assertEquals("Invitation Stats", tabs(profile));
        profile.findViewById(R.id.button_reject).performClick();
        pump(300);
        assertTrue(profile.isFinishing());
        assertNull(tree("buddies/" + alice));
        assertNull(tree("buddies/" + bob + "/in"));

        buddyTab(main, 0).getChildAt(0).performClick();
        profile = next(main, BuddyProfileActivity.class);
        pump(300);
        assertEquals("unbuddy", buttons(profile));
        assertEquals("Chat Stats Workouts", tabs(profile));
        profile.findViewById(R.id.button_unbuddy).performClick();
        assertEquals("Remove carol from your buddies?", shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(profile.isFinishing());
        // After the reject and the unbuddy no user has any link, so the whole buddies tree is
        // empty.
        assertNull(tree("buddies"));
    }

    @Test
    public void profilesRestoredWithoutTheirBuddyShowNoButtonsOrPanels() {
        String bob = register("bob@gmail.com");
        MainActivity main = signIn("alice@gmail.com");
        FirebaseUtil.acceptBuddyRequest(bob);
        pump(200);
        logout(main);
        main = signIn("carol@gmail.com");
        FirebaseUtil.insertBuddyRequest(bob, "hi");
        pump(200);
        logout(main);

        main = signIn("bob@gmail.com");
        drawer(main, 2);
        // Tab 0 holds Alice as an accepted buddy and tab 1 holds Carol's request, so both kinds of
        // row are restored.
        restoreWithoutBuddy(main, buddyTab(main, 0).getChildAt(0));
        restoreWithoutBuddy(main, buddyTab(main, 1).getChildAt(0));
    }

    /**
     * Opens the row's profile and restores it as Android does once the app's process has gone,
     * with no buddy kept for it.
     */
    private static void restoreWithoutBuddy(MainActivity main, View row) {
        row.performClick();
        ActivityController<BuddyProfileActivity> profile = controller(next(main, BuddyProfileActivity.class));
        pump(300);
        Fragment shown = profile.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Clearing both app-context slots stands in for a dead process: the recreated profile
        // finds neither object it was opened with.
        Util.putAppContextObject("activeNearbyBuddy", null);
        Util.putAppContextObject("activeBuddyInfo", null);
        profile.recreate();
        pump(300);
        // The first fragment must have left the default bus, or it would still receive events
        // after the recreate.
        assertFalse(EventBus.getDefault().isRegistered(shown));
        // With no buddy to show, the recreated profile offers neither buttons nor tabs.
        assertEquals("", buttons(profile.get()));
        assertEquals("", tabs(profile.get()));
        // Ends the recreated activity so that the next call starts from a new profile.
        profile.pause().stop().destroy();
    }

    /**
     * Tab labels in order, joined by single spaces; an empty strip gives the empty string.
     */
    private static String tabs(BuddyProfileActivity profile) {
        ViewGroup tabs = (ViewGroup) profile.findViewById(R.id.tabs);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            s.append(i > 0 ? " " : "").append(((TextView) tabs.getChildAt(i)).getText());
        }
        return s.toString();
    }
}
