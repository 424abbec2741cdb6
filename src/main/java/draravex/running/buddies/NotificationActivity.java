/*
 * An activity that calls finish in onCreate, so it shows nothing and closes as soon as it starts.
 */
package draravex.running.buddies;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

////////////////////////////////////////////
// notification activity
public class NotificationActivity extends ActionBarActivity {

    ////////////////////////////////
    // protected methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish this activity immediately
        super.onCreate(savedInstanceState);
        finish();
    }
}
