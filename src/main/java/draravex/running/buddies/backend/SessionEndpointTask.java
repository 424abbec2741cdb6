/*
 * Fetches the path of one stored session and posts a FetchSessionPathStatusEvent with it. doWork
 * takes a user id and a session id, reads the JSON reply into a map, and turns each element of its
 * "path" list into a RunLocation. No retry count is set, so the base default of a single attempt
 * applies. A reply without "path" is returned as a failure instead of being thrown.
 */
package draravex.running.buddies.backend;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import draravex.running.buddies.Util;
import draravex.running.buddies.backend.buddyApi.BuddyApi;
import draravex.running.buddies.event.FetchSessionPathStatusEvent;
import draravex.running.buddies.model.RunLocation;

public class SessionEndpointTask extends EndpointsAsyncTask<List<RunLocation>> {
  private static final String TAG = SessionEndpointTask.class.getSimpleName();

  @SuppressWarnings("unchecked")
  @Override protected EndpointResponse<List<RunLocation>> doWork(BuddyApi ep, String... params)
      throws IOException {
    String userId = params[0];
    String sessionId = params[1];
    // A failing call or unreadable JSON throws, and with one attempt the base class wraps that
    // exception as the failed response.
    String json = ep.getSession(userId, sessionId).execute().getData();

    List<RunLocation> path = new ArrayList<>();
    Map<String, Object> data = (Map<String, Object>)Util.getJsonMapReader().readValue(json);

    for (String key : data.keySet()) {
      Util.d(TAG, "Session key: " + key + ", value: " + data.get(key));
    }
    EndpointResponse<List<RunLocation>> response;
    if (data.containsKey("path")) {
      // Each path element is expected to be a JSON object; any other element type throws a
      // ClassCastException while iterating.
      List<Map<String, Object>> payload = (List) data.get("path");
      for (Map<String, Object> m : payload) {
        path.add(new RunLocation(m));
      }
      response = new EndpointResponse<List<RunLocation>>(path);
    } else {
      // This failure is returned, not thrown, so it would never trigger a retry.
      response = new EndpointResponse<>(null, new RuntimeException("Data has no path"));
    }

    return response;
  }

  @Override protected void onPostExecute(EndpointResponse<List<RunLocation>> result) {
    List<RunLocation> path = null;
    if (result.success()) {
      path = result.getPayload();
    }
    Util.d(TAG, "Session = " + path);
    // On failure the event carries a null path.
    EventBus.getDefault().post(new FetchSessionPathStatusEvent(result.success(), path));
  }
}
