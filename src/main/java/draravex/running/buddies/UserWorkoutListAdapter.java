/*
 * Makes a WorkoutListAdapter report emptiness from the signed-in user's run statistics instead of
 * its own rows.
 */
package draravex.running.buddies;

import android.app.Activity;

import com.firebase.client.Query;

import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;

public class UserWorkoutListAdapter extends WorkoutListAdapter {

    private static final String TAG = UserWorkoutListAdapter.class.getSimpleName();

    private Activity activity;
    private String uid;

    public UserWorkoutListAdapter(String uid, Query ref, Activity activity, int layout) {
        super(uid, ref, activity, layout);
    }

    @Override
    public boolean isEmpty() {
        boolean empty = true;
        
        User user = Util.getAppUser();
        if ( user != null ) {
            RunStats runStats = user.getRunStats();
            if ( runStats != null && runStats.getCount() != 0 ) {
                empty = false;
            }
        } else if ( getCount() != 0 ) {
          empty = false;
        }
        return empty;
    }
}
