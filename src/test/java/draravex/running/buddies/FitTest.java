/*
 * Drives the Google Fit connection from its three entry points: the reminder after sign-in, the
 * Fit settings screen and the main screen. It checks the flag in SettingsHelper, the account saved
 * locally and in the cloud tree, and the dialogs shown. Whether a Google account is on the device
 * decides the path. With one, connecting succeeds directly; without one, an account picker is
 * started for a result, which the test feeds back by hand. Offline failures, a picker that cannot
 * open and activity recreation are checked so each screen stays usable and its dialog fragments
 * survive.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class FitTest extends AppTest {

    @Test
    public void theReminderConnectsFitAndSavesTheAccount() {
        // With a Google account already on the device, connecting needs no picker, unlike the
        // tests below that start with none.
        addAccount("bob@example.com", "com.google");
        FitReminderActivity fit = next(SignInTest.signInWithFacebook("Bob Runner"), FitReminderActivity.class);
        fit.findViewById(R.id.button_connect).performClick();
        pump(500);
        assertTrue(SettingsHelper.isFitEnabled());
        String uid = SignInTest.uid();
        // The account is stored both under the user's node in the cloud tree and in the local
        // database row for the same uid.
        assertEquals("bob@example.com", tree("users/" + uid + "/google_fit_acc"));
        assertEquals("bob@example.com", Util.getDbHelper().getUserByUid(uid).getGoogleFitAccount());

        // The success message is a dialog fragment tagged messagedialog. Only after its positive
        // button does the reminder move on to the main screen.
        DialogFragment done = (DialogFragment) fit.getSupportFragmentManager().findFragmentByTag("messagedialog");
        ((AlertDialog) done.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(300);
        next(fit, MainActivity.class);
    }

    @Test
    public void skipLeavesFitOffAndOnceOnTheReminderIsNotShownAgain() {
        FitReminderActivity fit = next(signInWithGoogle("ann.runner@example.com"), FitReminderActivity.class);
        fit.findViewById(R.id.button_skip).performClick();
        // Skip finishes the reminder at once, with no connection step.
        assertTrue(fit.isFinishing());
        next(fit, MainActivity.class);
        assertFalse(SettingsHelper.isFitEnabled());

        // With Fit on, a fresh LoginActivity on the kept session goes straight to the main screen,
        // so the reminder is not shown again.
        SettingsHelper.setEnableFit(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pumpUntil(() -> Util.getAppUser() != null);
        next(login, MainActivity.class);
    }

    @Test
    public void fitSettingsTurnFitOnAndOff() {
        FitReminderActivity fit = next(signInWithGoogle("ann.runner@example.com"), FitReminderActivity.class);
        fit.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(fit, MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(1);
        FitSettingsActivity fitSettings = next(settings, FitSettingsActivity.class);
        TextView status = (TextView) fitSettings.findViewById(R.id.text_fit_status);
        TextView button = (TextView) fitSettings.findViewById(R.id.button_connect);
        assertEquals(fitSettings.getString(R.string.text_fit_disabled), status.getText().toString());

        // The same button connects and disconnects. After connecting it reads as a disconnect
        // button, and a second click turns Fit off with no pumping needed.
        button.performClick();
        pump(500);
        assertTrue(SettingsHelper.isFitEnabled());
        assertEquals(fitSettings.getString(R.string.text_fit_enabled), status.getText().toString());
        assertEquals(fitSettings.getString(R.string.button_disconnect), button.getText().toString());

        button.performClick();
        assertFalse(SettingsHelper.isFitEnabled());
        assertEquals(fitSettings.getString(R.string.text_fit_disabled), status.getText().toString());
    }

    @Test
    public void withoutAGoogleAccountFitConnectsOnceOneIsPicked() {
        FitReminderActivity fit = next(SignInTest.signInWithFacebook("Bob Runner"), FitReminderActivity.class);
        fit.findViewById(R.id.button_connect).performClick();
        pump(500);
        ShadowActivity.IntentForResult chooser = shadowOf(fit).getNextStartedActivityForResult();
        // 1002 is the request code under which the account picker is started from both the
        // reminder and the Fit settings screen. A cancelled result leaves Fit off.
        assertEquals(1002, chooser.requestCode);
        shadowOf(fit).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        pump(300);
        assertFalse(SettingsHelper.isFitEnabled());

        FitSettingsActivity settings = Robolectric.buildActivity(FitSettingsActivity.class).setup().get();
        settings.findViewById(R.id.button_connect).performClick();
        pump(500);
        chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1002, chooser.requestCode);
        // The account is added before the OK result is delivered, so the connection that follows
        // can find it.
        addAccount("bob@example.com", "com.google");
        shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        pump(500);
        assertTrue(SettingsHelper.isFitEnabled());
        assertEquals("bob@example.com", tree("users/" + SignInTest.uid() + "/google_fit_acc"));
    }

    @Test
    public void aPickerThatFailsToOpenLeavesTheReminderUsable() {
        FitReminderActivity fit = next(SignInTest.signInWithFacebook("Bob Runner"), FitReminderActivity.class);
        // The shadow makes starting the picker throw. The dialog shown for the attempt must then
        // be closed, and a second click, with the picker working, must start it under 1002.
        shadowOf(fit).setThrowIntentSenderException(true);
        fit.findViewById(R.id.button_connect).performClick();
        pump(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(fit).setThrowIntentSenderException(false);
        fit.findViewById(R.id.button_connect).performClick();
        pump(500);
        assertEquals(1002, shadowOf(fit).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theReminderDialogsSurviveRotation() {
        addAccount("bob@example.com", "com.google");
        ActivityController<FitReminderActivity> fit =
                controller(next(SignInTest.signInWithFacebook("Bob Runner"), FitReminderActivity.class));
        // Offline, connecting ends in a dialog fragment tagged errordialog, which must still be
        // found after recreate(). Its positive button dismisses it before the online attempt,
        // whose success dialog must also survive recreation.
        setOnline(false);
        fit.get().findViewById(R.id.button_connect).performClick();
        pump(300);
        fit.recreate();
        DialogFragment error = (DialogFragment) fit.get().getSupportFragmentManager().findFragmentByTag("errordialog");
        ((AlertDialog) error.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        setOnline(true);
        fit.get().findViewById(R.id.button_connect).performClick();
        pump(300);
        fit.recreate();
        assertNotNull(fit.get().getSupportFragmentManager().findFragmentByTag("messagedialog"));
    }

    @Test
    public void offlineFitSettingsRetryConnectsAlsoAfterRotation() {
        signInWithGoogle("ann.runner@example.com");
        ActivityController<FitSettingsActivity> settings = Robolectric.buildActivity(FitSettingsActivity.class).setup();
        setOnline(false);
        settings.get().findViewById(R.id.button_connect).performClick();
        pump(300);
        settings.recreate();
        DialogFragment error = (DialogFragment) settings.get().getSupportFragmentManager().findFragmentByTag("errordialog");
        // Going online before pressing the error dialog's positive button turns that button into a
        // retry, which now connects on the recreated screen.
        setOnline(true);
        ((AlertDialog) error.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump(300);
        assertTrue(SettingsHelper.isFitEnabled());
    }

    @Test
    public void theMainScreenAsksOnceForTheFitAccountUnderItsOwnCode() {
        FitReminderActivity fit = next(SignInTest.signInWithFacebook("Bob Runner"), FitReminderActivity.class);
        SettingsHelper.setEnableFit(true); // turned on before; its account is not on this device
        fit.findViewById(R.id.button_skip).performClick();
        ActivityController<MainActivity> main = controller(next(fit, MainActivity.class));
        pump(500);
        ShadowActivity.IntentForResult picker = shadowOf(main.get()).getNextStartedActivityForResult();
        // With Fit on but its account missing here, the main screen starts its own picker under
        // 10003, not the 1002 the Fit screens use.
        assertEquals(10003, picker.requestCode);
        addAccount("bob@example.com", "com.google");
        shadowOf(main.get()).receiveResult(picker.intent, Activity.RESULT_OK, null);
        pump(500);
        // Once the account arrives with RESULT_OK, the main screen's Fit client is connected.
        assertTrue(main.get().getGoogleFitClient().getApiClient().isConnected());

        // back on the main screen later, the settled failure is not resolved again
        ShadowActivity.IntentForResult last = shadowOf(main.get()).peekNextStartedActivityForResult();
        // peekNextStartedActivityForResult does not consume the entry, so comparing by identity
        // shows the pause-stop-restart-resume cycle started nothing new.
        main.pause().stop().restart().resume();
        pump(500);
        assertSame(last, shadowOf(main.get()).peekNextStartedActivityForResult());
    }
}
