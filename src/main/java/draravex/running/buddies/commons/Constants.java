/*
 * Shared configuration strings: backend and database endpoints, OAuth client IDs and scope, the
 * Facebook app ID, custom authentication header names and push-message package and collapse keys.
 * Each is a static final String set from a literal, so Java inlines it into every class that reads
 * it, and those classes must be recompiled after a value changes.
 */
package draravex.running.buddies.commons;

/**
 * Keys to access App API and other stuff...
 */
public class Constants {


    public static final String GAE_PROJECT_ID = "YOUR_GAE_PROJECT_ID";

    public final static String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";

    /**
     * The Android audience is the web client ID itself, so changing WEB_CLIENT_ID changes both
     * values.
     */
    public final static String ANDROID_AUDIENCE = WEB_CLIENT_ID;

    public final static String ANDROID_CLIENT_ID = "YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com";

    public final static String EMAIL_SCOPE = "https://www.googleapis.com/auth/userinfo.email";

    public final static String FIREBASE_URL = "https://firebase-db.example";

    public final static String GAE_URL = "https://backend-api.example/_ah/api/";

    public final static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * The ID header and the token header below are a pair of custom HTTP header names.
     */
    public final static String X_APP_AUTH_ID_HEADER = "X-RunningBuddies-Id";

    public final static String X_APP_AUTH_TOKEN_HEADER = "X-RunningBuddies-Token";

    public final static String GCM_PACKAGE_NAME = "draravex.running.buddies";

    public final static String GCM_COLLAPSE_KEY_NEW_MESSAGE = "new_message";

    public final static String GCM_COLLAPSE_KEY_NEW_REQUEST = "new_request";

}
