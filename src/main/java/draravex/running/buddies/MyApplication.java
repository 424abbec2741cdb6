/*
 * Process-wide singleton that builds shared objects once and keeps them in a string-keyed map. It
 * tracks foreground and background through Foreground, and shows an ongoing notification while the
 * app is in the background. The instance is stored in the constructor, so the static getInstance()
 * works anywhere in the process. onCreate registers the listener and sets the Firebase context.
 * markAppStopped suppresses the background notification until resetActivityCount clears that flag.
 */
package draravex.running.buddies;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.firebase.client.Firebase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class MyApplication extends Application {
    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Stored in the constructor; getInstance() returns null until the Application object exists.
     */
    private static MyApplication instance;

    private Foreground mForeground;
    /**
     * While true, moving to the background shows no notification.
     */
    private boolean mAppExited = false;

    // Application context
    private Map<String, Object> mAppContext = new HashMap<>();
    NotificationCompat.Builder mBuilder;

    /**
     * The Application constructor runs before onCreate and before any activity, so these shared
     * objects exist by the time other code asks for them.
     */
    public MyApplication() {
        instance = this;
        BitmapCache.initialize(this);

        mAppContext.put("dbHelper", new DbHelper(this));
        mAppContext.put("logBuffer", new StringBuffer(1024));
        mAppContext.put("buddyList", new BuddyMap());
        mAppContext.put("pendingBuddyList", new BuddyMap());
        mAppContext.put("requestingBuddyList", new BuddyMap());
        mAppContext.put("chatMessageSet", new HashSet<String>());
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void onCreate() {
        super.onCreate();

        // register activity foreground/background listener
        mForeground = Foreground.init(this);
        mForeground.addListener(new Foreground.Listener() {
            @Override
            public void onBecameForeground() {
                cancelNotification();
            }

            @Override
            public void onBecameBackground(Class<?> activity) {
                // No notification for LoginActivity going to the background, nor after the app was
                // marked stopped.
                if (!mAppExited && !LoginActivity.class.equals(activity)) {
                    showNotification();
                }
            }
        });

        // underlying Firebase Database
        Firebase.setAndroidContext(this);
    }

    public Map<String, Object> getAppContext() {
        return mAppContext;
    }

    public void markAppStopped() {
        mAppExited = true;
        cancelNotification();
        Util.setAppUser(null);
    }

    public void resetActivityCount() {
        mAppExited = false;
    }

    /**
     * Built once, on the first showNotification, and reused afterwards. The notification is
     * ongoing, so it cannot be swiped away, and auto-cancel removes it when tapped. Tapping opens
     * NotificationActivity in a new task; FLAG_UPDATE_CURRENT makes an existing matching
     * PendingIntent take this intent's extras.
     */
    private void createNotificationBuilder() {
        mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_run_noti)
                .setContentTitle(getResources().getString(R.string.background_notification_title))
                .setContentText(getResources().getString(R.string.background_notification_content))
                .setAutoCancel(true)
                .setOngoing(true);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, NotificationActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 1001, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
    }

    public void showNotification() {
        if (mBuilder == null) {
            createNotificationBuilder();
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same ID is used each time, so repeated calls replace the one notification instead of
        // stacking. cancelNotification removes it by that ID.
        mNotificationManager.notify(Util.NOTIFICATION_ID_BACKGROUND, mBuilder.build());
    }

    public void cancelNotification() {
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Util.NOTIFICATION_ID_BACKGROUND);
    }

    public boolean isBackground() {
        // mForeground is set in onCreate, so these calls need onCreate to have run.
        return mForeground.isBackground();
    }

    public boolean isForeground() {
        Util.d(TAG, "isForeground = " + mForeground.isForeground());
        return mForeground.isForeground();
    }
}
