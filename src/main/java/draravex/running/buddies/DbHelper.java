package draravex.running.buddies;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.firebase.client.AuthData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draravex.running.buddies.model.ChatMessage;
import draravex.running.buddies.model.PublicInfo;
import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.RunRecord;
import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;

/**
 * SQLite cache for the signed-in user and their buddies, chat messages and recorded runs. sys_info
 * is kept to a single row (see saveLastUid), and most lookups are keyed by the user's uid text
 * rather than by _id.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = DbHelper.class.getName();

    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "runningBuddies.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String BLOB_TYPE = " BLOB";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String FLOAT_TYPE = " FLOAT";
    private static final String DOUBLE_TYPE = " DOUBLE";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_RUNS =
            "CREATE TABLE user_sessions (" +
                    "_id INTEGER PRIMARY KEY," +
                    "uid TEXT" + COMMA_SEP +
                    "session_id TEXT" + COMMA_SEP +
                    "activity TEXT" + COMMA_SEP +
                    "desc TEXT" + COMMA_SEP +
                    "duration INTEGER" + COMMA_SEP +
                    "distance DOUBLE" + COMMA_SEP +
                    "start_time INTEGER" + COMMA_SEP +
                    "end_time INTEGER" + COMMA_SEP +
                    "pause INTEGER" + COMMA_SEP +
                    "steps INTEGER" + COMMA_SEP +
                    "created_time INTEGER )";

    private static final String SQL_CREATE_USERS =
            "CREATE TABLE user_info (" +
                    "_id INTEGER PRIMARY KEY," +
                    "uid TEXT" + COMMA_SEP +
                    "display_name TEXT" + COMMA_SEP +
                    "picture_uri TEXT" + COMMA_SEP +
                    "last_lati DOUBLE" + COMMA_SEP +
                    "last_longi DOUBLE" + COMMA_SEP +
                    "last_zoom FLOAT" + COMMA_SEP +
                    "google_fit_account TEXT" + COMMA_SEP +
                    "email TEXT )";

    private static final String SQL_CREATE_SEGMENTS =
            "CREATE TABLE session_segments (" +
                    "_id INTEGER PRIMARY KEY," +
                    "run_id INTEGER" + COMMA_SEP +
                    "start INTEGER" + COMMA_SEP +
                    "end INTEGER" + COMMA_SEP +
                    "segment_type TEXT )";

    private static final String SQL_CREATE_PATHS =
            "CREATE TABLE session_paths (" +
                    "_id INTEGER PRIMARY KEY," +
                    "run_id INTEGER" + COMMA_SEP +
                    "lat DOUBLE" + COMMA_SEP +
                    "lng DOUBLE" + COMMA_SEP +
                    "created_time INTEGER )";

    private static final String SQL_CREATE_BUDDIES =
            "CREATE TABLE user_buddies (" +
                    "_id INTEGER PRIMARY KEY," +
                    "uid TEXT" + COMMA_SEP +
                    "buddy_id TEXT" + COMMA_SEP +
                    "buddy_name TEXT" + COMMA_SEP +
                    "unread_count INTEGER" + COMMA_SEP +
                    "created_time INTEGER )";

    private static final String SQL_CREATE_BUDDY_REQUEST =
            "CREATE TABLE buddy_requests (" +
                    "_id INTEGER PRIMARY KEY," +
                    "uid TEXT" + COMMA_SEP +
                    "buddy_id TEXT" + COMMA_SEP +
                    "created_time INTEGER )";

    private static final String SQL_CREATE_MESSAGES =
            "CREATE TABLE user_messages (" +
                    "_id INTEGER PRIMARY KEY," +
                    "uid TEXT" + COMMA_SEP +
                    "buddy_id TEXT" + COMMA_SEP +
                    "message_id TEXT" + COMMA_SEP +
                    "message TEXT" + COMMA_SEP +
                    "message_time INTEGER" + COMMA_SEP +
                    "read_flag INTEGER" + COMMA_SEP +
                    "send_flag INTEGER )";

    private static final String SQL_CREATE_SYSTEM =
            "CREATE TABLE sys_info (" +
                    "_id INTEGER PRIMARY KEY," +
                    "last_uid TEXT" + COMMA_SEP +
                    "gcm_reg_id TEXT" + COMMA_SEP +
                    "gcm_reg_version INTEGER )";

    /**
     * The three ALTER statements bring a version 1 database up to the columns that
     * SQL_CREATE_SYSTEM and SQL_CREATE_USERS already declare. A fresh install therefore gets the
     * same schema from onCreate as an upgraded one from onUpgrade, and both paths must be changed
     * together.
     */
    private static final String SQL_UPGRADE_SYSTEM_V2_0 =
            "ALTER TABLE sys_info ADD COLUMN gcm_reg_id TEXT";
    private static final String SQL_UPGRADE_SYSTEM_V2_1 =
            "ALTER TABLE sys_info ADD COLUMN gcm_reg_version INTEGER";
    private static final String SQL_UPGRADE_USER_V2 =
            "ALTER TABLE user_info ADD COLUMN email TEXT";

    private static final String SQL_DELETE_SYSTEM =
            "DROP TABLE IF EXISTS sys_info";
    private static final String SQL_DELETE_RUNS =
            "DROP TABLE IF EXISTS user_sessions";
    private static final String SQL_DELETE_USERS =
            "DROP TABLE IF EXISTS user_info";
    private static final String SQL_DELETE_SEGMENTS =
            "DROP TABLE IF EXISTS session_segments";
    private static final String SQL_DELETE_PATHS =
            "DROP TABLE IF EXISTS session_paths";
    private static final String SQL_DELETE_MESSAGES =
            "DROP TABLE IF EXISTS user_messages";

    public DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_SYSTEM);
        db.execSQL(SQL_CREATE_USERS);
        db.execSQL(SQL_CREATE_MESSAGES);
        db.execSQL(SQL_CREATE_RUNS);
        db.execSQL(SQL_CREATE_PATHS);
        db.execSQL(SQL_CREATE_SEGMENTS);
        db.execSQL(SQL_CREATE_BUDDIES);
        db.execSQL(SQL_CREATE_BUDDY_REQUEST);
    }
    /**
     * Only the 1 to 2 step is handled; any other version pair leaves the schema untouched. The
     * ALTERs would fail on a database that already has these columns, so they must run only when
     * the stored version is 1. SQLiteOpenHelper calls this inside a transaction, so a failed
     * statement rolls the whole step back.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            Util.d(TAG, "Upgrade DB from version 1 to " + newVersion);
            db.execSQL(SQL_UPGRADE_SYSTEM_V2_0);
            db.execSQL(SQL_UPGRADE_SYSTEM_V2_1);
            db.execSQL(SQL_UPGRADE_USER_V2);
            // Version 1 had no buddy tables, so they are created here with the same statements
            // onCreate uses.
            db.execSQL(SQL_CREATE_BUDDIES);
            db.execSQL(SQL_CREATE_BUDDY_REQUEST);
        }
    }

    /**
     * Get the last app user's uid
     * @return uid
     */
    public String getLastUid() {
        // Reads the first sys_info row and returns null when the table is empty or the read
        // throws.
        String result = null;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("sys_info", new String[] {
                "_id", "last_uid"
        }, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to last uid", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Get User notification Id
     * @param uid
     * @return notification Id
     */
    public int getUserNotificationId(String notiType, String uid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("user_info", new String[] {
                "_id"
        }, "uid = ?", new String[] {
                uid
        }, null, null, null);
        int result = Util.NOTIFICATION_ID_NEW_MESSAGE;
        if ("new_request".equals(notiType)) {
            result = Util.NOTIFICATION_ID_NEW_BUDDY_REQUEST;
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result += cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to last uid", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Get saved gcm_reg_id and app's version number
     */
    public Pair<String, Integer> getGcmRegistration() {
        SQLiteDatabase db = getReadableDatabase();
        String gcmRegId = "";
        Integer gcmRegVersion = 0;
        Cursor cursor = null;
        try {
            cursor = db.query("sys_info", new String[] {
                    "_id", "gcm_reg_id", "gcm_reg_version"
            }, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                gcmRegId = cursor.getString(1);
                if (gcmRegId == null) {
                    gcmRegId = "";
                }
                gcmRegVersion = cursor.getInt(2);
            } else {
                Log.e(TAG, "Gcm registration cursor is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to get GCM info", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return new Pair<String, Integer> (gcmRegId, gcmRegVersion);
    }

    /**
     * Returns false for an empty regId. The update has no WHERE clause and succeeds only when
     * exactly one row changes. If saveLastUid has not yet inserted the sys_info row, nothing is
     * stored and the result is false.
     */
    public boolean setGcmRegistration(String regId) {
        boolean result = false;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (TextUtils.isEmpty(regId)) {
                return result;
            }
            ContentValues values = new ContentValues();
            values.put("gcm_reg_id", regId);
            // The app version is stored with the id so a later read can tell whether the id was
            // saved by a different app version.
            values.put("gcm_reg_version", Util.getAppVersion());
            result = (db.update("sys_info", values, null, null) == 1);
        } catch (Exception e) {
            Util.d(TAG, "Fail to set registration id: " + e.getMessage());
        }
        return result;
    }

    /**
     * Get a user's displayName
     * @param uid user's firebase uid
     * @return displayName
     */
    public String getUserNameByUid(String uid) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("user_info", new String[] {
                "_id", "display_name"
        }, "uid = ?", new String[] { uid }, null, null, null);
        String result = "";
        try {
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to get user name by uid: " + e.getMessage());
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return result;
    }

    public User getUserByUid(String uid) {
        SQLiteDatabase db = getReadableDatabase();
        AuthData authData = AuthUtil.getAuthData();
        User result = null;
        if (authData == null || TextUtils.isEmpty(authData.getUid())) {
            return null;
        }
        Cursor cursor = db.query("user_info", new String[] {
                "_id", "display_name", "picture_uri", "last_lati", "last_longi", "last_zoom",
                "google_fit_account"
        }, "uid = ?", new String[] { uid }, null, null, null);
        try {
            // Only the first matching row is used. A user with no saved location gets latitude and
            // longitude 0 back, because insertUserCache stores 0 in that case.
            if (cursor != null && cursor.moveToFirst()) {
                result = new User();
                result.setId(cursor.getLong(0));
                result.setUid(uid);
                result.setAuthData(authData);
                result.setPictureUri(cursor.getString(2));
                Location lastLoc = new Location("");
                lastLoc.setLatitude(cursor.getDouble(3));
                lastLoc.setLongitude(cursor.getDouble(4));
                result.setLastLocation(lastLoc);
                result.setLastZoom(cursor.getFloat(5));
                result.setGoogleFitAccount(cursor.getString(6));
                result.setRunStats(new RunStats());
                result.setPublicInfo(new PublicInfo());
                result.getPublicInfo().setDispName(cursor.getString(1));
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to get user by uid: " + e.getMessage());
            result = null;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Get the list of all Users' uid
     * @return list of uids
     */
    public List<String> getAllLocalUserIds() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(true, "user_info", new String[] {
                "uid"
        }, null, null, null, null, null, null);
        List<String> result = new ArrayList<String>();
        try {
            if (cursor != null) {
                for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                    result.add(cursor.getString(0));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to get user id list: " + e.getMessage());
        }
        return result;
    }

    /**
     * Returns false when nobody is signed in, and also when the query throws.
     */
    public boolean userExists(String uid) {
        boolean result = false;
        AuthData authData = AuthUtil.getAuthData();
        if (authData == null || TextUtils.isEmpty(authData.getUid())) {
            return result;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("user_info", new String[]{
                    "_id"
            }, "uid = ?", new String[]{uid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                result = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Inserts without checking for an existing row, so calling it twice for one uid leaves two
     * rows. The email column is not written here; updateUserCache fills it. Returns null when
     * SQLiteDatabase.insert reports -1; otherwise the row id is copied onto the user.
     */
    public User insertUserCache(User user) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", user.getAuthData().getUid());
        values.put("display_name", user.getPublicInfo().getDispName());
        values.put("picture_uri", user.getPictureUri());
        // A missing location is stored as 0, 0 rather than NULL.
        double lati = 0, longi = 0;
        if (user.getLastLocation() != null) {
            lati = user.getLastLocation().getLatitude();
            longi = user.getLastLocation().getLongitude();
        }
        values.put("last_lati", lati);
        values.put("last_longi", longi);
        values.put("last_zoom", user.getLastZoom());
        values.put("google_fit_account", user.getGoogleFitAccount());
        long newRowId = db.insert("user_info", null, values);
        if (newRowId == -1) {
            return null;
        }
        user.setId(newRowId);
        return user;
    }

    /**
     * Upsert keyed on (uid, buddy_id). A new row always starts with unread_count 0. On an existing
     * row, unreadCount >= 0 replaces the count and a negative value resets it to 0, because values
     * already holds 0. Example: -1 gives 0, 5 gives 5. created_time is refreshed on every call.
     */
    public void updateBuddyRecord(String uid, String buddyUid, String buddyName, int unreadCount) {
        SQLiteDatabase db = getWritableDatabase();
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(buddyUid)) {
            return;
        }
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("buddy_id", buddyUid);
        values.put("buddy_name", buddyName);
        values.put("unread_count", 0);
        values.put("created_time", System.currentTimeMillis());
        try {
            cursor = db.query("user_buddies", null,
                    "uid = ? AND buddy_id = ?", new String[]{uid, buddyUid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (unreadCount >= 0) {
                    values.put("unread_count", unreadCount);
                }
                db.update("user_buddies", values, "uid = ? AND buddy_id = ?", new String[]{uid, buddyUid});
            } else {
                db.insert("user_buddies", null, values);
            }
        } catch (Exception e) {
            Log.w(TAG, "Fail to get user email", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Zeroes the counter and bumps created_time. It does nothing when no (uid, buddy_id) row
     * exists, so no row is created here.
     */
    public void clearUnreadMessageCount(String myUid, String buddyUid) {
        SQLiteDatabase db = getWritableDatabase();
        if (TextUtils.isEmpty(myUid) || TextUtils.isEmpty(buddyUid)) {
            return;
        }
        Util.d(TAG, "clear unread message count for " + myUid + ", " + buddyUid);
        try {
            ContentValues values = new ContentValues();
            values.put("unread_count", 0);
            values.put("created_time", System.currentTimeMillis());
            db.update("user_buddies", values, "uid = ? AND buddy_id = ?", new String[]{myUid, buddyUid});
        } catch (Exception e) {
            Log.w(TAG, "Fail to clear unread count", e);
        }
    }

    /**
     * The read, then increment, then write sequence runs in one transaction so the count and the
     * insert-or-update decision stay consistent. The first message from an unknown buddy creates
     * the row with count 1.
     */
    public void incrementUnreadMessageCount(String myUid, String buddyUid, String buddyName) {
        SQLiteDatabase db = getWritableDatabase();
        if (TextUtils.isEmpty(myUid) || TextUtils.isEmpty(buddyUid)) {
            return;
        }
        Util.d(TAG, "increment unread count for " + myUid + ", " + buddyUid);
        db.beginTransaction();
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        try {
            cursor = db.query("user_buddies", new String[] {
                    "unread_count"
            }, "uid = ? AND buddy_id = ?",
                    new String[]{myUid, buddyUid}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int currentUnread = cursor.getInt(0);
                Util.d(TAG, "increment unread count for uid[" + myUid
                        + "], buddyId[" + buddyUid + "]: " + currentUnread);
                values.put("unread_count", (currentUnread + 1));
                values.put("created_time", System.currentTimeMillis());
                db.update("user_buddies", values, "uid = ? AND buddy_id = ?", new String[]{myUid, buddyUid});
            } else {
                values.put("uid", myUid);
                values.put("buddy_id", buddyUid);
                values.put("buddy_name", buddyName);
                values.put("unread_count", 1);
                values.put("created_time", System.currentTimeMillis());
                db.insert("user_buddies", null, values);
            }
            // Reached only if no exception was thrown. Otherwise endTransaction below rolls back,
            // and the count stays as it was.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.w(TAG, "Fail to increment unread count", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
            // This must run after the cursor is closed and on every path, or the transaction would
            // stay open on this connection.
            db.endTransaction();
        }
    }

    /**
     * Counts buddy rows for the uid, which is 0 when there are none or on error.
     */
    public int getNumBuddies(String uid) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT COUNT(*) FROM user_buddies WHERE uid = ?";
        Cursor cursor = null;
        int result = 0;
        try {
            cursor = db.rawQuery(query, new String[]{
                    uid
            });
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "Fail to get user email", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * The map is keyed by buddy_id and holds (buddy_name, unread_count) only for buddies whose
     * count is above 0. If a buddy_id appeared twice, the later row would win.
     */
    public Map<String, Pair<String, Integer>> getUnreadMessageCount(String uid) {
        SQLiteDatabase db = getReadableDatabase();
        Map<String, Pair<String, Integer>> result = new HashMap<>();
        Cursor cursor = null;
        try {
            cursor = db.query("user_buddies", new String[] {
                    "buddy_id", "buddy_name", "unread_count"
            }, "uid = ?", new String[]{uid}, null, null, null);
            if (cursor != null) {
                for (boolean hasNext = cursor.moveToFirst(); hasNext; hasNext = cursor.moveToNext()) {
                    String buddyId = cursor.getString(0);
                    String buddyName = cursor.getString(1);
                    int unreadCount = cursor.getInt(2);
                    if (unreadCount > 0) {
                        result.put(buddyId, new Pair<>(buddyName, unreadCount));
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
        return result;
    }

    /**
     * Keeps sys_info at one row: if any row exists, every row gets the new last_uid; otherwise a
     * row is inserted. Empty uids are ignored.
     */
    public void saveLastUid(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        Cursor cursor = null;
        ContentValues values = new ContentValues();
        values.put("last_uid", uid);
        try {
            cursor = db.query("sys_info", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                db.update("sys_info", values, null, null);
            } else {
                db.insert("sys_info", null, values);
            }
        } catch (Exception e) {
            Log.w(TAG, "Fail to get user email", e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * An id of -1 marks a user that is not cached yet. Such a user is inserted first and then
     * updated by the new _id, so the email column is written on both paths. If that insert fails,
     * nothing is written.
     */
    public void updateUserCache(User user) {
        SQLiteDatabase db = getWritableDatabase();
        User userWithId = user;
        if (user == null || user.getId() == -1) {
            userWithId = insertUserCache(user);
            if (userWithId == null) {
                return;
            }
        }
        ContentValues values = new ContentValues();
        values.put("uid", user.getAuthData().getUid());
        values.put("display_name", user.getPublicInfo().getDispName());
        values.put("picture_uri", user.getPictureUri());
        double lati = 0, longi = 0;
        if (user.getLastLocation() != null) {
            lati = user.getLastLocation().getLatitude();
            longi = user.getLastLocation().getLongitude();
        }
        values.put("last_lati", lati);
        values.put("last_longi", longi);
        values.put("last_zoom", user.getLastZoom());
        values.put("google_fit_account", user.getGoogleFitAccount());
        values.put("email", user.getEmail());
        // The _id is passed as a string argument; SQLite column names are case-insensitive, so _ID
        // matches _id.
        db.update("user_info", values, "_ID = ?", new String[]{"" + userWithId.getId()});
    }

    /**
     * Returns "" when no row matches, and null when the row's email is NULL.
     */
    public String getUserEmail(String uid) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT email FROM user_info WHERE uid = ?";
        Cursor cursor = null;
        String result = "";
        try {
            cursor = db.rawQuery(query, new String[]{
                    uid
            });
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.w(TAG, "Fail to get user email", e);
        }
        return result;
    }

    public long getLastReadMessageTime(String uid, String companionUid) {
        SQLiteDatabase db = getReadableDatabase();
        // MAX over no matching rows yields NULL, which getLong reads as 0. So 0 means there is no
        // read message with this buddy.
        String query = "SELECT MAX(message_time) FROM user_messages WHERE uid = ? AND buddy_id = ? AND read_flag = 1";
        Cursor cursor = null;
        long result = 0L;
        try {
            cursor = db.rawQuery(query, new String[]{
                    uid, companionUid
            });
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.w(TAG, "Fail to get last read message", e);
        }
        Util.d(TAG, "last read message timestamp for " + uid + ":" + companionUid + " = " + result);
        return result;
    }

    /**
     * An empty buddyId counts unread messages across all buddies. The trailing space in the base
     * query lets " AND buddy_id = ?" be appended. The args array order must match the placeholder
     * order, uid first.
     */
    public long getNumUnreadMessage(String uid, String buddyId) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT COUNT(*) FROM user_messages WHERE uid = ? AND read_flag = 0 ";
        String[] args = null;
        if (TextUtils.isEmpty(buddyId)) {
            args = new String[] { uid };
        } else {
            args = new String[] { uid, buddyId };
            query += " AND buddy_id = ?";
        }
        Cursor cursor = null;
        long result = 0L;
        try {
            cursor = db.rawQuery(query, args);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        } catch (Exception e) {
            Log.w(TAG, "Fail to get unread message count", e);
        }
        Util.d(TAG, "total unread message count for " + uid + " = " + result);
        return result;
    }

    /**
     * Duplicate (message_id, uid) pairs are skipped, so re-delivered messages are stored once. A
     * null return means either a duplicate or a failed insert. On success the new row id is set on
     * the message.
     */
    public ChatMessage insertChatMessage(ChatMessage message) {
        SQLiteDatabase db = getWritableDatabase();
        String query = "SELECT * FROM user_messages WHERE message_id = ? AND uid = ?";
        Cursor cursor = db.rawQuery(query, new String[] { message.getMessageId(), message.getUid() });
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        Util.d(TAG, "insert chat message with key " + message.getMessageId());
        ContentValues values = new ContentValues();
        values.put("uid", message.getUid());
        values.put("buddy_id", message.getBuddyId());
        values.put("message", message.getMessage());
        values.put("message_id", message.getMessageId());
        values.put("read_flag", message.getRead());
        values.put("send_flag", message.getSend());
        values.put("message_time", message.getTimestamp());
        long newRowId = db.insert("user_messages", null, values);
        if (newRowId == -1) {
            return null;
        }
        message.setId(newRowId);
        return message;
    }

    public void markMessageRead(ChatMessage msg) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // ContentValues stores true as 1, which matches the read_flag = 1 and read_flag = 0 checks
        // elsewhere. The update matches on message_id alone, so rows with that id under every uid
        // are marked.
        values.put("read_flag", true);
        db.update("user_messages", values, "message_id = ?", new String[] {
                msg.getMessageId()
        });
    }

    /**
     * read_flag is compared with the string "0"; the INTEGER affinity of the column makes SQLite
     * compare it as the number 0. No signed-in user gives an empty list.
     */
    public List<String> getAllUnreadMessageId(String buddyId) {
        List<String> resultList = new ArrayList<>();
        User user = Util.getAppUser();
        if (user == null) {
            return resultList;
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("user_messages", new String[]{"message_id"},
                "uid = ? and buddy_id = ? and read_flag = ?",
                new String[]{Util.getAppUser().getUid(), buddyId, "0"},
                null, null, null);
        if (cursor != null) {
            for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor.moveToNext()) {
                resultList.add(cursor.getString(0));
            }
            cursor.close();
        }
        return resultList;
    }

    /**
     * Marks every message with this buddy as read, then zeroes the buddy's unread_count so the two
     * stay in step.
     */
    public void markAllMessageRead(String buddyId) {
        User user = Util.getAppUser();
        if (user == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("read_flag", true);
        db.update("user_messages", values, "uid = ? AND buddy_id = ?", new String[]{user.getUid(), buddyId});
        clearUnreadMessageCount(user.getUid(), buddyId);
    }

    /**
     * The cursor is returned newest first, already on its first row, and the caller must close it.
     */
    public Cursor getAllPrivateMessages(String buddyId) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query("user_messages", new String[]{
                "_id", "message_id", "message", "message_time", "read_flag", "send_flag"
        }, "uid = ? and buddy_id = ?", new String[]{Util.getAppUser().getUid(), buddyId}, null, null, "message_time DESC");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * An empty uid falls back to the signed-in user, and with neither the result is 0. MAX over no
     * rows reads as 0, so 0 also means no runs are stored.
     */
    public long getLastStoredRunTimestamp(String uid) {
        if (TextUtils.isEmpty(uid)) {
            User user = Util.getAppUser();
            if (user == null) {
                return 0;
            }
            uid = user.getUid();
        }
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT MAX(created_time) FROM user_sessions WHERE uid = ?";
        long result = 0;
        try {
            Cursor cursor = db.rawQuery(query, new String[] { uid });
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(0);
                cursor.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Fail to get last run timestamp", t);
        }
        return result;
    }

    /**
     * An empty uid falls back to the signed-in user's uid for the query. Each record triggers its
     * own getRunPath query. Run and pause segments are not read back.
     */
    public List<RunRecord> getAllRunRecords(String uid) {
        List<RunRecord> list = new ArrayList<>();
        String id = uid;
        if (TextUtils.isEmpty(id)) {
            User user = Util.getAppUser();
            if (user == null) {
                return list;
            }
            id = user.getUid();
        }
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.query("user_sessions", new String[]{
                    "_id", "activity", "desc", "distance", "duration", "start_time", "end_time", "pause", "session_id",  "steps", "created_time"
            }, "uid = ? ", new String[]{id}, null, null, null);
            if (cursor != null) {
                for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor.moveToNext()) {
                    RunRecord rec = new RunRecord();
                    long runId = cursor.getLong(0);
                    rec.uid = id;
                    rec.activity = cursor.getString(1);
                    rec.desc = cursor.getString(2);
                    rec.distance = cursor.getDouble(3);
                    rec.duration = cursor.getLong(4);
                    rec.startT = cursor.getLong(5);
                    rec.endT = cursor.getLong(6);
                    rec.paused = cursor.getLong(7);
                    rec.sessId = cursor.getString(8);
                    rec.steps = cursor.getLong(9);
                    rec.timestamp = cursor.getLong(10);
                    rec.path = getRunPath(runId);
                    list.add(rec);
                }
                cursor.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "fail to get run", t);
        }
        return list;
    }

    /**
     * Returns the points stored under this run_id, or an empty list when there are none or on
     * error.
     */
    public List<RunLocation> getRunPath(long runId) {
        List<RunLocation> path = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try {
            Cursor cursor = db.query("session_paths", new String[]{
                    "lat", "lng", "created_time"
            }, "run_id = ? ", new String[]{runId + ""}, null, null, null);
            if (cursor != null) {
                for (boolean hasMore = cursor.moveToFirst(); hasMore; hasMore = cursor.moveToNext()) {
                    RunLocation loc = new RunLocation();
                    loc.setLat(cursor.getDouble(0));
                    loc.setLng(cursor.getDouble(1));
                    loc.setT(cursor.getLong(2));
                    path.add(loc);
                }
                cursor.close();
            }
        } catch (Throwable t) {
            Log.e(TAG, "fail to get path", t);
        }
        return path;
    }

    /**
     * Insert the run into db
     * @param rec the run record to save
     * @return the row id of the saved record
     */
    public long insertRunRecord(RunRecord rec) {
        SQLiteDatabase db = getWritableDatabase();
        long newRowId = -1;
        Util.d(TAG, "insert Run record with time " + rec.timestamp);
        String query = "SELECT * FROM user_sessions WHERE session_id = ? AND uid = ?";
        try {
            Cursor cursor = db.rawQuery(query, new String[]{rec.sessId, rec.uid});
            if (cursor != null && cursor.moveToFirst()) {
                cursor.close();
                return newRowId;
            }
            if (cursor != null) {
                cursor.close();
            }
            Util.d(TAG, "insert run record with key " + rec.sessId);
            ContentValues values = new ContentValues();
            values.put("uid", rec.uid);
            values.put("session_id", rec.sessId);
            values.put("activity", rec.activity);
            values.put("desc", rec.desc);
            values.put("duration", rec.duration);
            values.put("distance", rec.distance);
            values.put("start_time", rec.startT);
            values.put("end_time", rec.endT);
            values.put("pause", rec.paused);
            values.put("steps", rec.steps);
            values.put("created_time", rec.timestamp);
            // The session row is written first because its row id becomes the run_id of every path
            // and segment row below.
            newRowId = db.insert("user_sessions", null, values);
            if (newRowId == -1) {
                return newRowId;
            }
            if (rec.path != null) {
                for (RunLocation loc : rec.path) {
                    values = new ContentValues();
                    values.put("run_id", newRowId);
                    values.put("lat", loc.getLat());
                    values.put("lng", loc.getLng());
                    values.put("created_time", loc.getT());
                    db.insert("session_paths", null, values);
                }
            }
            // Run and pause intervals share session_segments and are told apart only by
            // segment_type, "r" for runs and "p" for pauses.
            if (rec.runs != null) {
                for (TimePair pair : rec.runs) {
                    values = new ContentValues();
                    values.put("run_id", newRowId);
                    values.put("start", pair.getStart());
                    values.put("end", pair.getEnd());
                    values.put("segment_type", "r");
                    db.insert("session_segments", null, values);
                }
            }
            if (rec.pauses != null) {
                for (TimePair pair : rec.pauses) {
                    values = new ContentValues();
                    values.put("run_id", newRowId);
                    values.put("start", pair.getStart());
                    values.put("end", pair.getEnd());
                    values.put("segment_type", "p");
                    db.insert("session_segments", null, values);
                }

            }
        } catch (Throwable t) {
            Log.e(TAG, "Fail to insert run record " + rec.sessId, t);
        }
        return newRowId;
    }
}
