/*
 * Drives the Profile screen end to end: `openProfile` signs in, writes one 25-minute, 5 km run
 * under `sessions/<uid>/s1`, skips the Fit reminder and opens Profile from the drawer. The tests
 * then read the screen's fields, save edits, and check both the cloud tree and the local copies
 * (`Util.getDbHelper()` and `Util.getAppUser()`). They also cover how display names are limited in
 * length, and that a rejection dialog is shown again after the activity is recreated.
 * `openProfile` must run first in each test because it sets `uid`.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.Firebase;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class ProfileTest extends AppTest {

    /**
     * Set by `openProfile` from the signed-in auth data. It stays null until then, and every cloud
     * path the tests check is built from it.
     */
    private String uid;

    /** Signs in (with a run saved earlier in the cloud), skips Fit, opens Profile from the drawer. */
    private ProfileActivity openProfile() {
        LoginActivity login = signInWithGoogle("ann@example.com");
        FitReminderActivity reminder = next(login, FitReminderActivity.class);
        uid = AuthUtil.getAuthData().getUid();
        // The run starts one hour ago and lasts 1500000 ms (25 minutes), so it ends 35 minutes
        // before now.
        long start = System.currentTimeMillis() - 3600000;
        Map<String, Object> run = new HashMap<>();
        run.put("ds", 5000.0);
        run.put("dr", 1500000L);
        run.put("sT", start);
        run.put("eT", start + 1500000L);
        run.put("t", start);
        // The run is written before Main opens, so the Profile totals already include it: a count
        // of 1, 5000 m, 25 minutes.
        root().child("sessions/" + uid + "/s1").setValue(run);
        reminder.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(reminder, MainActivity.class);
        pump(500);
        // Drawer position 5 is the item that leads to ProfileActivity, as the following `next`
        // asserts.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(5);
        return next(main, ProfileActivity.class);
    }

    private static Firebase root() {
        return new Firebase(Util.getFirebaseUrl());
    }

    private static String text(ProfileActivity profile, int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static void save(ProfileActivity profile, String name) {
        ((EditText) profile.findViewById(R.id.edit_displayName)).setText(name);
        // Accepting through the menu item runs the same save path a user's tap would. The short
        // pump gives its work time to finish before the asserts read the results.
        shadowOf(profile).clickMenuItem(R.id.action_accept);
        pump(100);
    }

    @Test
    public void showAndEditProfile() {
        ProfileActivity profile = openProfile();
        // The default display name is the part of the email before the '@'.
        assertEquals("ann", text(profile, R.id.edit_displayName));
        assertEquals("Google+", text(profile, R.id.text_sign_in));
        assertEquals("ann@example.com", text(profile, R.id.text_email));
        assertEquals("1", text(profile, R.id.txtCount));
        assertEquals("5 km", text(profile, R.id.txtTotalDist));
        assertEquals("25m", text(profile, R.id.txtTotalDur));
        // The pattern is formatted in the default locale, so the decimal separator matches the
        // screen's. 25 minutes over 5 km gives 5.00 min/km.
        assertEquals(String.format("%.2f min/km", 5.0), text(profile, R.id.txtPace));

        ((EditText) profile.findViewById(R.id.edit_places)).setText("Riverside Park");
        save(profile, "Ann Runner");

        // A valid save closes the screen. The name goes to `public_info` and the places go to
        // `stats`, both in the cloud and in the local copies.
        assertTrue(profile.isFinishing());
        assertEquals("Ann Runner", root().child("public_info/" + uid + "/dispName").readNow().getValue());
        assertEquals("Riverside Park", root().child("stats/" + uid + "/places").readNow().getValue());
        assertEquals("Ann Runner", Util.getDbHelper().getUserByUid(uid).getPublicInfo().getDispName());
        assertEquals("Riverside Park", Util.getAppUser().getRunStats().getPlaces());
        // the closed screen's form leaves the event bus
        Fragment form = profile.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The form fragment is fetched before the teardown so the check after `destroy` tests that
        // same instance.
        controller(profile).pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(form));
    }

    @Test
    public void displayNameLimits() {
        ProfileActivity profile = openProfile();
        // Each row pairs a rejected name with the message its dialog must show.
        String[][] rejected = {
                {"ab", profile.getString(R.string.error_name_too_short)},
                {new String(new char[50]).replace('\0', 'x'), profile.getString(R.string.error_name_too_long)}};
        for (String[] name : rejected) {
            save(profile, name[0]);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(name[1], ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
            // After a rejection the field goes back to the stored name, the cloud keeps it, and
            // the screen stays open.
            assertEquals("ann", text(profile, R.id.edit_displayName));
            assertEquals("ann", root().child("public_info/" + uid + "/dispName").readNow().getValue());
            assertFalse(profile.isFinishing());
        }
        // Forty-nine characters is accepted: one less than the 50 that was refused.
        String longest = new String(new char[49]).replace('\0', 'x');
        save(profile, longest);
        assertEquals(longest, root().child("public_info/" + uid + "/dispName").readNow().getValue());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void theRejectionOutlivesTheScreenBeingMadeAgain() {
        ProfileActivity profile = openProfile();
        save(profile, "ab");
        // e.g. on rotation
        profile.recreate();
        pump(100);
        assertEquals(profile.getString(R.string.error_name_too_short),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
