/*
 * Names the tables and columns of the app's local SQLite database as string constants, with one
 * nested class per table. Each nested class implements BaseColumns, so it also carries the _ID and
 * _COUNT names alongside its own columns. Every member is a static constant, so code reads these
 * names without creating any object, and code that uses a constant rather than the literal text
 * picks up any change made to its value here.
 */
package draravex.running.buddies;

import android.provider.BaseColumns;

/**
 * Instances hold no state; the public constructor is never needed to reach the nested classes or
 * their constants.
 */
public final class DbContract {
    public DbContract() {
    }

    /**
     * One row per user: display name, picture URI, email, a Google Fit account, and the last map
     * position as separate latitude, longitude and zoom columns.
     */
    public static abstract class TableUser implements BaseColumns {
        public static final String TABLE_NAME = "user_info";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_NAME_DISPLAY_NAME = "display_name";
        public static final String COLUMN_NAME_PICTURE_URI = "picture_uri";
        public static final String COLUMN_NAME_LAST_LATI = "last_lati";
        public static final String COLUMN_NAME_LAST_LONGI = "last_longi";
        public static final String COLUMN_NAME_LAST_ZOOM = "last_zoom";
        public static final String COLUMN_NAME_EMAIL = "email";
        public static final String COLUMN_NAME_GOOGLE_FIT_ACCOUNT = "google_fit_account";
    }

    /**
     * Holds last_uid and a GCM registration id with its version; unlike the other tables it has no
     * uid column, so its values are not tied to one user.
     */
    public static abstract class TableSystem implements BaseColumns {
        public static final String TABLE_NAME = "sys_info";
        public static final String COLUMN_NAME_LAST_UID = "last_uid";
        public static final String COLUMN_NAME_GCM_REG_ID = "gcm_reg_id";
        public static final String COLUMN_NAME_GCM_REG_VERSION = "gcm_reg_version";
    }

    /**
     * Pairs a uid with a buddy_id and a creation time; created_time is the same column name used
     * by TableBuddy, TableRun and TablePath.
     */
    public static abstract class TableRequest implements BaseColumns {
        public static final String TABLE_NAME = "buddy_requests";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_NAME_BUDDY_ID = "buddy_id";
        public static final String COLUMN_NAME_TIMESTAMP = "created_time";
    }

    /**
     * Each message row records its own message_id and time, plus separate send and read flags,
     * under a uid and buddy_id pair.
     */
    public static abstract class TableMessage implements BaseColumns {
        public static final String TABLE_NAME = "user_messages";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_NAME_BUDDY_ID = "buddy_id";
        public static final String COLUMN_NAME_MESSAGE_ID = "message_id";
        public static final String COLUMN_NAME_MESSAGE = "message";
        public static final String COLUMN_NAME_TIMESTAMP = "message_time";
        public static final String COLUMN_NAME_SEND_FLAG = "send_flag";
        public static final String COLUMN_NAME_READ_FLAG = "read_flag";
    }

    /**
     * The unread_count column is stored on the buddy row itself, next to the buddy's name and
     * creation time.
     */
    public static abstract class TableBuddy implements BaseColumns {
        public static final String TABLE_NAME = "user_buddies";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_NAME_BUDDY_ID = "buddy_id";
        public static final String COLUMN_NAME_BUDDY_NAME = "buddy_name";
        public static final String COLUMN_NAME_TIMESTAMP = "created_time";
        public static final String COLUMN_NAME_UNREAD_COUNT = "unread_count";
    }

    /**
     * A session row keeps start, end, duration and pause times together with activity, distance,
     * steps and a description.
     */
    public static abstract class TableRun implements BaseColumns {
        public static final String TABLE_NAME = "user_sessions";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_NAME_SESSION_ID = "session_id";
        public static final String COLUMN_NAME_TIMESTAMP = "created_time";
        public static final String COLUMN_NAME_START = "start_time";
        public static final String COLUMN_NAME_ACTIVITY = "activity";
        public static final String COLUMN_NAME_DURATION = "duration";
        public static final String COLUMN_NAME_PAUSE = "pause";
        public static final String COLUMN_NAME_END = "end_time";
        public static final String COLUMN_NAME_DISTANCE = "distance";
        public static final String COLUMN_NAME_STEPS = "steps";
        public static final String COLUMN_NAME_DESC = "desc";

    }

    /**
     * Path points are keyed by run_id instead of uid, so a row carries a latitude and longitude
     * but no user column of its own.
     */
    public static abstract class TablePath implements BaseColumns {
        public static final String TABLE_NAME = "session_paths";
        public static final String COLUMN_NAME_RUN_ID = "run_id";
        public static final String COLUMN_NAME_TIMESTAMP = "created_time";
        public static final String COLUMN_NAME_LAT = "lat";
        public static final String COLUMN_NAME_LNG = "lng";
    }

    /**
     * Segments also use run_id and mark a start, an end and a segment_type.
     */
    public static abstract class TableSegment implements BaseColumns {
        public static final String TABLE_NAME = "session_segments";
        public static final String COLUMN_NAME_RUN_ID = "run_id";

        public static final String COLUMN_NAME_START = "start";
        public static final String COLUMN_NAME_END = "end";
        public static final String COLUMN_NAME_TYPE = "segment_type";
    }
}
