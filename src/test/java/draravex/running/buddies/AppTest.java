package draravex.running.buddies;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import draravex.running.buddies.backend.server.BackendServer;

/**
 * Drives the app as a user does: accounts on the device, the real activities, and the main
 * looper run while background work (AsyncTasks, the backend stand-in) finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The backend stand-in beside the app, and Android's part that Robolectric leaves to the
     * test: the location service to bind to.
     */
    @Before
    public void startHost() {
        // A new app process: the app's static model listeners would otherwise keep the last
        // test's user (Robolectric keeps statics across tests; only the Application is new).
        for (String listener : new String[]{"userInfoListener", "publicInfoListener", "userStatsListener",
                "buddyListener", "buddyInListener", "buddyOutListener", "chatRoomListener"}) {
            ReflectionHelpers.setStaticField(FirebaseUtil.class, listener, null);
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(FirebaseUtil.class, "chatListenerMap").clear();
        // and its event bus: the last test's screens, never destroyed here, stay subscribed
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        BackendServer.start(RuntimeEnvironment.getApplication().getString(R.string.backend_url),
                RuntimeEnvironment.getApplication().getString(R.string.firebase_url));
        GpsLocationService gps = Robolectric.buildService(GpsLocationService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), GpsLocationService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), GpsLocationService.class),
                gps.onBind(null));
    }

    /**
     * Android ends the app's process between runs; here the app's background work finishes, so
     * none of it reaches the next test.
     */
    @After
    public void endApp() {
        pumpUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    /** Android's other part: runs the services the app started. */
    protected static void runStartedServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            // bindService lands here too; the bound location service is the one startHost made
            if (intent.getComponent().getClassName().equals(GpsLocationService.class.getName())) {
                continue;
            }
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper, and what it posts, for the given real time. */
    protected static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper and the started services until the condition holds, 10 s at most. */
    protected static void pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(50);
        }
    }

    /** Lets delayed posts (up to the given time) run. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Takes the device off its network, or puts it back on. */
    protected static void setOnline(boolean online) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    protected static void addAccount(String name, String type) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(name, type));
    }

    /** Starts the activity the given one started last, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** What Robolectric drives the activity with, for what Android does to it later. */
    protected static <T extends Activity> ActivityController<T> controller(T activity) {
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Signs in with the Google account, skips the Fit reminder, and returns the main screen. */
    protected static MainActivity signIn(String account) {
        LoginActivity login = signInWithGoogle(account);
        FitReminderActivity fit = next(login, FitReminderActivity.class);
        fit.findViewById(R.id.button_skip).performClick();
        MainActivity main = next(fit, MainActivity.class);
        pump(300);
        return main;
    }

    /** Signs in with the device's Google account through LoginActivity, up to the next screen. */
    protected static LoginActivity signInWithGoogle(String account) {
        addAccount(account, "com.google");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_with_google).performClick();
        pumpUntil(() -> Util.getAppUser() != null);
        later(1000);
        return login;
    }

    /** The value stored in Firebase at the path. */
    protected static Object tree(String path) {
        return Util.getFirebase().child(path).readNow().getValue();
    }
}
