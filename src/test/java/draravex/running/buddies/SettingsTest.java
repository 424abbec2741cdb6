/*
 * Drives the Settings screen, which is reached from the main screen's menu after sign-in. `tap`
 * finds a preference's row in the list by key and clicks it, and `pref` reads the preference back
 * from the PreferenceFragment in the content view. `changeSettings` checks that the privacy values
 * in `public_info` match their summaries and that picking a new value writes it. It also checks
 * the ringtone, vibrate, testing and notification values through SettingsHelper. `openEntries`
 * checks the intents and dialog each plain entry opens.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.firebase.client.Firebase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    /** Signs in, skips Fit and opens Settings from the main screen's menu. */
    private static SettingsActivity openSettings() {
        MainActivity main = signIn("ann@example.com");
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return next(main, SettingsActivity.class);
    }

    /** Taps the row of the preference with this key. */
    private static void tap(Activity settings, String key) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Only rows whose item is a Preference with a matching key are clicked. If none matches,
        // the test fails by naming the key.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        fail("no preference " + key);
    }

    private static Preference pref(Activity settings, String key) {
        // The preferences live in a framework PreferenceFragment, so the platform fragment manager
        // is used rather than the support one.
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(key);
    }

    @Test
    public void changeSettings() {
        SettingsActivity settings = openSettings();
        String uid = AuthUtil.getAuthData().getUid();
        Firebase info = new Firebase(Util.getFirebaseUrl()).child("public_info/" + uid);
        // the privacy shown is what sign-in wrote
        assertEquals(2L, info.child("readProf").readNow().getValue());
        assertEquals(settings.getString(R.string.pref_privacy_public), pref(settings, "enableReadProfile").getSummary());
        assertEquals(1L, info.child("readAct").readNow().getValue());
        assertEquals(settings.getString(R.string.pref_privacy_buddies), pref(settings, "enableReadSessions").getSummary());

        tap(settings, "enableReadProfile");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing list position 0 stores level 0 in `public_info/<uid>/readProf`.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.dismiss(); // the list preference posts this to its window, which Robolectric doesn't run
        pump(100);
        assertEquals(0L, info.child("readProf").readNow().getValue());
        assertEquals(settings.getString(R.string.pref_privacy_me), pref(settings, "enableReadProfile").getSummary());

        tap(settings, "notificationRingtone");
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // The ringtone picker's result is fed back by hand with the chosen URI, which
        // SettingsHelper then returns for this uid.
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), SettingsHelper.getNotificationSound(settings, uid));
        // Each of these taps flips a checkbox, and SettingsHelper reads the new value back.
        tap(settings, "enableVibrate");
        assertTrue(SettingsHelper.isVibrateEnabled(settings, uid));
        tap(settings, "enableTesting");
        assertTrue(SettingsHelper.isTestingEnabled(settings));
        // Turning notifications off also disables the ringtone and vibrate rows.
        tap(settings, "enableNotification");
        assertFalse(SettingsHelper.isNotificationEnabled(settings, uid));
        assertFalse(pref(settings, "notificationRingtone").isEnabled());
        assertFalse(pref(settings, "enableVibrate").isEnabled());
    }

    @Test
    public void openEntries() {
        SettingsActivity settings = openSettings();
        tap(settings, "googleFitEnable");
        assertEquals(FitSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tap(settings, "shareApp");
        // The share intent is wrapped in a chooser. The real ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(settings.getString(R.string.pref_share_link)));
        tap(settings, "rateApp");
        // Rating opens the same link the share text ends with, passed as the intent data.
        assertEquals(Uri.parse(settings.getString(R.string.pref_share_link)),
                shadowOf(settings).getNextStartedActivity().getData());
        tap(settings, "showLicenses");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
