/*
 * Asks the backend to notify a buddy, making up to five attempts. The params are the message type,
 * the buddy's uid and the sender's name. Any type other than "new_message" sends a buddy request
 * instead. The payload is the buddy id when the server replies "1" and empty otherwise.
 * onPostExecute does nothing, so the outcome is not reported to anyone.
 */
package draravex.running.buddies.backend;

import android.util.Log;

import java.io.IOException;

import draravex.running.buddies.Util;
import draravex.running.buddies.backend.buddyApi.BuddyApi;

public class SendMessageNotification extends EndpointsAsyncTask<String> {
  private static final String TAG = SendMessageNotification.class.getSimpleName();

  public SendMessageNotification() {
    // specific number of retry here
    setRetry(5);
  }

  @Override protected EndpointResponse<String> doWork(BuddyApi ep, String... params)
      throws IOException {
    // Expected params are the message type, the recipient uid and the sender name, in that order.
    String msgType = params[0];
    String buddyId = params[1];
    String senderName = params[2];
    String data;
    try {
      if ("new_message".equals(msgType)) {
        data = ep.sendMessageNotification(buddyId, senderName).execute().getData();
      } else {
        data = ep.sendBuddyRequest(buddyId, senderName).execute().getData();
      }
    } catch (Exception e) {
      Log.e(TAG, "Fail to call server", e);
      // Rethrowing lets the base class retry the call.
      throw new RuntimeException(e);
    }
    Util.d(TAG, "return data = " + data);
    return new EndpointResponse<>(
        "1".equals(data) ? buddyId : ""
    );
  }

  @Override protected void onPostExecute(EndpointResponse<String> result) {
  }
}
