/*
 * Shows the active buddy's running totals as text: run count, average pace, total distance, total
 * time and places. onCreateView reads the buddy from the app context once. With no active buddy,
 * every field keeps its layout text.
 */
package draravex.running.buddies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import draravex.running.buddies.model.NearbyUser;

public class BuddyStatsFragment extends Fragment 
{
	@InjectView(R.id.txtCount) TextView mCount;
	@InjectView(R.id.txtPace) TextView mPace;
	@InjectView(R.id.txtTotalDist) TextView mTotalDist;
	@InjectView(R.id.txtTotalDur) TextView mTotalDur;
	@InjectView(R.id.txtPlaces) TextView mPlaces;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        final View rootView = inflater.inflate(R.layout.fragment_buddy_stats, container, false);
        ButterKnife.inject(this, rootView);
        
        
        NearbyUser buddy = ((NearbyUser)Util.getAppContextObject("activeNearbyBuddy"));
        if (buddy != null)
        {
	        mCount.setText("" + buddy.getCount());
	        
	        // Pace shows only when there is at least one run and the total distance is above 100;
	        // otherwise a dash shows.
	        if (buddy.getCount() > 0 && buddy.getTotDist() > 100)
	        {
	        	// Multiplying by 1000.0/60000.0 rescales the value, e.g. an avgPace of 300 gives
	        	// "5.00 min/km". Two decimals are shown, in the default locale.
	        	mPace.setText(String.format("%.2f min/km", buddy.getAvgPace()*1000.0/60000.0));
	        }
	        else
	        {
	        	mPace.setText("-");
	        }
	        
	        mTotalDist.setText(Util.convertDistanceToDesc(buddy.getTotDist()));
	        // The cast to long drops any fraction of the total time before formatting.
	        mTotalDur.setText(Util.convertTimeToDuration((long)buddy.getTotTime()));
	        
	        // Null or empty places show a dash.
	        if (!TextUtils.isEmpty(buddy.getPlaces()))
	        {
	        	mPlaces.setText(buddy.getPlaces());
	        }
	        else
	        {
	        	mPlaces.setText("-");
	        }
        }
        
        return rootView;
    }
}
