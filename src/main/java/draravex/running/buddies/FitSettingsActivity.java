package draravex.running.buddies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

/**
 * Turns Fit on or off, opened from the settings.
 */
public class FitSettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, createFragment(), "fit").commit();
        }
    }

    protected Fragment createFragment() {
        return new FitSettingsFragment();
    }

    /**
     * The Fit resolution is started with this activity, so its result (request 1002) is passed
     * on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fit");
        if (requestCode == 1002 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
