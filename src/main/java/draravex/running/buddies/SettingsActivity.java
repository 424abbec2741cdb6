/*
 * Sets the settings screen's title and, on a first creation only, adds the preference fragment to
 * the activity's content view.
 */
package draravex.running.buddies;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Hosts the preference screen, a framework PreferenceFragment.
 */
public class SettingsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_page_settings);
        // After a recreation the fragment manager restores the fragment by itself, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
