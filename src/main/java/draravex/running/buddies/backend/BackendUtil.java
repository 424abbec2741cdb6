/*
 * Builds the BuddyApi client, caches it in the app context under "buddyApi", and turns run records
 * into JSON. A client is built only when an app user exists and the credentials for that user's
 * account type are present. Google users need a stored email, and other users need a Facebook
 * access token with a non-empty token string. When anything is missing, null is returned and
 * nothing is cached, so a later call tries again. clearApiEndpoint removes the cached client, so
 * the next call rebuilds it with the current credentials.
 */
package draravex.running.buddies.backend;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;

import draravex.running.buddies.AuthUtil;
import draravex.running.buddies.MyApplication;
import draravex.running.buddies.Util;
import draravex.running.buddies.backend.buddyApi.BuddyApi;
import draravex.running.buddies.model.RunRecord;
import draravex.running.buddies.model.User;

public class BackendUtil {
  private static final String TAG = BackendUtil.class.getSimpleName();

  public static BuddyApi getApiEndpoint() {
    User u = Util.getAppUser();
    if (u == null) {
      return null;
    } else {
      BuddyApi ep = (BuddyApi)Util.getAppContextObject("buddyApi");
      // A new client is built only when none is cached; a cached client keeps the credential it
      // was built with until clearApiEndpoint is called.
      if (ep == null) {
        // Use the Web client ID as the credential audience.
        String audience = "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
        CustomAccountCredential credential =
            new CustomAccountCredential(MyApplication.getInstance(), audience);

        if (u.isGoogleUser()) {
          if (TextUtils.isEmpty(Util.getUserEmail())) {
            Util.d(TAG, "Google user email not set");
            // Returning before the client is cached means a later call retries once the email is
            // known.
            return null;
          }
          credential.setSelectedAccountName(Util.getUserEmail());
        } else {
          if (AuthUtil.getFbAccessToken() == null
              || TextUtils.isEmpty(AuthUtil.getFbAccessToken().getToken())) {
            Util.d(TAG, "Facebook token not set");
            return null;
          }
          credential.setFbToken(AuthUtil.getFbAccessToken().getToken());
        }

        BuddyApi.Builder builder = new BuddyApi.Builder(AndroidHttp.newCompatibleTransport(),
            new AndroidJsonFactory(), credential)
            .setRootUrl(Util.getBackendUrl());
        ep = builder.build();
        Util.putAppContextObject("buddyApi", ep);
      }

      return ep;
    }
  }

  public static void clearApiEndpoint() {
    Util.d(TAG, "clearApiEndpoint()");
    Util.putAppContextObject("buddyApi", null);
  }

  public static String toJson(RunRecord record) {
    ObjectMapper mapper = new ObjectMapper();
    String s;
    try {
      // On a serialization error the method logs it and returns null, so callers must handle a
      // null string.
      s = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(record);
    } catch (JsonProcessingException ex) {
      Util.d(TAG, "Fail to generate object: " + ex.getMessage());
      s = null;
    }
    return s;
  }
}
