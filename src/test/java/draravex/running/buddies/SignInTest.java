/*
 * Tests sign-in through LoginActivity with Google and Facebook accounts added to the simulated
 * AccountManager. They check the user tree written to the cloud on first sign-in, the failure
 * paths that must bring the sign-in buttons back, and a live session being reused without a click.
 * Back press and notification taps are covered too: a tap carries an `open_mode` and a `buddy_id`,
 * and when `buddy_id` names another account that account is signed in before MainActivity opens.
 * Several tests remove accounts between steps, or run only part of the queued work, to place a
 * failure at an exact moment.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.firebase.client.AuthData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SignInTest extends AppTest {

    /**
     * The uid comes from the Firebase auth data, not from the app user, so tests can compare the
     * two.
     */
    static String uid() {
        return Util.getFirebase().getAuth().getUid();
    }

    /** Signs in with the device's Facebook account through LoginActivity, up to the next screen. */
    static LoginActivity signInWithFacebook(String account) {
        // This account type is the one the Facebook sign-in path looks for on the device.
        addAccount(account, "com.facebook.auth.login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_facebook).performClick();
        // Waits until the sign-in sets the app user, then lets a further second pass for the next
        // screen to be started.
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        return login;
    }

    private static LoginActivity openFromNotification(String openMode, String buddyId) {
        // The same intent a notification tap would deliver, with the mode and the buddy it
        // concerns.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("open_mode", openMode).putExtra("buddy_id", buddyId);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        return login;
    }

    @Test
    public void googleButtonSignsInAndCreatesTheCloudUser() {
        LoginActivity login = signInWithGoogle("ann.runner@example.com");
        next(login, FitReminderActivity.class);
        String uid = uid();
        // The uid is prefixed with the provider.
        assertTrue(uid.startsWith("google:"));
        assertEquals(uid, Util.getAppUser().getUid());
        assertEquals("google", tree("users/" + uid + "/provider"));
        assertEquals("ann.runner@example.com", tree("users/" + uid + "/google_fit_acc"));
        // The first display name is the email's part before the '@'.
        assertEquals("ann.runner", tree("public_info/" + uid + "/dispName"));
        // A new user starts with a count of 0 in `stats`.
        assertEquals(0L, tree("stats/" + uid + "/count"));
    }

    @Test
    public void facebookButtonSignsInAndCreatesTheCloudUser() {
        LoginActivity login = signInWithFacebook("Bob Runner");
        next(login, FitReminderActivity.class);
        String uid = uid();
        assertTrue(uid.startsWith("facebook:"));
        assertEquals(uid, Util.getAppUser().getUid());
        assertEquals("facebook", tree("users/" + uid + "/provider"));
        assertEquals("Bob Runner", tree("public_info/" + uid + "/dispName"));
        assertEquals(0L, tree("stats/" + uid + "/count"));
    }

    @Test
    public void withoutAccountsTheButtonsComeBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View google = login.findViewById(R.id.login_with_google);
        google.performClick();
        pump(1000);
        // Play services asks for an account; the user backs out of the chooser
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(10001, chooser.requestCode);
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        pump(1000);
        assertEquals(View.VISIBLE, google.getVisibility());

        // Facebook with no matching account also leaves nobody signed in, both in Firebase and in
        // the app.
        login.findViewById(R.id.login_with_facebook).performClick();
        pump(1000);
        assertEquals(View.VISIBLE, google.getVisibility());
        assertNull(Util.getFirebase().getAuth());
        assertNull(Util.getAppUser());
    }

    @Test
    public void aFailedGoogleSignInBringsTheButtonsBack() {
        addAccount("ann.runner@example.com", "com.google");
        // Offline, the Google click fails quietly: the button returns and no progress dialog is
        // left showing.
        setOnline(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View google = login.findViewById(R.id.login_with_google);
        google.performClick();
        pump(500);
        assertEquals(View.VISIBLE, google.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // online again, but the account is gone before its token is fetched
        setOnline(true);
        List<Runnable> background = new ArrayList<>();
        // Background tasks are held in a list, so the account can be removed after the click but
        // before the token fetch runs. The executor is restored before the held tasks are run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        google.performClick();
        pump(500);
        shadowOf(AccountManager.get(login)).removeAllAccounts();
        ShadowPausedAsyncTask.overrideExecutor(null);
        background.forEach(Runnable::run);
        pump(500);
        // The message is the server-login error string, a newline, and the Google error naming the
        // missing account.
        assertEquals(login.getString(R.string.error_server_login) + "\nError authenticating with Google: "
                + "No Google account ann.runner@example.com on this device",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.VISIBLE, google.getVisibility());
    }

    @Test
    public void firebaseRefusingTheTokenBringsTheButtonsBack() {
        addAccount("Bob Runner", "com.facebook.auth.login");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_facebook).performClick();
        // Facebook signs in; the account is gone before Firebase checks the token
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_with_google).getVisibility());
        shadowOf(AccountManager.get(login)).removeAllAccounts();
        pump(1000);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_with_google).getVisibility());
        assertNull(Util.getFirebase().getAuth());
        // The refused sign-in also clears the stored Facebook token.
        assertNull(AuthUtil.getFbAccessToken());
        later(1000);
        // Even after a further second, no next screen is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aLiveSessionIsKeptAndSignsInWithoutAClick() {
        signInWithGoogle("ann.runner@example.com");
        AuthData session = Util.getFirebase().getAuth();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a session already live, the buttons are hidden at once. The same AuthData object is
        // reused rather than replaced.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.login_with_google).getVisibility());
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        assertSame(session, Util.getFirebase().getAuth());
        next(login, FitReminderActivity.class);
    }

    @Test
    public void backStopsTheApp() {
        signInWithGoogle("ann.runner@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        pumpUntil(() -> Util.getAppUser() != null);
        assertEquals(uid(), Util.getAppUser().getUid());
        // Back finishes the login screen and clears the app user.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(Util.getAppUser());
    }

    @Test
    public void aNotificationForAnotherUserSignsThatUserInFirst() {
        signInWithGoogle("ann.runner@example.com");
        String ann = uid();
        addAccount("Bob Runner", "com.facebook.auth.login");
        // The buddy uid belongs to a Facebook user while Google is signed in, so the Facebook
        // account is signed in first. MainActivity then receives the forwarded `open_mode`.
        LoginActivity login = openFromNotification("new_request", "facebook:42");
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("new_request", main.getStringExtra("open_mode"));
        assertTrue(uid().startsWith("facebook:"));
        // the local cache answers for the user asked about, not the one signed in
        assertEquals("ann.runner", Util.getDbHelper().getUserByUid(ann).getPublicInfo().getDispName());
        assertTrue(Util.getDbHelper().userExists(ann));
        assertFalse(Util.getDbHelper().userExists("google:nobody"));

        // for the user signed in last, the session stays
        AuthData session = Util.getFirebase().getAuth();
        // The buddy uid is now the signed-in user's, so the same session object is kept.
        login = openFromNotification("new_message", uid());
        main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertSame(session, Util.getFirebase().getAuth());
    }

    @Test
    public void aNotificationSignInOpensTheAccountPickerOnce() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("open_mode", "new_message").putExtra("buddy_id", "google:42");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, tap).setup();
        LoginActivity login = controller.get();
        pump(500);
        // no Google account yet: the picker covers the screen, and the user adds one there
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // While the picker covers the screen, the activity is paused and stopped. The account is
        // added, and the activity restarts with the picker's OK result before it resumes.
        controller.pause().stop();
        addAccount("ann.runner@example.com", "com.google");
        controller.restart();
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, null);
        controller.resume();
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        // Exactly one MainActivity is started for a result and nothing follows, so the picker is
        // not opened a second time.
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
    }
}
