package draravex.running.buddies.listener;

import android.text.TextUtils;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import draravex.running.buddies.model.User;

/**
 * listen on user's private information, such as the account to read from
 * 		when sync with Google Fit
 * 
 */
public class UserInfoListener implements ValueEventListener {
	
	private static final String TAG = UserInfoListener.class.getName();

	private User mUser;
	
	
	
	public UserInfoListener(User user) {
		mUser = user;
	}

	@Override
	public void onCancelled(FirebaseError error) {
		
	}

	@Override
	public void onDataChange(DataSnapshot dataSnapshot) {
		
		
		// Only a non-empty account overwrites; a missing or cleared value keeps the old account,
		// and a null user is skipped.
		final String account = (String) dataSnapshot.child("google_fit_acc").getValue();
		if (!TextUtils.isEmpty(account)) {
			if (mUser != null) {
				mUser.setGoogleFitAccount(account);
			}
		}
		
	}

}
