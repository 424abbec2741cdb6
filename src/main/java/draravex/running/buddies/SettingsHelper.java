/*
 * Reads and writes per-account app settings in Android SharedPreferences. The preference file is
 * chosen on every call by getAccountPref: the signed-in Firebase user's uid, or
 * LAUNCHER_PREFERENCES when nobody is signed in. A value written while signed out therefore lands
 * in a different file from one written after sign-in. Each no-Context overload forwards to its
 * Context overload using the MyApplication instance, and missing keys fall back to defaults from
 * app resources. The overloads taking a uid read that account's file whatever the sign-in state.
 * initSummary and updatePrefSummary walk a preference tree and set each leaf's visible summary
 * from its current value.
 */
package draravex.running.buddies;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.firebase.client.AuthData;

public final class SettingsHelper {
	/**
	 * Tag for the debug lines written by setEnableFit.
	 */
	private static final String TAG = SettingsHelper.class.getSimpleName();

    /**
     * Compile-time constant. While it is false, the no-argument isTestingEnabled returns false
     * without reading the stored flag.
     */
    public static final boolean IS_DEBUG_MODE = false;

	/**
	 * Name of the preference set used when no user is signed in.
	 */
	public static final String LAUNCHER_PREFERENCES = "workout.preferences";
	
	
	/**
	 * Stored as a boolean, read with default R.bool.default_enable_facebook.
	 */
	public static final String KEY_ENABLE_FACEBOOK = "facebookEnable";
	
	public static final String KEY_ENABLE_GOOGLE_FIT = "googleFitEnable";
	public static final String KEY_FIT_SENSORS = "googleFitSensors";
	public static final String KEY_REVOKE_FIT = "disableGoogleFit";
	
	public static final String KEY_ENABLE_TESTING = "enableTesting"; 
	/**
	 * Stored as a decimal string, not an int. getReadSessionsMode parses it and
	 * setReadSessionsMode writes it as text.
	 */
	public static final String KEY_ENABLE_READ_SESSIONS = "enableReadSessions";
	
	public static final String KEY_ENABLE_NOTIFICATION = "enableNotification";
	public static final String KEY_ENABLE_VIBRATE = "enableVibrate";
	/**
	 * Holds the notification sound as a string written by setNotificationSound.
	 */
	public static final String KEY_NOTIFICATION_RINGTONE = "notificationRingtone";

	/**
	 * Like KEY_ENABLE_READ_SESSIONS, this holds an integer kept as a string.
	 */
	public static final String KEY_ENABLE_READ_PROFILE = "enableReadProfile";
	public static final String KEY_BUILD_VERSION = "buildVersion";
	public static final String KEY_SHOW_LICENSES = "showLicenses";
	public static final String KEY_RATE_APP = "rateApp";
	public static final String KEY_SHARE_APP = "shareApp";

	/**
	 * The GCM registration id is a string and its app version is an int. Both live in the current
	 * account's file, so signing in or out switches which stored pair is returned.
	 */
	public static final String KEY_GCM_REG_ID = "gcmRegId";
	public static final String KEY_GCM_REG_VERSION = "gcmRegVersion";
	
	public SettingsHelper() {
	}

	/**
	 * Picks the preference file name. For example, with no auth data every getter and setter uses
	 * "workout.preferences"; with a signed-in user whose uid is U, they use a file named U.
	 */
	public static String getAccountPref() {	
		AuthData auth = AuthUtil.getAuthData();
		if ( auth == null ) {
			return LAUNCHER_PREFERENCES;
		}
		return auth.getUid(); 
	}
	public static boolean isFitEnabled() {
		return isFitEnabled(MyApplication.getInstance());
	}
	/**
	 * Returns the stored flag, or the resource default when the key has never been written in the
	 * current account's file.
	 */
	public static boolean isFitEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_ENABLE_GOOGLE_FIT,context.getResources().getBoolean(R.bool.default_enable_fit));
	}
	public static boolean isFacebookEnabled() {
		return isFacebookEnabled(MyApplication.getInstance());
	}
	public static boolean isFacebookEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_ENABLE_FACEBOOK,context.getResources().getBoolean(R.bool.default_enable_facebook));
	}
	
	/**
	 * Short-circuits on IS_DEBUG_MODE, so stored testing flags have no effect through this
	 * overload.
	 */
	public static boolean isTestingEnabled() {
	    if ( !IS_DEBUG_MODE ) {
	        return false;
	    } else {
	        return isTestingEnabled(MyApplication.getInstance());       
	    }
    }
    public static boolean isTestingEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ENABLE_TESTING,context.getResources().getBoolean(R.bool.default_enable_testing));
    }
    public static boolean isNotificationEnabled() {
        return isNotificationEnabled(MyApplication.getInstance());
    }
	public static boolean isNotificationEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ENABLE_NOTIFICATION,context.getResources().getBoolean(R.bool.default_enable_notification));
	}
    /**
     * Reads the given uid's file rather than the current account's. Settings of a user other than
     * the signed-in one, or when nobody is signed in, can be checked this way.
     */
    public static boolean isNotificationEnabled(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid,
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ENABLE_NOTIFICATION,context.getResources().getBoolean(R.bool.default_enable_notification));
    }
	
    public static boolean isVibrateEnabled() {
        return isVibrateEnabled(MyApplication.getInstance());
    }
	public static boolean isVibrateEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ENABLE_VIBRATE,context.getResources().getBoolean(R.bool.default_enable_vibrate));
	}
    public static boolean isVibrateEnabled(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid,
                Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_ENABLE_VIBRATE,context.getResources().getBoolean(R.bool.default_enable_vibrate));
    }
	
	/**
	 * The value is stored as text, so it is parsed here. For example, stored "2" returns 2. A
	 * stored or default string that is not a decimal integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getReadProfileMode(Context context) {
		  SharedPreferences sp = context.getSharedPreferences(getAccountPref(),Context.MODE_PRIVATE);
		  return Integer.parseInt(sp.getString(KEY_ENABLE_READ_PROFILE,context.getResources().getString(R.string.default_enable_read_profile)));
		}
	
	public static int getReadSessionsMode(Context context) {
	  SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
              Context.MODE_PRIVATE);
	  return Integer.parseInt(sp.getString(KEY_ENABLE_READ_SESSIONS,context.getResources().getString(R.string.default_enable_read_sessions)));
	}
	
	public static void setReadSessionsMode(int readMode) {
	    setReadSessionsMode(MyApplication.getInstance(), readMode);
	}
	
	public static void setReadSessionsMode(Context context, int readMode) {
		SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// ""+readMode writes, for example, 3 as "3". It must stay a string: getReadSessionsMode
		// reads it with getString, which throws ClassCastException if the key holds an int.
		editor.putString(KEY_ENABLE_READ_SESSIONS,""+readMode);
		// commit writes synchronously before returning, so an immediate read sees the new value.
		// Its boolean result is not checked.
		editor.commit();
	}
	
    public static void setReadProfileMode(int readMode) {
        setReadProfileMode(MyApplication.getInstance(), readMode);
    }

    public static void setReadProfileMode(Context context, int readMode) {
		SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(KEY_ENABLE_READ_PROFILE,""+readMode);
		editor.commit();
	}
	
	/**
	 * The value is logged before and after the write. The re-read goes through isFitEnabled, which
	 * resolves the same account file via getAccountPref, so the second line shows what was
	 * actually stored.
	 */
	public static void setEnableFit(boolean enableFit) {
		Util.d(TAG, "setEnableFit = "+enableFit);
	    setEnableFit(MyApplication.getInstance(), enableFit);
	    Util.d(TAG, "isFitEnabled = "+isFitEnabled());
	}
	
	public static void setEnableFit(Context context, boolean enableFit) {
		SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_ENABLE_GOOGLE_FIT,enableFit);
		editor.commit();
	}
	
	public static void setEnableFacebook(boolean enableFacebook) {
        setEnableFacebook(MyApplication.getInstance(), enableFacebook);
    }

	public static void setEnableFacebook(Context context, boolean enableFacebook) {
		SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEY_ENABLE_FACEBOOK,enableFacebook);
		editor.commit();
	}
	
	public static void setEnableTesting(boolean enableTesting) {
        setEnableTesting(MyApplication.getInstance(), enableTesting);
    }

    public static void setEnableTesting(Context context, boolean enableTesting) {
        SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_ENABLE_TESTING,enableTesting);
        editor.commit();
    }

    public static void setEnableNotification(boolean enableNoti) {
        setEnableNotification(MyApplication.getInstance(), enableNoti);
    }
	
    public static void setEnableNotification(Context context, boolean enableNoti) {
	        SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
	                Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = sp.edit();
	        editor.putBoolean(KEY_ENABLE_NOTIFICATION,enableNoti);
	        editor.commit();
	}
    
    public static void setEnableVibrate(boolean enableVibrate) {
        setEnableVibrate(MyApplication.getInstance(), enableVibrate);
    }
    
    public static void setEnableVibrate(Context context, boolean enableVibrate) {
            SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(KEY_ENABLE_VIBRATE,enableVibrate);
            editor.commit();
    }
    /**
     * The default comes from the application's resources, not from the passed context.
     */
    public static String getNotificationSound(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
        return sp.getString(KEY_NOTIFICATION_RINGTONE,MyApplication.getInstance().getResources().getString(R.string.default_notification_sound));
    }
    public static String getNotificationSound(Context context, String uid) {
        SharedPreferences sp = context.getSharedPreferences(uid,
                Context.MODE_PRIVATE);
        return sp.getString(KEY_NOTIFICATION_RINGTONE,MyApplication.getInstance().getResources().getString(R.string.default_notification_sound));
    }
    public static void setNotificationSound(Context context, String uri) {
        SharedPreferences sp = context.getSharedPreferences(getAccountPref(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_NOTIFICATION_RINGTONE,uri);
        editor.commit();
    }
    /**
     * Gets the stored registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getGcmRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
        		getAccountPref(), Context.MODE_PRIVATE);
        // An empty string means no registration is stored for the current account.
        return prefs.getString(KEY_GCM_REG_ID, "");
    }

    /**
     * Stores the registration ID for application on GCM service.
     */
    public static void setGcmRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = context.getSharedPreferences(
        		getAccountPref(), Context.MODE_PRIVATE);
	      SharedPreferences.Editor editor = prefs.edit();
	      editor.putString(KEY_GCM_REG_ID, regId);
	      editor.commit();
    }

    /**
     * @return stored application version of the GCM registration, or 0 if none.
     */
    public static int getGcmAppVersion(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
        		getAccountPref(), Context.MODE_PRIVATE);
        // 0 means no version is stored for the current account.
        return prefs.getInt(KEY_GCM_REG_VERSION, 0);
    }
    /**
     * Stores the application version of the GCM registration.
     */
    public static void setGcmAppVersion(Context context, int versionCode) {
        final SharedPreferences prefs = context.getSharedPreferences(
        		getAccountPref(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_GCM_REG_VERSION, versionCode);
        editor.commit();
    }
	/**
	 * Depth-first walk. Groups such as screens and categories recurse into their children in
	 * order, and only leaves reach updatePrefSummary, so calling it on a root screen sets every
	 * leaf summary once.
	 */
	public static void initSummary(Context context, Preference p) {
		if (p instanceof PreferenceGroup) {
			PreferenceGroup pGrp = (PreferenceGroup) p;
			for (int i = 0; i < pGrp.getPreferenceCount(); i++) {
				initSummary(context, pGrp.getPreference(i));
			}
		} else {
			updatePrefSummary(context, p);
		}
	}

	
	@SuppressLint("NewApi")
	public static void updatePrefSummary(Context context, Preference p) {
		if ( p instanceof ListPreference ) {
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		}
		if (p instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			// Any EditTextPreference whose title contains "assword" is shown as six asterisks
			// instead of its text.
			if (p.getTitle().toString().contains("assword")) {
				p.setSummary("******");
			} else {
				p.setSummary(editTextPref.getText());
			}
		}
		if ( p instanceof MultiSelectListPreference ) {
		    MultiSelectListPreference multiPref = (MultiSelectListPreference) p;
            p.setSummary(multiPref.getValues().toString());
		}
	}


}
