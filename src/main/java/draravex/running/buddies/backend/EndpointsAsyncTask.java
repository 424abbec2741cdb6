/*
 * Base background task for backend calls, with retries and a growing wait between attempts.
 * doInBackground gets the shared endpoint and calls the subclass's doWork up to retry times. After
 * each failure it sleeps interval milliseconds and then multiplies the interval by multiplier. The
 * last failure becomes a response with a null payload and that exception. The setters take effect
 * only if they are called before the task runs.
 */
package draravex.running.buddies.backend;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import draravex.running.buddies.Util;
import draravex.running.buddies.backend.buddyApi.BuddyApi;

public abstract class EndpointsAsyncTask<T> extends AsyncTask<String, Void, EndpointResponse<T>> {
  private static final String TAG = EndpointsAsyncTask.class.getSimpleName();

  private int retry = 1;
  private int interval = 1000;
  private int multiplier = 2;

  @Override
  protected EndpointResponse<T> doInBackground(String... params) {
    BuddyApi ep = BackendUtil.getApiEndpoint();
    EndpointResponse<T> result = null;

    // If retry is zero or below, no attempt runs and null is returned.
    while (retry > 0) {
      Exception ex;
      try {
        Util.d(TAG, "Invoke backend");
        // The endpoint is fetched again on each attempt while it is still null, and doWork may
        // receive null if it is still unavailable.
        if (ep == null) {
          // not to be had when the task started, e.g. before the token or email is known
          ep = BackendUtil.getApiEndpoint();
        }
        result = doWork(ep, params);
        break;
      } catch (Exception e) {
        ex = e;
        Log.e(TAG, "Fail to execute backend call", ex);
      }

      // Trace with retry 3, interval 1000 and multiplier 2: the first failure leaves 2 attempts,
      // sleeps 1000 ms and sets the interval to 2000; the second leaves 1, sleeps 2000 ms and sets
      // it to 4000; the third reaches the else branch and returns the error.
      if (retry > 1) {
        // retry
        retry--;
        if (retry != 0) {
          try {
            Util.d(TAG, "Retry with interval " + interval);
            // An interrupt only cuts the wait short, and the retry goes ahead anyway.
            Thread.currentThread().sleep(interval);
          } catch (InterruptedException e) {
            // do nothing
          }
          interval *= multiplier;
        }
      } else {
        result = new EndpointResponse<>(null, ex);
        break;
      }
    }

    return result;
  }

  @Override
  protected void onPostExecute(EndpointResponse<T> result) {
  }

  protected abstract EndpointResponse<T> doWork(BuddyApi ep, String... params)
      throws IOException;

  public void setRetry(int retry) {
    this.retry = retry;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public void setMultiplier(int multiplier) {
    this.multiplier = multiplier;
  }
}
