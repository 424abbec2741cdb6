/*
 * A Google account credential that also identifies the app user on each HTTP request. The user is
 * read once, at construction. initialize adds the user's uid header and, for non-Google users with
 * a token set, a Facebook token header. getToken gives the Google token to Google users and the
 * stored Facebook token to everyone else.
 */
package draravex.running.buddies.backend;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;

import java.io.IOException;

import draravex.running.buddies.Util;
import draravex.running.buddies.model.User;

public class CustomAccountCredential extends GoogleAccountCredential {
  private User user = null;
  private String fbToken = null;

  public CustomAccountCredential(Context context, String scopes) {
    super(context, scopes);

    // The user is read only here, so a later change of app user is not seen by this credential.
    user = Util.getAppUser();
  }

  @Override public void initialize(HttpRequest request) {
    super.initialize(request);
    if (user != null) {
      HttpHeaders headers = request.getHeaders();
      headers.set("X-RunningBuddies-Id", user.getUid());
      if (!user.isGoogleUser() && !TextUtils.isEmpty(fbToken)) {
        headers.set("X-RunningBuddies-Token", fbToken);
      }
      request.setHeaders(headers);
    }
  }

  @Override public String getToken() throws IOException, GoogleAuthException {
    // With no user, or a non-Google user, this returns fbToken, which stays null until setFbToken
    // is called.
    return user != null && user.isGoogleUser() ? super.getToken() : fbToken;
  }

  public void setFbToken(String token) {
    fbToken = token;
  }
}
