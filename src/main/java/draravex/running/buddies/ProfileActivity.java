package draravex.running.buddies;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts the user's own profile, which finishes this activity once saved.
 */
public class ProfileActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ProfileFragment()).commit();
        }
    }
}
