package draravex.running.buddies;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts the profile of the buddy stored under "activeNearbyBuddy".
 */
public class BuddyProfileActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BuddyProfileFragment()).commit();
        }
    }
}
