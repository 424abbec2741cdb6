package draravex.running.buddies;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts the map on which the user picks the centre of the buddy search.
 */
public class PickMapActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PickMapFragment()).commit();
        }
    }
}
