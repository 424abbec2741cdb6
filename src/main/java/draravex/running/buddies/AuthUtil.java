/*
 * Tracks the signed-in user through Firebase auth and keeps a local User in step with it. Picture
 * URL and display name are read from the provider data in AuthData for google, and for facebook
 * only the picture. getUserFromLocal loads or creates the cached DB user, and
 * populateUserProfileData overrides its name with public_info/<uid>/dispName, sets it as the app
 * user and posts a UserLoginEvent. createCloudUser reads users/<uid> once, creates missing nodes
 * and publishes a DataInitStatus both to the app context and to the EventBus. logout drops the
 * Firebase session, and for google also the Play services account.
 */
package draravex.running.buddies;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.firebase.client.AuthData;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import draravex.running.buddies.event.UserLoginEvent;
import draravex.running.buddies.model.PublicInfo;
import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;

public class AuthUtil {

    private static final String TAG = AuthUtil.class.getName();
    public static final int MESSAGE_INIT_DATA = 0;
    public static final int MESSAGE_GET_USER_DATA = 1;
    private static final long FIREBASE_CALL_TIMEOUT = 7000;

    /**
     * Result of createCloudUser. isNewUser is set only when users/<uid> had no value, and
     * isSuccess stays false when the read is cancelled or any node-creation step throws. user is
     * not set anywhere in this class.
     */
    public static class DataInitStatus {
        public boolean isNewUser = false;
        public boolean isSuccess = false;
        public User user = null;
    }

    /**
     * The provider is read from the AuthData captured before unauth, so the google branch still
     * runs after the session is dropped. With no session nothing happens, not even the Play
     * services sign-out.
     */
    public static void logout(Context context, GoogleApiClient loginClient) {

        Firebase fb = Util.getFirebase();

        AuthData authData = fb.getAuth();
        if (authData != null) {
            fb.unauth();
            if ("google".equals(authData.getProvider())) {
                // Log out of the Play services too
                if (loginClient != null && loginClient.isConnected()) {
                    // clearDefaultAccount needs a connected client, hence the isConnected check
                    // and the call coming before disconnect.
                    Plus.AccountApi.clearDefaultAccount(loginClient);
                    loginClient.disconnect();
                }
            }
        }

    }

    public static void logoutFacebook(Context context) {
        LoginManager.getInstance().logOut();
    }

    public static void populateUserProfileData(final AuthData authData) {

        Log.v(TAG, "Populate user cache...");
        if (authData != null) {
            Firebase firebaseRef = Util.getFirebase();
            if (firebaseRef != null) {
                // Runs synchronously before the query is issued, including the DB lookup and the
                // picture save. Both callbacks then use this same User instance.
                final User user = getUserFromLocal();
                Query dispNameRef = firebaseRef.child(
                        "public_info/"
                                + authData.getUid() + "/dispName");

                // A single-value listener fires once and detaches. Both branches set the app user
                // and post UserLoginEvent, so subscribers get a login event either way; on cancel
                // the user keeps the locally derived name.
                dispNameRef.addListenerForSingleValueEvent(new ValueEventListener() {

                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // the display name stored in the public info overrides the local one
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            user.getPublicInfo().setDispName((String) dataSnapshot.getValue());
                        }
                        Util.setAppUser(user);
                        EventBus.getDefault().post(new UserLoginEvent(user));
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        Log.e(TAG, "onCancelled error = " + firebaseError);
                        Util.setAppUser(user);
                        EventBus.getDefault().post(new UserLoginEvent(user));
                    }
                });
            }
        }
    }

    /**
     * Initializing user data in the cloud on the first user login.
     * <p/>
     * The resulting status is put in the Application context and posted on the event bus.
     */
    public static void createCloudUser(final AuthData authData) {

        if (authData != null) {

            Firebase firebaseRef = Util.getFirebase();
            if (firebaseRef != null) {
                Query userRef = firebaseRef.child("users").child(authData.getUid());
                // Same path as userRef: the Query is used for the one-off read, the Firebase
                // reference for child writes.
                final Firebase userWriteRef = firebaseRef.child("users").child(authData.getUid());
                final DataInitStatus status = new DataInitStatus();
                userRef.addListenerForSingleValueEvent(new ValueEventListener() {

                    public void onDataChange(DataSnapshot dataSnapshot) {

                        try {
                            // A null snapshot value means users/<uid> does not exist yet.
                            // isNewUser is then passed on to the public info step below.
                            if (dataSnapshot == null || dataSnapshot.getValue() == null) {
                                status.isNewUser = true;
                                FirebaseUtil.createEmptyUserNode(authData);
                            }

                            // check optional fields and create if not exist
                            if (!FirebaseUtil.exists(dataSnapshot, "gender")) {
                                // The exists check runs against the snapshot read before any write
                                // in this call, so nodes written by createEmptyUserNode here are
                                // not seen by it.
                                userWriteRef.child("gender").setValue(FirebaseUtil.getUserGender(authData));
                            }

                            FirebaseUtil.createEmptyPublicInfoNodeIfNotExists(authData, status.isNewUser);
                            FirebaseUtil.createEmptyStatsNodeIfNotExists(authData);
                            status.isSuccess = true;
                        } catch (Exception e) {
                            status.isSuccess = false;
                        }
                        // Stored before posting, so a subscriber reacting to the event can also
                        // find it in the app context under "dataInitStatus".
                        Util.putAppContextObject("dataInitStatus", status);
                        EventBus.getDefault().post(status);
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                        Log.e(TAG, "onCancelled error = " + firebaseError);
                        status.isSuccess = false;
                        Util.putAppContextObject("dataInitStatus", status);
                        EventBus.getDefault().post(status);
                    }
                });
            }
        }
    }

    /**
     * create a new local user instance
     */
    public static User createNewLocalUser(String uid) {
        // The display name is first "Unknown" and then overwritten by getProfileDisplayName().
        // That returns null when nobody is signed in or the provider is not google, so the name
        // can end up null.
        User localUser = new User();
        localUser.setId(-1);
        localUser.setUid(uid);
        localUser.setLastZoom(15);
        localUser.setPublicInfo(new PublicInfo());
        localUser.getPublicInfo().setDispName("Unknown");
        AuthData authData = AuthUtil.getAuthData();
        localUser.setAuthData(authData);
        localUser.getPublicInfo().setDispName(AuthUtil.getProfileDisplayName());
        localUser.setPictureUri(AuthUtil.getProfilePictureUrl(authData));
        localUser.setRunStats(new RunStats());
        return localUser;
    }

    /**
     * Get user from auth data and local DB.
     */
    public static User getUserFromLocal() {
        User localUser = null;

        DbHelper dbHelper = Util.getDbHelper();
        AuthData authData = AuthUtil.getAuthData();
        // Signed in: the current uid. Otherwise the uid saved by the last call of this method via
        // saveLastUid, so a cached user can still be found without a session.
        String uid = authData != null ? authData.getUid() : dbHelper.getLastUid();
        localUser = dbHelper.getUserByUid(uid);
        // Null when not signed in. It overwrites the cached user's pictureUri on every call.
        String pictureURL = AuthUtil.getProfilePictureUrl(authData);

        if (localUser == null) {
            localUser = createNewLocalUser(uid);
            dbHelper.insertUserCache(localUser);
        }
        localUser.setPictureUri(pictureURL);

        boolean savePic = true;

        // download and save the profile image
        if (savePic) {
            try {
                // Saved under getLocalProfileFilename(), e.g. uid "abc" gives "abc.png". A null or
                // malformed URL throws MalformedURLException, which is caught, so the last uid is
                // still saved.
                ImageUtil.loadAndSaveBitmap(new URL(pictureURL), AuthUtil.getLocalProfileFilename());
            } catch (MalformedURLException mue) {
            }
        }

        // save last known uid
        dbHelper.saveLastUid(localUser.getUid());

        return localUser;
    }

    /**
     * Null both when there is no Firebase reference and when nobody is signed in.
     */
    public static AuthData getAuthData() {
        Firebase firebaseRef = Util.getFirebase();
        return firebaseRef == null ? null : firebaseRef.getAuth();
    }

    /**
     * Get profile picture url depending of login provider.
     *
     * @param authData auth data
     */
    public static String getProfilePictureUrl(AuthData authData) {
        String pictureUrl = null;
        if (authData != null) {

            if ("google".equals(authData.getProvider())) {

                Map<String, Object> authProviderData = authData.getProviderData();
                if (authProviderData != null) {
                    Map<String, Object> authGoogleCachedProfileData =
                            (Map<String, Object>) authProviderData.get("cachedUserProfile");
                    if (authGoogleCachedProfileData != null) {
                        Object picture = authGoogleCachedProfileData.get("picture");
                        pictureUrl = picture == null ? null : picture.toString();
                    }
                }

            } else if ("facebook".equals(authData.getProvider())) {
                Map<String, Object> authProviderData = authData.getProviderData();
                if (authProviderData != null) {
                    Map<String, Object> authFbCachedProfileData =
                            (Map<String, Object>) authProviderData.get("cachedUserProfile");
                    if (authFbCachedProfileData != null) {
                        Map<String, Object> picture =
                                (Map<String, Object>) authFbCachedProfileData.get("picture");
                        if (picture != null) {
                            Map<String, Object> pictureData =
                                    (Map<String, Object>) picture.get("data");
                            if (pictureData != null) {
                                Object url = pictureData.get("url");
                                pictureUrl = url == null ? null : url.toString();
                            }
                        }

                    }
                }
            }
        }
        return pictureUrl;
    }

    /**
     * Get profile display name depending of login provider.
     */
    public static String getProfileDisplayName() {
        String dispName = null;

        AuthData authData = getAuthData();
        if (authData != null) {

            if ("google".equals(authData.getProvider())) {

                Map<String, Object> authProviderData = authData.getProviderData();
                if (authProviderData != null) {
                    dispName = authProviderData.get("displayName").toString();
                }
            } else if ("facebook".equals(authData.getProvider())) {
                //TODO facebook
            }
        }
        return dispName;
    }

    /**
     * Create local profile filename.
     * <p/>
     * The filename is created out of the UID.
     */
    public static String getLocalProfileFilename() {
        AuthData authData = AuthUtil.getAuthData();
        String uid = authData != null ? authData.getUid() : null;

        if (authData == null) {
            User localUser = Util.getAppUser();
            uid = localUser != null ? localUser.getUid() : null;
        }
        return (!TextUtils.isEmpty(uid)) ? uid + ".png" : "unknown.png";
    }

    /**
     * Held only in the app context object map under "fbAccessToken", which getFbAccessToken reads
     * back and casts.
     */
    public static void setFbAccessToken(AccessToken accessToken) {
        Util.putAppContextObject("fbAccessToken", accessToken);
    }

    public static AccessToken getFbAccessToken() {
        return (AccessToken) Util.getAppContextObject("fbAccessToken");
    }
}
