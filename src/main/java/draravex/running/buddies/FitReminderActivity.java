package draravex.running.buddies;

import android.support.v4.app.Fragment;

/**
 * Shown after sign-in while Fit is off: connect Fit or skip to the main screen.
 */
public class FitReminderActivity extends FitSettingsActivity {

    @Override
    protected Fragment createFragment() {
        return new FitReminderFragment();
    }
}
