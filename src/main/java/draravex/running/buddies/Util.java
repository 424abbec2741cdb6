/*
 * Holds the app's shared helpers around one process-wide map kept on the MyApplication singleton.
 * Typed getters and setters read and write that map under the APP_CONTEXT keys, so the signed-in
 * user, the Firebase root, the GeoFire indexes, the buddy maps and the active workout that one
 * screen stores are seen by all the others. The Firebase reference builders join the stored root
 * with the uid from AuthUtil, and return null until both exist. The workout and run-stat helpers
 * build, copy and fold run data. syncRunStats recomputes stats from the local database, then
 * merges remote stats and newer sessions asynchronously and posts an event once the sessions have
 * arrived. The other helpers format times and distances, filter GPS fixes, score buddy matches,
 * show message dialogs and handle GCM registration.
 */
package draravex.running.buddies;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.WindowManager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import draravex.running.buddies.backend.RegisterDeviceTask;
import draravex.running.buddies.event.StatsCompleteSyncEvent;
import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.RunRecord;
import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;
import draravex.running.buddies.model.Workout;

/**
 * Every member is static and no instance is ever created; shared state lives either in the
 * app-context map or in the few static fields below.
 */
public class Util {

    private static final String TAG = Util.class.getName();

    public static final int NOTIFICATION_ID_BACKGROUND = 31201;
    public static final int NOTIFICATION_ID_NEW_MESSAGE = 42600;
    public static final int NOTIFICATION_ID_NEW_BUDDY_REQUEST = 52600;

    public static final float DEFAULT_ZOOM = 15f;
    public static final float SEARCH_ZOOM = 13.5f;

    /**
     * Used by createGeoQuery as a GeoFire radius, which is measured in kilometres.
     */
    public static final float SEARCH_RADIUS_KM = 2f;
    /**
     * rejectLocation compares this in milliseconds against the time gap to the last path point; a
     * gap equal to it is still rejected.
     */
    public static final float LOCATION_MIN_DURATION = 5000f;
    /**
     * rejectLocation compares this with Location.getAccuracy in metres; a fix with no accuracy at
     * all is also rejected.
     */
    public static final float LOCATION_MIN_ACCURACY = 50f;

    /**
     * These are the keys into the MyApplication context map. Each getter below casts whatever is
     * stored under its key, so storing a value of another type surfaces later as a
     * ClassCastException in the getter, not at the put.
     */
    public static final String APP_CONTEXT_USER = "userData";
    public static final String APP_CONTEXT_FIREBASE = "firebaseRef";
    public static final String APP_CONTEXT_GEO_START = "geoStartRef";
    public static final String APP_CONTEXT_GEO_END = "geoEndRef";
    public static final String APP_CONTEXT_BUDDY_MAP = "buddyList";
    public static final String APP_CONTEXT_OUTBOUND_BUDDY_MAP = "pendingBuddyList";
    public static final String APP_CONTEXT_INBOUND_BUDDY_MAP = "requestingBuddyList";
    public static final String APP_CONTEXT_LAST_QUERY_LOCATION = "lastLocation";
    public static final String APP_CONTEXT_ACTIVE_WORKOUT = "activeWorkout";
    public static final String APP_CONTEXT_SAVED_WORKOUT = "savedWorkout";
    public static final String APP_CONTEXT_FIT_CLIENT = "fitClient";
    public static final String APP_CONTEXT_DB_HELPER = "dbHelper";
    public static final String APP_CONTEXT_CHAT_MESSAGE_SET = "chatMessageSet";
    public static final String APP_CONTEXT_FACEBOOK_ACCESS_TOKEN = "fbAccessToken";
    public static final String APP_CONTEXT_LOG_BUFFER = "logBuffer";
    public static final String APP_CONTEXT_GCM_REGISTERED = "gcmRegistered";
    public static final String APP_CONTEXT_GOOGLE_FIT_ACCOUNT = "googleFitAccountName";
    public static final String APP_CONTEXT_DATA_INIT_STATUS = "dataInitStatus";
    public static final String APP_CONTEXT_ACTIVE_NEARBY_BUDDY = "activeNearbyBuddy";
    public static final String APP_CONTEXT_ACTIVE_BUDDY_INFO = "activeBuddyInfo";
    public static final String APP_CONTEXT_API_ENDPOINT = "buddyApi";

    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_MALE = "male";

    /**
     * The workout activity is stored as a string code; createActiveWorkout always uses this one.
     */
    public static final String ACTIVITY_TYPE_RUNNING = "0";

    private static RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask();

    /**
     * A single reader that parses JSON into a Map, handed out by getJsonMapReader. Jackson
     * ObjectReader instances are immutable, so sharing one across threads is fine.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();
    private static ObjectReader jsonReader = objectMapper.reader(Map.class);

    /**
     * These are the caps used by calculateMatchFactor. A difference at or beyond a cap scores 0
     * for that factor, and a difference of 0 scores 1. The duration cap is one hour in
     * milliseconds.
     */
    private static final float MATCH_FACTOR_MAX_LOCATION_DIFF = 10000;
    private static final float MATCH_FACTOR_MAX_AVG_DISTANCE = 10000; // 10km
    private static final long MATCH_FACTOR_MAX_AVG_DURATION = 1000 * 60 *60; // 1hr
    private static final float MATCH_FACTOR_MAX_AVG_PACE = 1000 * 60 *5; // 5 mins

    /**
     * Maps Google Fit activity keys to display labels. The map is public and mutable, and
     * mapFitActivityDesc returns null for any key not put here.
     */
    public static Map<String, String> mapFitToDesc = new HashMap<>();
    static {
        mapFitToDesc.put("walking", "Walking");
        mapFitToDesc.put("running", "Running");
        mapFitToDesc.put("hiking", "Hiking");
        mapFitToDesc.put("biking", "Cycling");
    }

    public static String mapFitActivityDesc(String type) {
        return mapFitToDesc.get(type);
    }

    /**
     * All of these types go into one findDataSources request in queryAllFitSources.
     */
    public static final DataType[] ALL_FIT_DATA_TYPES = new DataType[] {
            DataType.AGGREGATE_ACTIVITY_SUMMARY,
            DataType.AGGREGATE_DISTANCE_DELTA,
            DataType.AGGREGATE_HEART_RATE_SUMMARY,
            DataType.AGGREGATE_LOCATION_BOUNDING_BOX,
            DataType.AGGREGATE_POWER_SUMMARY,
            DataType.AGGREGATE_SPEED_SUMMARY,
            DataType.AGGREGATE_STEP_COUNT_DELTA,
            DataType.AGGREGATE_WEIGHT_SUMMARY,
            DataType.TYPE_ACTIVITY_SAMPLE,
            DataType.TYPE_ACTIVITY_SEGMENT,
            DataType.TYPE_CALORIES_CONSUMED,
            DataType.TYPE_CALORIES_EXPENDED,
            DataType.TYPE_CYCLING_PEDALING_CADENCE,
            DataType.TYPE_CYCLING_PEDALING_CUMULATIVE,
            DataType.TYPE_CYCLING_WHEEL_REVOLUTION,
            DataType.TYPE_CYCLING_WHEEL_RPM,
            DataType.TYPE_DISTANCE_CUMULATIVE,
            DataType.TYPE_DISTANCE_DELTA,
            DataType.TYPE_HEART_RATE_BPM,
            DataType.TYPE_HEIGHT,
            DataType.TYPE_LOCATION_SAMPLE,
            DataType.TYPE_POWER_SAMPLE,
            DataType.TYPE_SPEED,
            DataType.TYPE_STEP_COUNT_CUMULATIVE,
            DataType.TYPE_STEP_COUNT_DELTA,
            DataType.TYPE_STEP_COUNT_CADENCE,
            DataType.TYPE_WEIGHT
    };

    /**
     * Blocks the calling thread for up to 10 seconds while waiting on Fitness.SensorsApi, so it
     * belongs on a background thread with a connected client. Only raw sources are asked for. The
     * result is an empty list when the request fails.
     */
    public static List<DataSource> queryAllFitSources(GoogleApiClient fitClient) {
        List<DataSource> result = new ArrayList<>();

        PendingResult<DataSourcesResult> pr = Fitness.SensorsApi.findDataSources(fitClient, new DataSourcesRequest.Builder()
                .setDataTypes(ALL_FIT_DATA_TYPES)
                .setDataSourceTypes(DataSource.TYPE_RAW)
                .build());
        // A timed-out await comes back with a non-success status rather than throwing, so the
        // check below covers both failure and timeout.
        DataSourcesResult dsr = pr.await(10, TimeUnit.SECONDS);

        if(dsr.getStatus().isSuccess()) {
            result.addAll(dsr.getDataSources());
        }

        return result;
    }

    /**
     * Returns the screen width in raw pixels for the current orientation, less a fixed 40 px
     * margin; for example, 1080 gives 1040.
     */
    public static int computeImageWidth(Context context) {
        int screenWidth = getOrientatedScreenWidth(context);
        int imageWidth = screenWidth - 40;
        Util.d(TAG, "computeImageWidth = " + imageWidth);
        return imageWidth;
    }

    /**
     * Reads the default display's metrics on every call, so a rotation changes the value returned.
     */
    public static int getOrientatedScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;

    }

    /**
     * Shows the date and an abbreviated 12-hour time. The year is added only when the timestamp's
     * calendar year differs from the current one, so a time from last December shows its year but
     * one from this January does not.
     */
    public static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar input = Calendar.getInstance();
        input.setTimeInMillis(time);

        int flag = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM
                | DateUtils.FORMAT_ABBREV_TIME | DateUtils.FORMAT_ABBREV_MONTH;
        if(now.get(Calendar.YEAR) != input.get(Calendar.YEAR)) {
            flag |= DateUtils.FORMAT_SHOW_YEAR;
        }

        return DateUtils.formatDateTime(MyApplication.getInstance(), time, flag);
    }

    public static float getMetricsDensity() {
        Resources resources = MyApplication.getInstance().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Floors the milliseconds to whole minutes, then splits out hours. For example, 5,430,000 ms
     * is 90.5 min, which becomes 90, giving "1h 30m"; 59,999 ms gives "0m".
     */
    public static String convertTimeToDuration(long time) {
        long mins = (long)Math.floor(time / (60.0 * 1000));
        long hours = (long)Math.floor(mins/60.0);
        String s;
        if(hours > 0) {
            s = hours + "h " + (mins - 60 * hours) + "m";
        }
        else {
            s = mins + "m";
        }

        return s;
    }

    /**
     * Treats the input as metres and truncates, not rounds, to tenths of a kilometre. For example,
     * 1567 becomes floor(15.67) = 15, which is 1.5, giving "1.5 km". 2000 gives "2 km" because
     * "#.#" drops a trailing zero. DecimalFormat follows the default locale, so the separator may
     * be a comma.
     */
    public static String convertDistanceToDesc(double distance) {
        float km = (long)Math.floor(distance / 100) / 10f;
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(km) + " km";
    }

    /**
     * The provider name is empty and the time stays 0, so a Location built here is not suitable
     * for the time checks in rejectLocation.
     */
    public static Location createLocation(double lati, double longi, float acc, double alti) {
        Location loc = new Location("");
        loc.setLatitude(lati);
        loc.setLongitude(longi);
        loc.setAccuracy(acc);
        loc.setAltitude(alti);

        return loc;
    }

    /**
     * Copies position and time but not accuracy, which is all rejectLocation needs from the
     * previous path point; hasAccuracy is false on the result.
     */
    public static Location createLocation(RunLocation loc) {
        Location runLoc = new Location("");
        runLoc.setLatitude(loc.getLat());
        runLoc.setLongitude(loc.getLng());
        runLoc.setTime(loc.getT());

        return runLoc;
    }

    /**
     * Stores latitude, longitude and accuracy only.
     */
    public static RunLocation createRunLocation(double lati, double longi, float acc, double alti) {
        RunLocation loc = new RunLocation();
        loc.setLat(lati);
        loc.setLng(longi);
        loc.setAcc(acc);

        return loc;
    }

    /**
     * Converts a device fix into the stored path form, keeping accuracy, position and fix time.
     */
    public static RunLocation createRunLocation(Location loc) {
        RunLocation runLoc = new RunLocation();
        runLoc.setAcc(loc.getAccuracy());
        runLoc.setLat(loc.getLatitude());
        runLoc.setLng(loc.getLongitude());
        runLoc.setT(loc.getTime());

        return runLoc;
    }

    /**
     * This is the single write path into the shared map; putting null under a key is how
     * clearActiveWorkout drops the workout.
     */
    public static void putAppContextObject(String key, Object obj) {
        MyApplication.getInstance().getAppContext().put(key, obj);
    }

    /**
     * Every typed getter in this class goes through here and casts the result.
     */
    public static Object getAppContextObject(String key) {
        return MyApplication.getInstance().getAppContext().get(key);
    }

    public static AuthUtil.DataInitStatus getDataInitStatus() {
        return (AuthUtil.DataInitStatus)getAppContextObject(APP_CONTEXT_DATA_INIT_STATUS);
    }

    public static void setAppUser(User user) {
        putAppContextObject(APP_CONTEXT_USER, user);
    }

    public static User getAppUser() {
        return (User)getAppContextObject(APP_CONTEXT_USER);
    }

    public static DbHelper getDbHelper() {
        return (DbHelper)getAppContextObject(APP_CONTEXT_DB_HELPER);
    }

    public static GoogleApiClient getFitClient() {
        return (GoogleApiClient)getAppContextObject(APP_CONTEXT_FIT_CLIENT);
    }

    public static Firebase getFirebase() {
        return (Firebase)getAppContextObject(APP_CONTEXT_FIREBASE);
    }

    /**
     * Both URLs come from string resources, so they can differ per build without code changes.
     */
    public static String getFirebaseUrl() {
        return MyApplication.getInstance().getResources().getString(R.string.firebase_url);
    }

    public static String getBackendUrl() {
        return MyApplication.getInstance().getResources().getString(R.string.backend_url);
    }

    /**
     * Returns null until the Firebase root has been stored and AuthUtil holds auth data; otherwise
     * it returns users/<uid>.
     */
    public static Firebase getFirebaseUserRef() {
        Firebase root = getFirebase();
        if(root != null) {
            AuthData auth = AuthUtil.getAuthData();
            if(auth != null) {
                return root.child("users/" + auth.getUid());
            }
        }

        return null;
    }

    /**
     * Uses the same null rules as getFirebaseUserRef, under user_rooms/<uid>.
     */
    public static Firebase getFirebaseChatRoomRef() {
        Firebase root = getFirebase();
        if(root != null) {
            AuthData auth = AuthUtil.getAuthData();
            if(auth != null) {
                return root.child("user_rooms/" + auth.getUid());
            }
        }

        return null;
    }

    /**
     * A null or empty uid means the signed-in user. It returns null when that fallback finds no
     * auth data or the root is missing; otherwise it returns public_info/<id>.
     */
    public static Firebase getFirebasePublicInfoRef(String uid) {
        Firebase root = getFirebase();
        String id = uid;
        if(TextUtils.isEmpty(id)) {
            AuthData auth = AuthUtil.getAuthData();
            if(auth != null) {
                id = auth.getUid();
            }
            else {
                return null;
            }
        }

        if(root != null && !TextUtils.isEmpty(id)) {
            return root.child("public_info/" + id);
        }

        return null;
    }

    /**
     * Uses the same uid fallback and null rules as getFirebasePublicInfoRef, under stats/<id>;
     * syncRunStats passes null to reach the signed-in user's stats.
     */
    public static Firebase getFirebaseUserStatsRef(String uid) {
        Firebase root = getFirebase();
        String id = uid;
        if(TextUtils.isEmpty(id)) {
            AuthData auth = AuthUtil.getAuthData();
            if(auth != null) {
                id = auth.getUid();
            }
            else {
                return null;
            }
        }

        if(root != null && !TextUtils.isEmpty(id)) {
            return root.child("stats/" + id);
        }

        return null;
    }

    /**
     * Uses the same uid fallback and null rules, under sessions/<id>. syncRunStats queries this
     * node by the child "t".
     */
    public static Firebase getFirebaseUserSessionsRef(String uid) {
        Firebase root = getFirebase();
        String id = uid;
        if(TextUtils.isEmpty(id)) {
            AuthData auth = AuthUtil.getAuthData();
            if(auth != null) {
                id = auth.getUid();
            }
            else {
                return null;
            }
        }

        if(root != null && !TextUtils.isEmpty(id)) {
            return root.child("sessions/" + id);
        }

        return null;
    }

    /**
     * Uses the same uid fallback and null rules, under buddies/<id>.
     */
    public static Firebase getFirebaseBuddiesRef(String uid) {
        Firebase root = getFirebase();
        String id = uid;
        if(TextUtils.isEmpty(id)) {
            AuthData auth = AuthUtil.getAuthData();
            if(auth != null) {
                id = auth.getUid();
            }
            else {
                return null;
            }
        }

        if(root != null && !TextUtils.isEmpty(id)) {
            return root.child("buddies/" + id);
        }

        return null;
    }

    public static GeoFire getGeoFireStart() {
        return (GeoFire)getAppContextObject(APP_CONTEXT_GEO_START);
    }

    public static GeoFire getGeoFireEnd() {
        return (GeoFire)getAppContextObject(APP_CONTEXT_GEO_END);
    }

    public static BuddyMap getBuddyMap() {
        return (BuddyMap)getAppContextObject(APP_CONTEXT_BUDDY_MAP);
    }

    public static BuddyMap getOutboundBuddyMap() {
        return (BuddyMap)getAppContextObject(APP_CONTEXT_OUTBOUND_BUDDY_MAP);
    }

    public static BuddyMap getInboundBuddyMap() {
        return (BuddyMap)getAppContextObject(APP_CONTEXT_INBOUND_BUDDY_MAP);
    }

    public static Location getLastQueryLocation() {
        return (Location)getAppContextObject(APP_CONTEXT_LAST_QUERY_LOCATION);
    }

    public static void setLastQueryLocation(Location loc) {
        putAppContextObject(APP_CONTEXT_LAST_QUERY_LOCATION, loc);
    }

    /**
     * Returns "" when there is no app user. It prefers the email on the User object and otherwise
     * looks it up in the local database by uid, which requires the DbHelper to be in the context
     * map.
     */
    public static String getUserEmail() {
        String email = "";
        User user = getAppUser();
        if(user == null) {
            return email;
        }

        if(!TextUtils.isEmpty(user.getEmail())) {
            email = user.getEmail();
        }
        else {
            DbHelper dbHelper = getDbHelper();
            email = dbHelper.getUserEmail(user.getUid());
        }

        return email;
    }

    /**
     * An absent key counts as not registered.
     */
    public static boolean isGcmRegistered() {
        Object value = getAppContextObject(APP_CONTEXT_GCM_REGISTERED);
        return value == null ? false : (Boolean)getAppContextObject(APP_CONTEXT_GCM_REGISTERED);
    }

    public static void setGcmRegistered(boolean registered) {
        putAppContextObject(APP_CONTEXT_GCM_REGISTERED, registered);
    }

    /**
     * Each chat partner's new-message notification has its own id, kept in the database under
     * "new_message" plus that uid. An empty uid falls back to the app user's own uid, and the
     * method does nothing when there is no user. Any failure, such as a missing DbHelper, is
     * logged and swallowed.
     */
    public static void cancelMessageNotification(String uid) {
        String id = uid;
        if(TextUtils.isEmpty(id)) {
            User user = getAppUser();
            if(user != null) {
                id = user.getUid();
            }
            else {
                return;
            }
        }
        try {
            NotificationManager notificationManager =
                    (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            DbHelper helper = getDbHelper();
            notificationManager.cancel(helper.getUserNotificationId("new_message", id));
        }
        catch(Exception e) {
            Log.e(TAG, "Fail to cancel message notification: " + e.getMessage());
        }
    }

    public static String getGoogleFitAccountName() {
        return (String)getAppContextObject(APP_CONTEXT_GOOGLE_FIT_ACCOUNT);
    }

    public static void setGoogleFitAccountName(String name) {
        putAppContextObject(APP_CONTEXT_GOOGLE_FIT_ACCOUNT, name);
    }

    /**
     * The overloads default to an empty title, which shows no title, and to not finishing the
     * activity.
     */
    public static void showDialog(FragmentActivity activity, String message) {
        showDialog(activity, message, "", false);
    }

    public static void showDialog(FragmentActivity activity, String message, boolean finishActivity) {
        showDialog(activity, message, "", finishActivity);
    }

    public static void showDialog(FragmentActivity activity, String message, String title) {
        showDialog(activity, message, title, false);
    }

    /**
     * Does nothing for a null activity. Values travel in the arguments Bundle, not in fields, so
     * they survive the fragment being recreated after a configuration change.
     */
    public static void showDialog(final FragmentActivity activity, String message, String title, final boolean finishActivity) {
        if(activity != null) {
            ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

            Bundle args = new Bundle();
            args.putString(ErrorDialogFragment.KEY_MESSAGE, message);
            args.putString(ErrorDialogFragment.KEY_TITLE, title);
            args.putBoolean(ErrorDialogFragment.KEY_FINISH, finishActivity);
            dialogFragment.setArguments(args);
            dialogFragment.show(activity.getSupportFragmentManager(), "messagedialog");
        }
    }

    /**
     * Returns null when no user is signed in. Otherwise it starts a fresh running workout at the
     * current time, with -1 marking the unset id, end time and last run and pause starts. It
     * replaces any active workout already stored.
     */
    public static Workout createActiveWorkout() {
        User user = getAppUser();
        Workout w = null;
        if(user != null) {
            w = new Workout();
            w.id = -1;
            w.uid = user.getUid();
            w.displayName = "";
            w.activity = ACTIVITY_TYPE_RUNNING;
            w.startTime = System.currentTimeMillis();
            w.endTime = -1;
            w.path = new ArrayList<RunLocation>();
            w.steps = 0;
            w.duration = 0;
            w.paused = 0;
            w.distance = 0;
            w.lastRunStart = -1;
            w.lastPauseStart = -1;
            w.runs = new ArrayList<>();
            w.pauses = new ArrayList<>();
            Util.putAppContextObject(Util.APP_CONTEXT_ACTIVE_WORKOUT, w);
        }

        return w;
    }

    /**
     * Scores how well two runners match, from 0 to 100, using the distance between them and their
     * RunStats. The day and hour check counts only the slots where either runner has runs, and the
     * ratio is the share of those slots that both have. For example, if A runs Monday and
     * Wednesday at 7h and B runs Wednesday at 7h and 18h, the days give 1 shared of 2 and the
     * hours give 1 of 2, so the ratio is 2/4 = 0.5.
     */
    public static float calculateMatchFactor(double distance, RunStats a, RunStats b) {
        // ordering:
        // - distance away
        // - common day
        // - common hour
        // - avg dist diff
        // - avg time diff
        // - avg pace diff

        float factor = 0f;
        float ratio = 0f;
        int total = 0;

        // The loops below index 7 day and 24 hour slots, so both arrays must have at least that
        // many entries.
        int[] aDayCount = a.retrieveDayCountArray();
        int[] bDayCount = b.retrieveDayCountArray();
        int[] aHrCount = a.retrieveHourCountArray();
        int[] bHrCount = b.retrieveHourCountArray();

        for(int i=0;i<7;i++) {
            boolean c1 = aDayCount[i] > 0;
            boolean c2 = bDayCount[i] > 0;

            if(c1 || c2) {
                total++;
                ratio += c1 && c2 ? 1 : 0;
            }
        }

        for(int i=0;i<24;i++) {
            boolean c1 = aHrCount[i] > 0;
            boolean c2 = bHrCount[i] > 0;

            if(c1 || c2) {
                total++;
                ratio += c1 && c2 ? 1 : 0;
            }
        }

        if(total > 0) {
            ratio = Math.abs(ratio / total);
        }
        else {
            ratio = 0f;
        }

        float locationFactor = 0f;
        float avgDistFactor = 0f;
        float avgTimeFactor = 0f;
        float avgPaceFactor = 0f;

        // A distance of zero or less leaves the location factor at 0. Between 0 and
        // MATCH_FACTOR_MAX_LOCATION_DIFF it falls from 1 toward 0, and stays 0 beyond. For example,
        // 2500 gives 0.75.
        if(distance > 0) {
            float locDiff = (float) (MATCH_FACTOR_MAX_LOCATION_DIFF - Math.min(MATCH_FACTOR_MAX_LOCATION_DIFF, distance));
            locationFactor = Math.abs(locDiff / MATCH_FACTOR_MAX_LOCATION_DIFF);
        }

        // Each average scores 1 − min(|diff|, cap)/cap. For example, average distances of 5000 and
        // 3000 differ by 2000, which gives 0.8; a difference of 12000 clamps to the cap and gives
        // 0.
        avgDistFactor = (MATCH_FACTOR_MAX_AVG_DISTANCE - Math.min(MATCH_FACTOR_MAX_AVG_DISTANCE, (float)Math.abs(a.getAvgDist() - b.getAvgDist())))/MATCH_FACTOR_MAX_AVG_DISTANCE;
        avgTimeFactor = (MATCH_FACTOR_MAX_AVG_DURATION - Math.min(MATCH_FACTOR_MAX_AVG_DURATION, (float)Math.abs(a.getAvgTime() - b.getAvgTime())))/MATCH_FACTOR_MAX_AVG_DURATION;
        avgPaceFactor = (MATCH_FACTOR_MAX_AVG_PACE - Math.min(MATCH_FACTOR_MAX_AVG_PACE, (float)Math.abs(a.getAvgPace() - b.getAvgPace())))/MATCH_FACTOR_MAX_AVG_PACE;

        // without any runs on either side only the location counts
        if(a.getCount() == 0 || b.getCount() == 0) {
            ratio = 0f;
            avgDistFactor = 0f;
            avgTimeFactor = 0f;
            avgPaceFactor = 0f;
        }

        // Post-decrement gives weights 5, 4, 3, 2, 1 in the order written, because Java evaluates
        // the terms left to right, and the weights sum to 15, so dividing by 15 scales to 0–100.
        // For example, factors 0.75, 0.5, 0.8, 1 and 1 give 3.75 + 2 + 2.4 + 2 + 1 = 11.15, and
        // 11.15 × 100 / 15 ≈ 74.3.
        int multiplier = 5;
        float matchFactor = (locationFactor * (multiplier--)
                + ratio * (multiplier--)
                + avgDistFactor * (multiplier--)
                + avgTimeFactor * (multiplier--)
                + avgPaceFactor * (multiplier--)) * 100 / 15;

        // Float rounding can leave a perfect match just under 100, so anything above 99.95 snaps
        // to 100.
        if(matchFactor > 99.95) {
            matchFactor = 100;
        }

        return matchFactor;
    }

    /**
     * The path, runs and pauses get new lists, so adding to or removing from the copy leaves the
     * input's lists alone, but the elements themselves are shared. A null list in the input
     * becomes an empty list.
     */
    public static Workout cloneWorkout(Workout input) {
        Workout w = new Workout();
        w.id = input.id;
        w.uid = input.uid;
        w.displayName = input.displayName;
        w.activity = input.activity;
        w.startTime = input.startTime;
        w.endTime = input.endTime;
        if(input.path != null) {
            w.path = new ArrayList<RunLocation>(input.path);
        }
        else {
            w.path = new ArrayList<RunLocation>();
        }
        w.steps = input.steps;
        w.duration = input.duration;
        w.paused = input.paused;
        w.distance = input.distance;
        w.lastRunStart = input.lastRunStart;
        w.lastPauseStart = input.lastPauseStart;
        if(input.runs != null) {
            w.runs = new ArrayList<>(input.runs);
        }
        else {
            w.runs = new ArrayList<>();
        }
        if(input.pauses != null) {
            w.pauses = new ArrayList<>(input.pauses);
        }
        else {
            w.pauses = new ArrayList<>();
        }

        return w;
    }

    /**
     * Maps the record's fields onto a Workout (sessId to sessionId, desc to displayName, startT
     * and endT to the times). The id and last run and pause starts are not set here. Null lists
     * become empty lists, and non-null lists are copied.
     */
    public static Workout createWorkout(RunRecord input) {
        Workout w = new Workout();
        w.sessionId = input.sessId;
        w.uid = input.uid;
        w.displayName = input.desc;
        w.activity = input.activity;
        w.startTime = input.startT;
        w.endTime = input.endT;
        if(input.path != null) {
            w.path = new ArrayList<RunLocation>(input.path);
        }
        else {
            w.path = new ArrayList<RunLocation>();
        }
        w.steps = input.steps;
        w.duration = input.duration;
        w.paused = input.paused;
        w.distance = input.distance;
        if(input.runs != null) {
            w.runs = new ArrayList<>(input.runs);
        }
        else {
            w.runs = new ArrayList<>();
        }
        if(input.pauses != null) {
            w.pauses = new ArrayList<>(input.pauses);
        }
        else {
            w.pauses = new ArrayList<>();
        }

        return w;
    }

    private static String createUUID() {
        return UUID.randomUUID().toString();
    }

    public static Workout getActiveWorkout() {
        return (Workout)Util.getAppContextObject(Util.APP_CONTEXT_ACTIVE_WORKOUT);
    }

    public static Workout getSavedWorkout() {
        return (Workout)Util.getAppContextObject(Util.APP_CONTEXT_SAVED_WORKOUT);
    }

    /**
     * Stores null under the key, so getActiveWorkout returns null afterwards.
     */
    public static void clearActiveWorkout() {
        Util.putAppContextObject(Util.APP_CONTEXT_ACTIVE_WORKOUT, null);
    }

    /**
     * A fix at exactly 0,0 latitude and longitude is treated as no fix, as is one without
     * accuracy.
     */
    public static boolean isEmpty(Location loc) {
        return loc == null || !loc.hasAccuracy() || loc.getLatitude() == 0 && loc.getLongitude() == 0;
    }

    /**
     * Returns true to drop the fix. The checks run in order: accuracy first, then, against the
     * last path point, an earlier time, a gap of no more than LOCATION_MIN_DURATION, and a move
     * under 10 m. An empty path accepts any fix that is accurate enough. For example, with the
     * last point at t = 0, a fix at 5000 ms is rejected, and one at 6000 ms that is 12 m away is
     * kept.
     */
    public static boolean rejectLocation(List<RunLocation> path, Location newLoc) {
        // reject if
        // - no path
        // - empty loc
        // - exceed max accuracy
        // - earlier than the last point
        // - time duration too short
        // - distance too short

        boolean result = false;
        if(path != null && newLoc != null) {
            if(!newLoc.hasAccuracy() || newLoc.getAccuracy() > LOCATION_MIN_ACCURACY) {
                Util.d(TAG, "reject location with inaccuracy: " + newLoc.getAccuracy());
                result = true;
            }
            else if(path.size() > 0) {
                // The stored point is rebuilt as a Location so that distanceTo can be used; only
                // its position and time matter here.
                Location last = createLocation(path.get(path.size()-1));
                if(last.getTime() > newLoc.getTime()) {
                    Util.d(TAG, "reject location with earlier time");
                    result = true;
                }
                else {
                    long duration = newLoc.getTime() - last.getTime();
                    if(duration <= LOCATION_MIN_DURATION) {
                        Util.d(TAG, "reject location with small duration: " + duration);
                        result = true;
                    }
                    else if(newLoc.distanceTo(last) < 10) {
                        Util.d(TAG, "reject location with distance < 10m");
                        result = true;
                    }
                }
            }
        }
        else {
            Util.d(TAG, "reject location with empty path or loc");
            result = true;
        }

        return result;
    }

    /**
     * Centres a radius query on the last stored query location using the start-point GeoFire
     * index. It returns null when no location has been stored, and it needs the GeoFire start
     * index in the context map.
     */
    public static GeoQuery createGeoQuery() {
        GeoFire geoFire = getGeoFireStart();
        Location loc = getLastQueryLocation();
        GeoQuery gq = null;
        if(loc != null) {
            gq = geoFire.queryAtLocation(new GeoLocation(loc.getLatitude(), loc.getLongitude()),
                    SEARCH_RADIUS_KM);
        }

        return gq;
    }

    /**
     * Recomputes the user's stats from all locally stored runs and sets them on the user at once.
     * The two listeners then change that same RunStats object later, in either order.
     * StatsCompleteSyncEvent is posted only by the sessions listener, and only when that query
     * succeeds. When no one is signed in, sessionsRef is null and the method returns without
     * posting.
     */
    public static void syncRunStats() {
        Log.d(TAG, "sync run stats");
        final User user = getAppUser();
        if(user != null) {
            final RunStats tmpStats = calculateRunStats(getDbHelper().getAllRunRecords(user.getUid()));
            user.setRunStats(tmpStats);

            // merge the location info stored remotely into the local stats
            Firebase statsRef = getFirebaseUserStatsRef(null);
            if(statsRef != null) {
                statsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot data) {
                        if(FirebaseUtil.exists(data, "places")) {
                            tmpStats.setPlaces((String)data.child("places").getValue());
                        }
                        if(FirebaseUtil.exists(data, "hasLatLng")) {
                            tmpStats.setHasLatLng((Boolean)data.child("hasLatLng").getValue());
                        }
                        if(FirebaseUtil.exists(data, "lastStartLat")) {
                            tmpStats.setLastStartLat(((Number)data.child("lastStartLat").getValue()).doubleValue());
                        }
                        if(FirebaseUtil.exists(data, "lastStartLng")) {
                            tmpStats.setLastStartLng(((Number)data.child("lastStartLng").getValue()).doubleValue());
                        }
                    }

                    @Override
                    public void onCancelled(FirebaseError error) {
                        Log.e(TAG, "get stats error " + error.getMessage());
                    }
                });
            }

            // fetch the sessions newer than the last locally stored run
            Firebase sessionsRef = getFirebaseUserSessionsRef(null);
            if(sessionsRef == null) {
                return;
            }
            // Starting just after the newest stored run's timestamp means only unseen sessions
            // come back, so repeated syncs do not insert the same record twice.
            long max = getDbHelper().getLastStoredRunTimestamp(user.getUid());
            Query query = sessionsRef.orderByChild("t").startAt(max + 1);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot data) {
                    if(data != null && data.exists()) {
                        for(DataSnapshot child : data.getChildren()) {
                            // Each session's value map and its key, used as the session id, build
                            // a RunRecord that is both saved locally and folded into the live
                            // stats.
                            Map<String, Object> map = (Map)child.getValue();
                            RunRecord rec = new RunRecord(user.getUid(), child.getKey(), map);
                            getDbHelper().insertRunRecord(rec);
                            updateRunStats(tmpStats, rec);
                        }
                    }
                    // Posted even when no new sessions were found, so listeners always learn that
                    // the query finished.
                    EventBus.getDefault().post(new StatsCompleteSyncEvent());
                }

                @Override
                public void onCancelled(FirebaseError error) {
                    Log.e(TAG, "query stats error " + error.getMessage());
                }
            });
        }
    }

    /**
     * Folds each record in turn through updateRunStats; an empty list gives a fresh RunStats.
     */
    public static RunStats calculateRunStats(List<RunRecord> list) {
        RunStats stats = new RunStats();
        for(RunRecord rec : list) {
            updateRunStats(stats, rec);
        }

        return stats;
    }

    /**
     * Averages are recomputed from running totals on each record. For example, runs of 3000 m over
     * 20 min and 5000 m over 30 min give avgDist 4000 and avgTime 25 min, and pace is then
     * avgTime/avgDist. When avgDist is 0.1 or less, pace is set to -1 instead of dividing by a
     * near-zero value.
     */
    public static void updateRunStats(RunStats runStats, RunRecord rec) {
        runStats.count++;
        runStats.totDist += rec.distance;
        runStats.totTime += rec.duration;
        runStats.avgDist = runStats.totDist/runStats.count;
        runStats.avgTime = runStats.totTime/runStats.count;
        if(runStats.avgDist > 0.1) {
            runStats.avgPace = runStats.avgTime/runStats.avgDist;
        }
        else {
            runStats.avgPace = -1;
        }
        // Records the start time's day and hour, which calculateMatchFactor later reads as its day
        // and hour arrays.
        runStats.addDayAndHour(rec.startT);

    }

    /**
     * Returns the database's stored registration id only when it is non-empty and was recorded for
     * the current version code; otherwise it returns "", which tells the caller to register again.
     * When the id is valid but SettingsHelper holds a different id or version, the id is sent to
     * the backend again.
     */
    public static String getRegistrationId() {
        Context context = MyApplication.getInstance();
        String result = "";
        int currentVersion = getAppVersion();
        Pair<String, Integer> regInfo = getDbHelper().getGcmRegistration();

        Util.d(TAG, "existing gcm registration = " + regInfo);
        if(regInfo != null && !regInfo.first.isEmpty() && regInfo.second == currentVersion) {
            result = regInfo.first;

            String regId = SettingsHelper.getGcmRegistrationId(context);
            int storedVersion = SettingsHelper.getGcmAppVersion(context);
            if(!result.equals(regId) || storedVersion != currentVersion) {
                new RegisterDeviceTask().execute(result);
            }
        }

        return result;
    }

    /**
     * Reads this package's own version code. The package always exists, so a lookup failure is
     * rethrown unchecked rather than returned.
     */
    public static int getAppVersion() {
        try {
            Context context = MyApplication.getInstance();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * GoogleCloudMessaging.register does network I/O and blocks, so it runs in doInBackground. On
     * success the new id is handed to a RegisterDeviceTask; an IOException is logged and yields
     * "". onPostExecute does nothing.
     */
    public static void registerGcmInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    Context context = MyApplication.getInstance();
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

                    String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
                    String regId = gcm.register(GCM_SENDER_ID);
                    msg = regId;

                    new RegisterDeviceTask().execute(regId);
                } catch (IOException ex) {
                    msg = "";

                    Log.e(TAG, "Fail to register device", ex);
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute();
    }

    public static ObjectReader getJsonMapReader() {
        return jsonReader;
    }

    /**
     * Calls to Util.d produce no output because the body is empty; the Log.d and Log.e calls in
     * this class still write to logcat.
     */
    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String msg, Throwable t) {
    }

    /**
     * Builds the dialog that showDialog launches from the message, title and finish flag in its
     * arguments. The OK button only dismisses it, and onDismiss then decides whether to finish the
     * host activity.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        public static final String KEY_MESSAGE = "key_message";
        public static final String KEY_TITLE = "key_title";
        public static final String KEY_FINISH = "key_finish";

        /**
         * These are filled from the arguments on each onCreateDialog, so they hold nothing before
         * the dialog is built.
         */
        private String message;
        private String title;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the message and title from the Fragment arguments
            message = getArguments().getString(KEY_MESSAGE);
            title = getArguments().getString(KEY_TITLE);

            // Build a simple dialog containing an OK button
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message)
                    .setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });

            if(!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            // Create an AlertDialog and return it
            return builder.create();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // The activity is finished only after the dialog has gone, whichever way it was
            // dismissed; a dialog torn down with its activity has none to finish.
            if(getArguments().getBoolean(KEY_FINISH) && getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Computes a Base64 SHA-1 digest of each signing certificate of the named package and passes
     * each through Util.d. A missing package or digest algorithm prints a stack trace instead.
     */
    public static void showHashKey(Context context) {
        Log.d(TAG, "showHashKey...");
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    "draravex.running.buddies",
                    PackageManager.GET_SIGNATURES);
            Util.d(TAG, "package signature size = " + info.signatures.length);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Util.d(TAG, "KeyHash:" + Base64.encodeToString(md.digest(),
                        Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the digest of the first signature of the running app's own package, or "" when there
     * are no signatures or a lookup fails. Base64.DEFAULT ends its output with a newline, so
     * callers that compare the value may need to trim it.
     */
    public static String getHashKey(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    MyApplication.getInstance().getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(),
                        Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
