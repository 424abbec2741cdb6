/*
 * On every value change of the user's stats node, copies each present field (places, hasLatLng,
 * lastStartLat, lastStartLng) into the user's RunStats, creating it first if needed. Keys missing
 * from the snapshot keep their previous values. A null user makes every update a no-op.
 */
package draravex.running.buddies.listener;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import draravex.running.buddies.FirebaseUtil;
import draravex.running.buddies.Util;
import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;

/**
 * listen on user's stats info, e.g., places where he ran, user's
 * 		last run starting point
 * 
 */
public class UserStatsListener implements ValueEventListener {
	
	private static final String TAG = UserStatsListener.class.getName();

	private User mUser;
	
	
	
	public UserStatsListener(User user) {
		mUser = user;
	}

	@Override
	public void onCancelled(FirebaseError error) {
		
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		
		Util.d(TAG, "onDataChange data = " + dataSnapshot);
		
		if (mUser != null) {
			
			if (mUser.getRunStats() == null) {
				// RunStats is created lazily, so the setters below never run on a null object.
				mUser.setRunStats(new RunStats());
			}
			
			final RunStats stats = mUser.getRunStats();
			
			// places
			if (FirebaseUtil.exists(dataSnapshot, "places")) {	
				final String places = (String) dataSnapshot.child("places").getValue();
				stats.setPlaces(places);
			}
			
			// has lat lng
			if (FirebaseUtil.exists(dataSnapshot, "hasLatLng")) {
				final Boolean hasLatLng = (Boolean) dataSnapshot.child("hasLatLng").getValue();
				stats.setHasLatLng(hasLatLng);
			}
			
			// last start lat
			if (FirebaseUtil.exists(dataSnapshot, "lastStartLat")) {
				// The value is cast to Number and not to Double, so a whole-number coordinate that
				// the Firebase client returns as a Long, such as 45, still becomes 45.0.
				final Double lat = ((Number) dataSnapshot.child("lastStartLat").getValue()).doubleValue();
				stats.setLastStartLat(lat);
			}
			
			// last start lng
			if (FirebaseUtil.exists(dataSnapshot, "lastStartLng")) {
				// Latitude and longitude are checked separately, so one can update while the other
				// keeps its older value.
				final Double lng = ((Number) dataSnapshot.child("lastStartLng").getValue()).doubleValue();
				stats.setLastStartLng(lng);
			} 
			
		}
		
	}

}
