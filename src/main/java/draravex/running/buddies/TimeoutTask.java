/*
 * Runs a timeout on an AsyncTask thread and then reports to a Handler. executeTask first clears
 * the app-context slot under contextKey and then starts the task. When the wait ends, sendReply
 * uses whatever result was stored there, or prepareTimeoutObject's value if none was, writes it
 * back, and posts it as a message with code what. An interrupted sleep skips the error log but
 * still sends the reply.
 */
package draravex.running.buddies;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class TimeoutTask extends AsyncTask<Void,Void,Void> {

    private static final String TAG = TimeoutTask.class.getName();
    
    private long timeout;
    private Handler handler;
    private int what;
    private String contextKey;
    
    public TimeoutTask(Handler handler, int what, String contextKey, long timeout) {
        this.handler = handler;
        this.what = what;
        this.contextKey = contextKey;
        this.timeout = timeout;
    }
    
    public void executeTask() {
        // Clearing the slot before starting means a result left by an earlier run cannot be
        // reported as this run's result.
        Util.putAppContextObject(contextKey, null);
        this.execute();
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        boolean isInterrupted = false;
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
            isInterrupted = true;
        }
        if (isInterrupted == false) {
            Log.e(TAG,"Timeout to run task");
        }
        sendReply();
        return null;
    }
    
    /**
     * Runs on the background thread. The Handler delivers the message on its own looper's thread.
     */
    protected void sendReply() {
        Object result = Util.getAppContextObject(contextKey);
        if ( result == null ) {
            result = prepareTimeoutObject();
        }
        Util.putAppContextObject(contextKey, result);
        Message msg = handler.obtainMessage(what,result);
        handler.sendMessage(msg);
    }
    
    /**
     * Default timeout value is null. Subclasses override this to report a specific object when
     * nothing was stored in time.
     */
    protected Object prepareTimeoutObject() {
        return null;
    }


}
