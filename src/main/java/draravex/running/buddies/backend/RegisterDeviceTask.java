/*
 * Registers the device id passed as params[0] with the backend, making up to five attempts, and
 * posts a RegisterDeviceEvent with the outcome. The payload is the id when the server replies "1",
 * an empty string for any other reply, and null when every attempt throws.
 */
package draravex.running.buddies.backend;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import draravex.running.buddies.Util;
import draravex.running.buddies.backend.buddyApi.BuddyApi;
import draravex.running.buddies.event.RegisterDeviceEvent;

public class RegisterDeviceTask extends EndpointsAsyncTask<String> {
  private static final String TAG = RegisterDeviceTask.class.getSimpleName();

  public RegisterDeviceTask() {
    // specific number of retry here
    setRetry(5);
  }

  @Override protected EndpointResponse<String> doWork(BuddyApi ep, String... params)
      throws IOException {
    String regId = params[0];
    String data;
    try {
      data = ep.registerDevice(regId).execute().getData();
    } catch (Exception e) {
      Log.e(TAG, "Fail to call server", e);
      // Rethrowing lets the base class's retry loop count this as a failed attempt.
      throw new RuntimeException(e);
    }
    Util.d(TAG, "return data = " + data);
    // Any reply other than "1" still gives a successful response, just with an empty payload.
    return new EndpointResponse<>(
        "1".equals(data) ? regId : ""
    );
  }

  @Override protected void onPostExecute(EndpointResponse<String> result) {
    String response = null;
    if (result.success()) {
      response = result.getPayload();
    }
    Util.d(TAG, "Response = " + response);
    // The event's success flag is true even when the payload is empty, so listeners must check the
    // string as well.
    EventBus.getDefault().post(new RegisterDeviceEvent(result.success(), response));
  }
}
