/*
 * Presents the app's main preference screen and keeps related state in step with it. onCreate
 * loads the preferences resource, fills the two privacy lists from SettingsHelper and sets their
 * summaries. While resumed, the fragment listens for shared-preference changes and copies each
 * known key into SettingsHelper. For the two privacy modes it also writes the value to the
 * Firebase public-info node. Ringtone picks arrive through onPreferenceChange, and taps on several
 * entries open an activity, a share chooser, the store link or a licenses dialog.
 */
package draravex.running.buddies;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.util.Log;

import com.firebase.client.Firebase;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.psdev.licensesdialog.LicensesDialog;
import draravex.running.buddies.model.PublicInfo;

public class SettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Kept across recreation under STATE_RESOLVING_ERROR; reset to false by
     * changeGoogleServiceFlag.
     */
    private boolean mResolvingError = false;
    private ListPreference mReadProfilePref = null;
    private ListPreference mReadSessionsPref = null;
    private Preference mEnableGoogleFitPref = null;
    private RingtonePreference mRingtonePref = null;
    private CustomSwitchPreference mVibratePref = null;

    private static final String STATE_RESOLVING_ERROR = "resolving_error";
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    /**
     * Argument key that carries the error code into the dialog fragment built in showErrorDialog.
     */
    private static final String DIALOG_ERROR = "dialog_error";


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start has no saved bundle, so the flag starts as false.
        mResolvingError = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_RESOLVING_ERROR, false);
        Log.d(TAG, "onCreate() mResolvingError = " + mResolvingError);

        addPreferencesFromResource(R.xml.preferences_main);

        // With readAgain false, defaults from the XML are applied only if they were never applied
        // before, so existing user choices are kept.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences_main, false); // called only the first time

        Util.d(TAG, "SettingsHelper.isFitEnabled = " + SettingsHelper.isFitEnabled());
        mEnableGoogleFitPref = findPreference("googleFitEnable");

        mReadProfilePref = (ListPreference) findPreference("enableReadProfile");
        // ListPreference values are strings, so the int mode is turned into text by concatenation;
        // for example, mode 2 becomes "2".
        mReadProfilePref.setValue("" + SettingsHelper.getReadProfileMode(getActivity()));

        mReadSessionsPref = (ListPreference) findPreference("enableReadSessions");
        mReadSessionsPref.setValue("" + SettingsHelper.getReadSessionsMode(getActivity()));

        mRingtonePref = (RingtonePreference) findPreference("notificationRingtone");
        mVibratePref = (CustomSwitchPreference) findPreference("enableVibrate");

        findPreference("buildVersion").setSummary("0.9.7");

        setPrivacyText();
        setNotificationSummary(SettingsHelper.getNotificationSound(MyApplication.getInstance()));
    }

    /**
     * Sets the title and summary of each privacy list from the mode stored in SettingsHelper. A
     * mode that matches none of the three READ_MODE constants leaves that preference's current
     * text unchanged.
     */
    private void setPrivacyText() {
        int mode = SettingsHelper.getReadProfileMode(getActivity());
        if (mode == PublicInfo.READ_MODE_ME) {
            mReadProfilePref.setTitle(getActivity().getResources().getString(R.string.pref_title_enable_read_profile));
            mReadProfilePref.setSummary(R.string.pref_privacy_me);
        } else if (mode == PublicInfo.READ_MODE_BUDDIES) {
            mReadProfilePref.setTitle(getActivity().getResources().getString(R.string.pref_title_enable_read_profile));
            mReadProfilePref.setSummary(R.string.pref_privacy_buddies);
        } else if (mode == PublicInfo.READ_MODE_PUBLIC) {
            mReadProfilePref.setTitle(getActivity().getResources().getString(R.string.pref_title_enable_read_profile));
            mReadProfilePref.setSummary(R.string.pref_privacy_public);
        }
        mode = SettingsHelper.getReadSessionsMode(getActivity());
        if (mode == PublicInfo.READ_MODE_ME) {
            mReadSessionsPref.setTitle(getActivity().getResources().getString(R.string.pref_title_enable_read_sessions));
            mReadSessionsPref.setSummary(R.string.pref_privacy_me);
        } else if (mode == PublicInfo.READ_MODE_BUDDIES) {
            mReadSessionsPref.setTitle(getActivity().getResources().getString(R.string.pref_title_enable_read_sessions));
            mReadSessionsPref.setSummary(R.string.pref_privacy_buddies);
        } else if (mode == PublicInfo.READ_MODE_PUBLIC) {
            mReadSessionsPref.setTitle(getActivity().getResources().getString(R.string.pref_title_enable_read_sessions));
            mReadSessionsPref.setSummary(R.string.pref_privacy_public);
        }

    }

    /**
     * An empty or null URI shows "Silent", a URI that RingtoneManager cannot resolve shows
     * "Unknown", and otherwise the ringtone's own title is shown. The ringtone and vibrate entries
     * are then enabled or disabled to match the notification setting.
     */
    private void setNotificationSummary(String stringUri) {
        if (TextUtils.isEmpty(stringUri)) {
            mRingtonePref.setSummary("Silent");

        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(stringUri));

            if (ringtone != null) {
                mRingtonePref.setSummary(ringtone.getTitle(getActivity()));
            } else {
                mRingtonePref.setSummary("Unknown");
            }
        }
        boolean enable = SettingsHelper.isNotificationEnabled();
        mRingtonePref.setEnabled(enable);
        mVibratePref.setEnabled(enable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_RESOLVING_ERROR, mResolvingError);
    }


    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        Log.d(TAG, "onResume mResolvingError = "+ mResolvingError);
        super.onResume();
        // Registered here and removed in onPause, so changes made while the screen is not resumed
        // are not copied into SettingsHelper or Firebase.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Ringtone picks are handled by onPreferenceChange rather than by the shared-preference
        // listener.
        mRingtonePref.setOnPreferenceChangeListener(this);
        // Re-read on every resume, so coming back from FitSettingsActivity shows the current Fit
        // state.
        if (SettingsHelper.isFitEnabled())
           mEnableGoogleFitPref.setSummary("Activated");
        else
           mEnableGoogleFitPref.setSummary("Not connected");
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Clears the error-resolution flag and stores the Fit enabled state; the error dialog's
     * dismiss handler calls it with false.
     */
    @SuppressLint("NewApi")
    public void changeGoogleServiceFlag (boolean enable) {
        mResolvingError = false;
        SettingsHelper.setEnableFit(enable);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Util.d(TAG, "shared pref: key = "+key);
        if (key.equals("googleFitEnable")) {
            boolean enable = sharedPreferences.getBoolean(key, false);
        } else if (key.equals("enableTesting")) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            Util.d(TAG, "enable testing: "+enable);
            SettingsHelper.setEnableTesting(enable);
        } else if (key.equals("enableNotification")) {
            // Notifications default to true when the key is missing, unlike the other switches,
            // and the ringtone and vibrate entries follow this value at once.
            boolean enable = sharedPreferences.getBoolean(key, true);
            SettingsHelper.setEnableNotification(enable);
            mRingtonePref.setEnabled(enable);
            mVibratePref.setEnabled(enable);
        } else if (key.equals("enableVibrate")) {
            boolean enable = sharedPreferences.getBoolean(key, false);
            SettingsHelper.setEnableVibrate(enable);
            Util.d(TAG, "Vibrate = "+enable);
        } else if (key.equals("enableReadProfile")) {
            // List values are strings, with "2" used when the key is missing, and parseInt throws
            // on non-numeric text. The mode goes to SettingsHelper, the privacy texts are
            // refreshed, and, if a public-info reference exists, the mode is written under
            // readProf.
            String val = sharedPreferences.getString(key, "2");
            SettingsHelper.setReadProfileMode(Integer.parseInt(val));
            setPrivacyText();
            Firebase infoRef = Util.getFirebasePublicInfoRef(null);
            if (infoRef != null) {
                infoRef.child("readProf").setValue(Integer.valueOf(val));
            }

        } else if (key.equals("enableReadSessions")) {
            // Same steps as the profile branch, but the sessions mode is written under readAct.
            String val = sharedPreferences.getString(key, "2");
                SettingsHelper.setReadSessionsMode(Integer.parseInt(val));
            setPrivacyText();
            Firebase infoRef = Util.getFirebasePublicInfoRef(null);
            if (infoRef != null) {
                infoRef.child("readAct").setValue(Integer.valueOf(val));
            }
        }
    }



    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the ringtone preference gets this listener, so newValue is cast to String;
        // returning true lets the preference keep the new value.
        String stringUri = (String)newValue;
        setNotificationSummary(stringUri);
        SettingsHelper.setNotificationSound(getActivity(), stringUri);
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        boolean processed = false;
        // Keys are compared one at a time; any key not listed falls through to the superclass,
        // whose result is returned.
        if (preference.getKey().equals("googleFitEnable")) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), FitSettingsActivity.class);
            startActivity(intent);
        } else if (preference.getKey().equals("shareApp")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    getResources().getString(R.string.pref_share_text) +
                            "\n\n" + getResources().getString(R.string.pref_share_link));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.pref_share_subject));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.pref_share_via)));
        } else if (preference.getKey().equals("rateApp")) {
            // The same share-link string is used as the share text and as the rating URI. If no
            // app can handle the VIEW intent, the exception is caught and the tap has no effect.
            Uri uri = Uri.parse(getResources().getString(R.string.pref_share_link));
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {

            }
        } else if (preference.getKey().equals("showLicenses")) {
            new LicensesDialog.Builder(getActivity()).setNotices(R.raw.notices).build().show();

        } else {
            processed = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return processed;
    }

    /**
     * Shows the Play services error dialog for errorCode through an anonymous DialogFragment. The
     * code is passed in the arguments under DIALOG_ERROR and read back in onCreateDialog, and
     * dismissing the dialog turns the Fit flag off.
     */
    private void showErrorDialog(int errorCode) {
        DialogFragment dialogFragment = new DialogFragment() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                int errorCode = this.getArguments().getInt(DIALOG_ERROR);
                return GooglePlayServicesUtil.getErrorDialog(errorCode,
                        this.getActivity(), REQUEST_RESOLVE_ERROR);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                changeGoogleServiceFlag(false);
            }
        };


        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

}
