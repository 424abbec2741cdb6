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
    // Expected params are the message type, the sender uid and the recipient uid, in that order.
    String msgType = params[0];
    String fromUid = params[1];
    String toUid = params[2];
    String data;
    try {
      // Any type other than "new_message" sends a buddy request instead.
      if ("new_message".equals(msgType)) {
        data = ep.sendMessageNotification(fromUid, toUid).execute().getData();
      } else {
        data = ep.sendBuddyRequest(fromUid, toUid).execute().getData();
      }
    } catch (Exception e) {
      Log.e(TAG, "Fail to call server", e);
      throw new RuntimeException(e);
    }
    Util.d(TAG, "return data = " + data);
    EndpointResponse<String> response = new EndpointResponse<>(
        "1".equals(data) ? fromUid : ""
    );
    return response;
  }

  /**
   * This empty override means no event is posted; the outcome is only logged.
   */
  @Override protected void onPostExecute(EndpointResponse<String> result) {
  }
}
