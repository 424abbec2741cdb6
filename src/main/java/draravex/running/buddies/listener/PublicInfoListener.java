/*
 * On every value change of the user's public profile node, copies each present field (dispName,
 * imageUrl, image, readProf, readAct) into the user's PublicInfo, creating it first if needed.
 * Keys missing from the snapshot leave the old values in place. Only a display name change posts
 * an event. A null user makes every update a no-op.
 */
package draravex.running.buddies.listener;

import android.text.TextUtils;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import de.greenrobot.event.EventBus;

import draravex.running.buddies.FirebaseUtil;
import draravex.running.buddies.event.UserProfileDataChangeEvent;
import draravex.running.buddies.model.PublicInfo;
import draravex.running.buddies.model.User;

/**
 * Listens for changes of user's public profile information, such
 * 		as display name, image url, and profile and activities
 * 		visibility mode
 * 
 */
public class PublicInfoListener implements ValueEventListener {
	
	private static final String TAG = PublicInfoListener.class.getName();

	private User mUser;
	
	
	
	public PublicInfoListener(User user) {
		mUser = user;
	}

	@Override
	public void onCancelled(FirebaseError error) {
		
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		
		if (mUser != null) {
			
			// PublicInfo is created lazily, so the setters below never run on a null object.
			if (mUser.getPublicInfo() == null) {
				mUser.setPublicInfo(new PublicInfo());
			}
			
			// display name
			if (FirebaseUtil.exists(dataSnapshot, "dispName")) {	
				final String displayName = (String) dataSnapshot.child("dispName").getValue();
				// An event fires only for a non-empty name that differs from the stored one. If
				// "Runner" is stored, a snapshot with "Runner" posts nothing, while "Runner2" is
				// stored and posted with the changed flag set by setDisplayName.
				if (!TextUtils.isEmpty(displayName) 
						&& !displayName.equals(mUser.getPublicInfo().getDispName())) {
					mUser.getPublicInfo().setDispName(displayName);
					
					final UserProfileDataChangeEvent event = new UserProfileDataChangeEvent();
					event.setDisplayName(displayName);
					EventBus.getDefault().post(event);
				}
			}
			
			// image url
			if (FirebaseUtil.exists(dataSnapshot, "imageUrl")) {
				// Image fields are copied without a change check or an event.
				mUser.getPublicInfo().setImageUrl(dataSnapshot.child("imageUrl").getValue(String.class));
			}
			
			// image
			if (FirebaseUtil.exists(dataSnapshot, "image")) {
				mUser.getPublicInfo().setImage(dataSnapshot.child("image").getValue(String.class));
			}
			
			// profile visibility
			if (FirebaseUtil.exists(dataSnapshot, "readProf")) {
				// Visibility modes are read as Integer and unboxed to int.
				mUser.getPublicInfo().setReadProfMode(dataSnapshot.child("readProf").getValue(Integer.class).intValue());
			}
			
			// activities visibility
			if (FirebaseUtil.exists(dataSnapshot, "readAct")) {
				mUser.getPublicInfo().setReadActMode(dataSnapshot.child("readAct").getValue(Integer.class).intValue());
			}
			
		}
	}

}
