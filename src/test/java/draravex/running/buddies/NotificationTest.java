/*
 * Checks the notifications the app posts. These include the background one shown when the main
 * screen is left with Home, and push-driven ones for buddy requests and messages. The tests check
 * where a tap leads and how the vibrate, sound and on/off settings shape each one. Activities are
 * driven by hand: show() builds each one from the intent the app started last and, as Android
 * does, tears down finished ones once the new one is up. Pushes are sent as GCM broadcasts, and an
 * EventBus subscriber lets the test wait until the app has handled each.
 */
package draravex.running.buddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.firebase.client.Firebase;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import draravex.running.buddies.event.NewNotificationEvent;

public class NotificationTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Controllers of activities shown and not yet destroyed. show() and close() keep this list
     * current so finished screens get their stop and destroy calls.
     */
    private final List<ActivityController<? extends Activity>> shown = new ArrayList<>();

    /** Shows the activity; as Android does, the ones that finished stop once it is up. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shown.add(controller);
        // Iterates over a copy because finished controllers are removed from shown inside the
        // loop. The new controller is checked too, so an activity that finishes during setup is
        // torn down at once but still returned.
        for (ActivityController<? extends Activity> c : new ArrayList<>(shown)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                shown.remove(c);
            }
        }
        return controller.get();
    }

    /** Shows the activity the app started last. */
    private <T extends Activity> T show(Class<T> type) {
        // getNextStartedActivity consumes the intent, so each call reads the next activity the app
        // started. The class check fails early when the app started a different screen.
        Intent intent = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return show(type, intent);
    }

    private void close(Activity activity) {
        ActivityController<? extends Activity> c = controller(activity);
        c.pause().stop().destroy();
        shown.remove(c);
    }

    /** Signs in with the given button, skips Fit, and waits for the device registration. */
    private MainActivity signIn(LoginActivity login, int button) {
        // The app user appearing marks the sign-in as done. The Fit reminder is then skipped, and
        // the main screen is returned only after the device has a GCM registration.
        login.findViewById(button).performClick();
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        show(FitReminderActivity.class).findViewById(R.id.button_skip).performClick();
        return awaitRegistration(show(MainActivity.class));
    }

    private static MainActivity awaitRegistration(MainActivity main) {
        pumpUntil(Util::isGcmRegistered);
        // Asserting after the wait makes a registration that never arrives fail here, with a clear
        // message.
        assertTrue("device not registered", Util.isGcmRegistered());
        return main;
    }

    private Notification notification(int id) {
        return shadowOf(notifications).getNotification(id);
    }

    public static class Events {
        /**
         * Collects every NewNotificationEvent the bus delivers. The synchronized list puts the
         * subscriber's adds and the size checks in push() under one lock.
         */
        final List<NewNotificationEvent> got = Collections.synchronizedList(new ArrayList<NewNotificationEvent>());

        public void onEvent(NewNotificationEvent event) {
            got.add(event);
        }
    }

    /** A push as GCM delivers it, then waits until the app has handled it. */
    private static void push(Events events, String type, String from, String name, String to) {
        // The size before the broadcast picks out the event this push produced, even when earlier
        // pushes already filled the list. Its buddy ID must be the sender's.
        final int before = events.got.size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("type", type).putExtra("sender_id", from).putExtra("sender_name", name)
                .putExtra("recipient_id", to));
        pumpUntil(() -> events.got.size() > before);
        assertEquals(type, events.got.get(before).getMessageType());
        assertEquals(from, events.got.get(before).getBuddyId());
    }

    @Test
    public void backgroundNotification() throws Exception {
        addAccount("ann@example.com", "com.google");
        MainActivity main = signIn(show(LoginActivity.class, null), R.id.login_with_google);
        // While the main screen is in front, no background notification exists.
        assertNull(notification(Util.NOTIFICATION_ID_BACKGROUND));

        controller(main).pause().stop(); // Home
        Notification n = notification(Util.NOTIFICATION_ID_BACKGROUND);
        assertEquals(app.getString(R.string.background_notification_title), shadowOf(n).getContentTitle());

        // The tap goes through NotificationActivity, which finishes during setup. Once the main
        // screen is resumed under it and the bridge is destroyed, the background notification is
        // gone.
        n.contentIntent.send();
        Intent tap = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        ActivityController<NotificationActivity> bridge = Robolectric.buildActivity(NotificationActivity.class, tap).setup();
        assertTrue(bridge.get().isFinishing());
        controller(main).restart().resume(); // the screen below comes back
        bridge.pause().stop().destroy();
        assertNull(notification(Util.NOTIFICATION_ID_BACKGROUND));
    }

    @Test
    public void noBackgroundNotificationFromLoginOrAfterBack() {
        addAccount("ann@example.com", "com.google");
        LoginActivity login = show(LoginActivity.class, null);
        // Home on the login screen posts nothing, as no main screen has shown yet.
        controller(login).pause().stop(); // Home on the login screen
        assertNull(notification(Util.NOTIFICATION_ID_BACKGROUND));
        controller(login).restart().resume();
        login.onBackPressed(); // markAppStopped
        close(login);

        // started again; until the main screen shows, leaving the app shows nothing
        login = show(LoginActivity.class, null);
        login.findViewById(R.id.login_with_google).performClick();
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        FitReminderActivity reminder = show(FitReminderActivity.class);
        controller(reminder).pause().stop();
        assertNull(notification(Util.NOTIFICATION_ID_BACKGROUND));
        controller(reminder).restart().resume();
        reminder.findViewById(R.id.button_skip).performClick();
        MainActivity main = awaitRegistration(show(MainActivity.class));
        controller(main).pause().stop();
        // Only leaving the main screen, after registration, posts it.
        assertNotNull(notification(Util.NOTIFICATION_ID_BACKGROUND));
    }

    @Test
    public void buddyRequestNotifiesTheOtherUser() throws Exception {
        // The two accounts let the test sign in as Bob with Facebook and later as Ann with Google
        // on the same device.
        addAccount("bob", "com.facebook.auth.login");
        addAccount("ann@example.com", "com.google");
        // Bob signs in, so this device is registered for him, and has run near Ann's place
        MainActivity main = signIn(show(LoginActivity.class, null), R.id.login_with_facebook);
        String bob = AuthUtil.getAuthData().getUid();
        assertEquals(Util.getDbHelper().getGcmRegistration().first, SettingsHelper.getGcmRegistrationId(app));
        // Bob's run start is written straight into GeoFire at 40.0, -73.0. Ann's simulated fix
        // below, 40.001, -73.001, is roughly 140 m away, so he appears as the first row of Find
        // buddies.
        new GeoFire(new Firebase(Util.getFirebaseUrl()).child("last_location/start"))
                .setLocation(bob, new GeoLocation(40.0, -73.0));
        shadowOf(main).clickMenuItem(R.id.action_logout);

        // Ann signs in near there and invites him from Find buddies
        main = signIn(show(LoginActivity.class), R.id.login_with_google);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.001);
        here.setLongitude(-73.001);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        pump(300);
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(3);
        pump(1000);
        ((ListView) main.findViewById(android.R.id.list)).getChildAt(0).performClick();
        BuddyProfileActivity profile = show(BuddyProfileActivity.class);
        profile.findViewById(R.id.button_invite).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_message)).setText("Run with me?");
        // Sending the invite posts Bob's new_request notification on this device, under the ID the
        // local database keeps for Bob's row.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> notification(Util.getDbHelper().getUserNotificationId("new_request", bob)) != null);
        profile.onBackPressed();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        LoginActivity login = show(LoginActivity.class);

        // Bob's notification opens the app for him, on his incoming requests
        Notification n = notification(Util.getDbHelper().getUserNotificationId("new_request", bob));
        // The notification is titled with the sender's name, ann. Its tap intent carries open_mode
        // and buddy_id, which lead to Bob's incoming requests.
        assertEquals("ann", shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.notification_new_request), shadowOf(n).getContentText());
        n.contentIntent.send();
        Intent tap = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals("new_request", tap.getStringExtra("open_mode"));
        assertEquals(bob, tap.getStringExtra("buddy_id"));
        close(login); // the tap clears the task down to a new LoginActivity
        show(LoginActivity.class, tap);
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000); // the screens signed in before start nothing now
        main = show(MainActivity.class);
        pump(500);
        // The app is signed in as Bob again, and the Buddies pager opens on tab 1.
        assertEquals(bob, AuthUtil.getAuthData().getUid());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void pushFollowsTheRecipientsSettings() {
        addAccount("ann@example.com", "com.google");
        signIn(show(LoginActivity.class, null), R.id.login_with_google);
        String ann = AuthUtil.getAuthData().getUid();
        String bob = "facebook:42";
        // Ann's vibrate and sound choices are set before any push so the first notification can be
        // checked against them.
        SettingsHelper.setEnableVibrate(true);
        SettingsHelper.setNotificationSound(app, "content://media/internal/audio/media/7");
        Events events = new Events();
        EventBus.getDefault().register(events);

        push(events, "new_message", bob, "Bob", ann);
        int id = Util.getDbHelper().getUserNotificationId("new_message", ann);
        assertTrue(id != Util.NOTIFICATION_ID_NEW_MESSAGE); // offset by Ann's row
        Notification n = notification(id);
        assertEquals("Bob", shadowOf(n).getContentTitle());
        assertEquals(app.getString(R.string.notification_new_message), shadowOf(n).getContentText());
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
        // The message also counts as one unread message from Bob for Ann.
        assertEquals(1, (int) Util.getDbHelper().getUnreadMessageCount(ann).get(bob).second);

        // Ann turns notifications off: her pushes still count, but show nothing; Bob's still show
        SettingsHelper.setEnableNotification(false);
        push(events, "new_request", bob, "Bob", ann);
        // With notifications off, Ann's request still raises the event that push() waits for, but
        // no notification is posted.
        assertNull(notification(Util.getDbHelper().getUserNotificationId("new_request", ann)));
        push(events, "new_request", ann, "ann", bob);
        // The push to Bob gets the base request ID and neither of Ann's choices: no vibrate
        // default, and the app's default sound.
        n = notification(Util.NOTIFICATION_ID_NEW_BUDDY_REQUEST); // Bob has no row here
        assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
        assertEquals(Uri.parse(app.getString(R.string.default_notification_sound)), n.sound);
        // Unregistering keeps this subscriber from collecting events in later tests.
        EventBus.getDefault().unregister(events);
    }
}
