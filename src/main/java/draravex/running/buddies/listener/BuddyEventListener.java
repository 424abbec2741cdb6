/*
 * Mirrors the children of a Firebase node into a caller-supplied map keyed by child key, one
 * BuddyInfo per key built from the fields t, msg and r. Adds and changes both go through
 * onChildAdded, which replaces the whole entry and posts a BuddyNotificationEvent. Removals delete
 * the entry without posting anything, and cancellations and moves are ignored.
 */
package draravex.running.buddies.listener;

import android.text.TextUtils;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;

import de.greenrobot.event.EventBus;

import java.util.Map;

import draravex.running.buddies.FirebaseUtil;
import draravex.running.buddies.Util;
import draravex.running.buddies.event.BuddyNotificationEvent;
import draravex.running.buddies.model.BuddyInfo;

public class BuddyEventListener implements ChildEventListener {
	
	private static final String TAG = BuddyEventListener.class.getSimpleName();
	
	private String userId;
	
	/**
	 * The constructor caller owns this map, and the listener changes it in place, so the caller
	 * sees updates directly.
	 */
	private Map<String, BuddyInfo> map;
	
	public BuddyEventListener(Map<String, BuddyInfo> map) {
		this.map = map;
	}



	@Override
	public void onCancelled(FirebaseError error) {
		
	}

	
	@Override
	public void onChildAdded(DataSnapshot dataSnapshot, String s) {
		// Snapshots that are null or have an empty key are skipped, so no entry is stored under an
		// empty key.
		if (dataSnapshot == null || TextUtils.isEmpty(dataSnapshot.getKey())) {
			return;
		}
		Util.d(TAG, "onChildAdded: " + dataSnapshot);

		BuddyInfo buddyInfo = new BuddyInfo();
		
		final String buddyId = dataSnapshot.getKey();
		
		// creation time is always present
		final Long createdTime = dataSnapshot.child("t").getValue(Long.class);
		
		buddyInfo.setUid(buddyId);
		buddyInfo.setCreatedTime(createdTime);
		
		// optional message
		if (FirebaseUtil.exists(dataSnapshot, "msg")) {
			String msg = dataSnapshot.child("msg").getValue(String.class);
			buddyInfo.setMessage(msg);
		}
		
		// optional read value is present only in some cases
		if (FirebaseUtil.exists(dataSnapshot, "r")) {			
			boolean read = dataSnapshot.child("r").getValue(Boolean.class);			
			buddyInfo.setRead(read);
		}
		
		// put overwrites any existing entry for the same buddy id, which is how a changed child
		// replaces its old entry.
		map.put(buddyId, buddyInfo);
		
		EventBus.getDefault().post(new BuddyNotificationEvent());
	}



	@Override
	public void onChildChanged(DataSnapshot dataSnapshot, String s) {
		// Reusing onChildAdded means a change also posts a BuddyNotificationEvent.
		onChildAdded(dataSnapshot, s);
	}



	@Override
	public void onChildMoved(DataSnapshot dataSnapshot, String s) {
		
	}

	@Override
	public void onChildRemoved(DataSnapshot dataSnapshot) {
		if (dataSnapshot == null || TextUtils.isEmpty(dataSnapshot.getKey())) {
			return;
		}
		// No event is posted on removal, so subscribers see the missing entry only on their next
		// read of the map.
		map.remove(dataSnapshot.getKey());
	}
	
	

}
