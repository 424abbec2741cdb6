/*
 * Runs the sign-in screen. On start it resets app-wide user state and drops a cached Firebase
 * session that expires within a day. It also decides whether a launch from a notification must
 * sign in again as a different Google or Facebook account. A Facebook or Google sign-in yields an
 * OAuth token, which is exchanged for a Firebase session. The Firebase auth-state listener,
 * attached between onStart and onStop, then starts cloud user creation, and EventBus events decide
 * whether the main screen or the fit reminder opens next.
 */
package draravex.running.buddies;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.client.AuthData;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.geofire.GeoFire;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.Plus;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

import draravex.running.buddies.backend.BackendUtil;
import draravex.running.buddies.event.ProfileImageLoadedEvent;
import draravex.running.buddies.event.UserLoginEvent;
import draravex.running.buddies.model.User;

/**
 * Acts as the Google LoginClient callback and as a Firebase auth listener. The flags
 * facebookLoggingIn and firebaseAuthInProgress are shared by these callbacks and by the Facebook
 * callback: they keep the buttons hidden and stop cloud user creation from running twice.
 */
public class LoginActivity extends ActionBarActivity implements
		LoginClient.OnFlowCompletedCallback, Firebase.AuthStateListener {

	private static final String TAG = LoginActivity.class.getSimpleName();

	// Firebase
	private Firebase mFirebaseRef;

	// Progress dialog
	private ProgressDialog mAuthProgressDialog;

	// Login Buttons
	private SignInButton mGoogleLoginButton;
	private LoginButton mFacebookLoginButton;
	/**
	 * Shared by the Facebook login button and, during re-auth, by LoginManager; enableLoginButtons
	 * registers it again each time it runs.
	 */
	private FacebookCallback mFacebookCallback;

	// Facebook callback
	private CallbackManager mCallbackManager;

	// Google loginClient:
	private LoginClient mLoginClient;
	/**
	 * Used only in onFlowCompleted to exchange a Google token with Firebase; the provider string
	 * appears only in its log line.
	 */
	private AuthResultHandler mAuthHandler = new AuthResultHandler("test");

	/**
	 * True while a Facebook sign-in waits on Firebase, so a null auth state in onAuthStateChanged
	 * leaves the buttons hidden.
	 */
	private boolean facebookLoggingIn = false;
	/**
	 * Set once createCloudUser has been called for the current session. It is cleared when auth
	 * becomes null and in every onStart.
	 */
	private boolean firebaseAuthInProgress = false;
	/**
	 * Launch mode, for example "new_message" or "new_request". It is forwarded to MainActivity,
	 * and a non-empty value skips the fit reminder.
	 */
	private String mOpenMode = "";
	/**
	 * Uid named by the launching intent, prefixed "google:" or "facebook:"; never null after
	 * onCreate.
	 */
	private String mLoginUid = "";
	/**
	 * Set in onCreate when a notification targets an account other than the last signed-in one,
	 * and consumed in the first onStart.
	 */
	private boolean mReAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK must be initialised before the callback manager is created and before the layout
		// holding the Facebook LoginButton is inflated.
		FacebookSdk.sdkInitialize(getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();

		// Reset some values
		Util.setGcmRegistered(false);
		Util.setAppUser(null);

		// check latest firebase 	cookie and clear as necessary
		mFirebaseRef = new Firebase(Util.getFirebaseUrl());
		Util.putAppContextObject("firebaseRef", mFirebaseRef);
		AuthData authData = mFirebaseRef.getAuth();
		if (authData != null) {
			// getExpires is in seconds, so multiplying by 1000 gives milliseconds left. For
			// example, an expiry two hours away leaves 7,200,000 ms, which is below 86,400,000, so
			// the session is dropped and the user signs in again.
			long tokenExpirationTime = authData.getExpires() * 1000 - System.currentTimeMillis();
			if (tokenExpirationTime < MIN_TOKEN_TIME_NEEDED) {
				mFirebaseRef.unauth();
				authData = null;
			}
		}

		// get open mode from intent, multiple modes are supported
		// "new_message"
		mOpenMode = getIntent().getStringExtra("open_mode");
		// When the intent carries no mode, the mode is taken from the saved state, for example
		// after the activity is recreated.
		if (TextUtils.isEmpty(mOpenMode) && savedInstanceState != null) {
			mOpenMode = savedInstanceState.getString("open_mode", "");
		}
		mLoginUid = getIntent().getStringExtra("buddy_id");
		if (mLoginUid == null) {
			mLoginUid = "";
		}

		Util.d(TAG, "mOpenMode = " + mOpenMode + " , LoginUid = " + mLoginUid);

		mReAuth = false;

		// check if we need to re-authenticate
		String lastUid = Util.getDbHelper().getLastUid();
		String googleLoginAccount = "";
		// Re-auth applies only to the two notification modes. A Google uid also needs a stored
		// email, which later becomes the client's account name; a Facebook uid only needs to
		// differ from the last uid.
		if ("new_message".equals(mOpenMode) || "new_request".equals(mOpenMode)) {
			if (mLoginUid != null) {
				if (mLoginUid.startsWith("google:")) {
					googleLoginAccount = Util.getDbHelper().getUserEmail(mLoginUid);
					if (googleLoginAccount != null && !mLoginUid.equals(lastUid)) {
						mReAuth = true;
					}
				} else if (mLoginUid.startsWith("facebook:")) {
					if (!mLoginUid.equals(lastUid)) {
						mReAuth = true;
					}
				}
			}
		}
		Util.d(TAG, "reauth = " + mReAuth);
		// Signs out of the current provider and Firebase so the target account can sign in from
		// onStart.
		if (mReAuth && authData != null) {
			if ("facebook".equals(authData.getProvider())) {
				AuthUtil.logoutFacebook(this);
			} else if ("google".equals(authData.getProvider())) {
				if (mLoginClient != null) {
					mLoginClient.logout();
				}
			}
			mFirebaseRef.unauth();
			authData = null;
		}

		// set geoFire to be shared across
		GeoFire geoStart = new GeoFire (mFirebaseRef.child("last_location/start"));
		GeoFire geoEnd = new GeoFire (mFirebaseRef.child("last_location/end"));
		Util.putAppContextObject("geoStartRef", geoStart);
		Util.putAppContextObject("geoEndRef", geoEnd);

		// clear Api Endpoint
        BackendUtil.clearApiEndpoint();

        // True only when a session survived both the expiry check and the re-auth check above.
        boolean isCloudConnected = (authData != null);
		// check if fb login insnt completed and firebase go back to onAuthenticated
		facebookLoggingIn = false;
		// A surviving Facebook session will be reported by the auth listener; while the flag is
		// set, a later null auth state does not bring the buttons back.
		if (isCloudConnected && "facebook".equals(authData.getProvider())) {
			facebookLoggingIn = true;
		}
		setContentView(R.layout.activity_login);

		Util.d(TAG, "Firebase id = https://app-backend.example");

		mAuthProgressDialog = new ProgressDialog(this);
		mAuthProgressDialog.setMessage("Authenticating...");
		mAuthProgressDialog.setCancelable(false);

		mFacebookLoginButton = (LoginButton) findViewById(R.id.login_with_facebook);
		mFacebookLoginButton.setText(getResources().getString(R.string.login_with_facebook));
		mFacebookLoginButton.setReadPermissions("user_friends", "email");
		// After a Facebook login succeeds, its token is exchanged with Firebase. Success then
		// arrives through onAuthStateChanged, and this handler only stores the Facebook token.
		mFacebookCallback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Util.d(TAG, "facebook onSuccess");
				facebookLoggingIn = true;
				disableLoginButtons();
				AccessToken token = loginResult.getAccessToken();
				Util.d(TAG, "facebook token = " + token.toString());
				mFirebaseRef.authWithOAuthToken("facebook", token.getToken(),
						new Firebase.AuthResultHandler() {
							@Override
							public void onAuthenticationError(FirebaseError firebaseError) {
								Log.e(TAG, "facebook onAuth error " + firebaseError);
								AuthUtil.logoutFacebook(LoginActivity.this);
								facebookLoggingIn = false;
								enableLoginButtons();
								mFirebaseRef.unauth();
							}

							@Override
							public void onAuthenticated(AuthData authData) {
								AuthUtil.setFbAccessToken(token);
							}
						});
			}

			@Override
			public void onCancel() {
				Util.d(TAG, "facebook onCancel");
				facebookLoggingIn = false;
				enableLoginButtons();
				mFirebaseRef.unauth();
			}

			@Override
			public void onError(FacebookException error) {
				Util.d(TAG, "facebook onError: " + error.getMessage());
				facebookLoggingIn = false;
				enableLoginButtons();
				mFirebaseRef.unauth();
			}
		};

		// During re-auth, onStart registers this callback with LoginManager instead.
		if (!mReAuth) {
			mFacebookLoginButton.registerCallback(mCallbackManager, mFacebookCallback);
		}

		// adjust button size
	    float fbIconScale = 1.45F;
	    Drawable drawable = getResources().getDrawable(
	            R.drawable.com_facebook_button_icon);
	    // Scales the icon 1.45 times; for example, an intrinsic width of 20 px becomes (int) 29.0
	    // = 29 px.
	    drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * fbIconScale),
	                         (int)(drawable.getIntrinsicHeight() * fbIconScale));
	    mFacebookLoginButton.setCompoundDrawables(drawable, null, null, null);
	    mFacebookLoginButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(
	            R.dimen.fb_margin_override_textpadding));
	    mFacebookLoginButton.setPadding(
	            getResources().getDimensionPixelSize(R.dimen.fb_margin_override_lr),
	            getResources().getDimensionPixelSize(R.dimen.fb_margin_override_top),
	            0,
	            getResources().getDimensionPixelSize(R.dimen.fb_margin_override_bottom));
	    
		mGoogleLoginButton = (SignInButton) findViewById(R.id.login_with_google);
		// The Google button's label can only be changed through its first TextView child.
		for (int i = 0; i < mGoogleLoginButton.getChildCount(); i++) {
			View v = mGoogleLoginButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText(getResources().getString(R.string.login_with_google));
				tv.setTextSize(16);
				break;
			}
		}

		// mLoginClient is built later in onCreate, but clicks arrive only after onCreate returns;
		// the result comes back through onFlowCompleted.
		mGoogleLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				facebookLoggingIn = false;
				mLoginClient.connect();
				disableLoginButtons();
			}
		});

		if (isCloudConnected || mReAuth) {
			// disable login buttons when already connected to cloud or re-authenticating
			disableLoginButtons();
		}

	    // Request code RC_GOOGLE_LOGIN must match the checks in onActivityResult and
	    // onFlowCompleted. The account name is "" unless a Google re-auth found a stored email.
	    mLoginClient = new LoginClient.Builder(this)
	  		.addApi(Plus.API)
	  		.addScope(Plus.SCOPE_PLUS_LOGIN)
	  		.setNeedOAuthToken(true)
	  		.setRequestCode(LoginClient.RC_GOOGLE_LOGIN).setCallback(this)
					.setShowDialog(true)
	  		.setAccountName(googleLoginAccount)
	  		.build();

		// clear cached buddy info
		Util.getBuddyMap().clear();
		// Buddy caches from a previous account are cleared before the new sign-in fills them.
		Util.getOutboundBuddyMap().clear();
		Util.getInboundBuddyMap().clear();
		// Unregistered just before each transition to another screen and again in onDestroy.
		EventBus.getDefault().register(this);
	}

	/**
	 * A non-null auth hides the buttons and starts cloud user creation at most once per session. A
	 * null auth shows the buttons again unless a Facebook exchange is pending.
	 */
	@Override
    public void onAuthStateChanged(AuthData authData){
        if (authData != null) {
        	Util.d(TAG, "onAuthStateChange auth is not null");

        	disableLoginButtons();
			if (!firebaseAuthInProgress) {
				AuthUtil.createCloudUser(authData);
				firebaseAuthInProgress = true;
			}
        } else {
			Util.d(TAG, "onAuthStateChange auth is null");
			firebaseAuthInProgress = false;
			if (!facebookLoggingIn) {
				enableLoginButtons();
			}
        }
    }

	/**
	 * Runs after cloud user data initialisation. If the session disappeared meanwhile, the buttons
	 * return. On success the profile is populated; otherwise the locally cached user is set as the
	 * app user and the main screen opens directly.
	 */
	public void onEvent(AuthUtil.DataInitStatus status) {
		Log.v(TAG, "Init data status (success=" + status.isSuccess + " , isNew=" + status.isNewUser);
		// show main screen
		AuthData authData = AuthUtil.getAuthData();
		if (authData == null) {
			Util.d(TAG, "onEvent data init and auth is null");
			enableLoginButtons();
		} else if (status != null && status.isSuccess) {
			AuthUtil.populateUserProfileData(authData);
		} else {
			User user = AuthUtil.getUserFromLocal();
			Util.setAppUser(user);
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("open_mode", mOpenMode);
			intent.putExtra("buddy_id", mLoginUid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			EventBus.getDefault().unregister(this);
			finish();
		}
	}

	/**
	 * For a Google session with a connected API client, the account name becomes both the fit
	 * account and the email. It is cached locally and sent to Firebase, and any exception in that
	 * step is caught so navigation still happens.
	 */
	public void onEvent(UserLoginEvent event) {
		// save new user flag
		final User user = event.getUser();
		if (Util.getDataInitStatus().isNewUser) {
			user.isNew = true;
		}

		AuthData authData = AuthUtil.getAuthData();
		if (authData != null) {
			try {
				if ("google".equals(authData.getProvider()) &&
						getGoogleLoginClient().getApiClient() != null &&
						getGoogleLoginClient().getApiClient().isConnected()) {
					String accountName = Plus.AccountApi.getAccountName(getGoogleLoginClient().getApiClient());
					user.setGoogleFitAccount(accountName);
					user.setEmail(accountName);
					Util.getDbHelper().updateUserCache(user);
					FirebaseUtil.updateGoogleFitAccount(user.getGoogleFitAccount());
				}
			} catch (Exception e) {
			
			}
		}


		// check if fit setup is needed
		boolean enabled = SettingsHelper.isFitEnabled();
		Util.d(TAG, "before fit reminder, openMode=" + mOpenMode);

		// Only a plain launch with Fit disabled shows the fit reminder, which starts after a 1000
		// ms delay; notification launches go straight to the main screen.
		if (!enabled && TextUtils.isEmpty(mOpenMode)) {
			// user need to enable Google fit
			final Intent intent = new Intent(LoginActivity.this, FitReminderActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// switch to fit reminder
					startActivity(intent);
					EventBus.getDefault().unregister(LoginActivity.this);
					finish();
				}
			}, 1000);

		} else {
			// switch to main activity
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			intent.putExtra("open_mode", mOpenMode);
			intent.putExtra("buddy_id", mLoginUid);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			EventBus.getDefault().unregister(this);
			finish();
		}
	}

	/**
	 * Scales the loaded bitmap to 100 by 100 pixels, without filtering, before base64 encoding.
	 */
	public void onEvent(ProfileImageLoadedEvent event) {
		event.getImageUrl();
		Bitmap bm = event.getBitmap();
		if (bm != null) {
			ImageUtil.encodeTobase64(Bitmap.createScaledBitmap(bm, 100, 100, false));
		}
	}

	public LoginClient getGoogleLoginClient() {
		return mLoginClient;
	}

	/**
	 * Registering the callback here attaches it even when onCreate skipped that step for re-auth.
	 */
	public void enableLoginButtons() {
		showProgressDialog(false);
		mGoogleLoginButton.setVisibility(View.VISIBLE);
		mFacebookLoginButton.setVisibility(View.VISIBLE);
		mFacebookLoginButton.registerCallback(mCallbackManager, mFacebookCallback);
	}

	public void disableLoginButtons() {
		mGoogleLoginButton.setVisibility(View.INVISIBLE);
		mFacebookLoginButton.setVisibility(View.INVISIBLE);
	}

	public void showProgressDialog(boolean show) {
		if (show) {
			mAuthProgressDialog.show();
		} else {
			// hide keeps the dialog for reuse; onStop dismisses it.
			mAuthProgressDialog.hide();
		}
	}

	/**
	 * Starts a pending re-auth once. A Google uid connects the client with its stored account
	 * name; any other uid starts a Facebook login with the same permissions as the button. Adding
	 * the listener afterwards makes Firebase report the current auth state.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mReAuth) {
			Util.d(TAG, "start reauth...");
			// Started once: a later start (back from a sign-in screen) must not start it again.
			mReAuth = false;
			disableLoginButtons();
			if (mLoginUid != null && mLoginUid.startsWith("google:")) {
				mFirebaseRef.unauth();
				facebookLoggingIn = false;
				mLoginClient.connect();
			} else {
				LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);
				LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("user_friends", "email"));
			}
		}
		mFirebaseRef.addAuthStateListener(this);
		firebaseAuthInProgress = false;
	}

	/**
	 * Detaching the listener here pairs with attaching it in onStart, so auth changes are handled
	 * only while visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mAuthProgressDialog.dismiss();
		mFirebaseRef.removeAuthStateListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Marks the app stopped before closing, instead of the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		MyApplication.getInstance().markAppStopped();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RC_GOOGLE_LOGIN is the Google sign-in request code
		if (requestCode == LoginClient.RC_GOOGLE_LOGIN) {
			// That code goes to the Google client. Every other result is handed to the Facebook
			// callback manager.
			mLoginClient.onResolutionResult(resultCode);
		} else {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * onCreate reads open_mode back from this bundle when the intent does not carry it.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("open_mode", mOpenMode);
		outState.putString("buddy_id", mLoginUid);
	}

	/**
	 * Utility class for authentication results
	 */
	private class AuthResultHandler implements Firebase.AuthResultHandler {

		private final String provider;

		public AuthResultHandler(String provider) {
			this.provider = provider;
		}

		/**
		 * Success needs no action here, because onAuthStateChanged handles the new session.
		 */
		@Override
		public void onAuthenticated(AuthData authData) {
			Log.i(TAG, "onAuthenticated provider=" + this.provider + " auth successful");
		}

		/**
		 * A Firebase rejection signs out of Firebase, Google and Facebook and shows the buttons
		 * again.
		 */
		@Override
		public void onAuthenticationError(FirebaseError firebaseError) {
			Log.e(TAG, "onAuthenticationError: " + firebaseError);
			mFirebaseRef.unauth();
			if (mLoginClient != null) {
				mLoginClient.logout();
			}
			AuthUtil.logoutFacebook(LoginActivity.this);
			enableLoginButtons();
		}
	}

	/**
	 * Show errors to users
	 */
	private void showErrorDialog(String message) {
		// The given message goes only to the log; the dialog always shows the fixed server-login
		// error string.
		Log.e(TAG, "Fail to login: " + message);
		String msg = getResources().getString(R.string.error_server_login);
		new AlertDialog.Builder(this).setTitle("Error").setMessage(msg)
				.setPositiveButton(android.R.string.ok, null)
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * LoginClient calls this when the Google sign-in flow ends. Only a successful flow with a
	 * non-empty token moves on to Firebase; any other outcome shows the buttons again.
	 */
	@Override
	public void onFlowCompleted(int requestCode, boolean success, String token) {
		Util.d(TAG, "onFlowCompleted: " + success + ", hasToken="
				+ !TextUtils.isEmpty(token));

		if (requestCode == LoginClient.RC_GOOGLE_LOGIN) {
			if (success && !TextUtils.isEmpty(token)) {
				// let's use firebase to authorize google account
				mFirebaseRef
						.authWithOAuthToken("google", token, mAuthHandler);
				
			} else {
				enableLoginButtons();
			}
		}
	}

	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000.
	 */
	private static final long MIN_TOKEN_TIME_NEEDED = 1000l * 60 * 60 * 24; // 1 day
}
