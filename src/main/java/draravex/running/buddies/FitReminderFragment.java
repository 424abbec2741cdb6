package draravex.running.buddies;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import draravex.running.buddies.model.User;

/**
 * Google Fit Reminder on app start-up
 */
public class FitReminderFragment extends FitSettingsFragment {
    /**
     * Shown at start-up. The fragment either connects Fit and then moves to MainActivity, or lets
     * the user skip straight there.
     */
    private static final String TAG = FitReminderFragment.class.getSimpleName();

    @InjectView(R.id.button_connect)
    Button mBtnConnect;

    @InjectView(R.id.button_skip)
    Button mBtnSkip;

    private ProgressDialog mProgressDialog;

    public FitReminderFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fit_reminder, container, false);
        ButterKnife.inject(this, rootView);

        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the spinner goes away only through the connection callbacks or
        // onPause.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminate(true);

        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        // 1002 must match the request code passed to startResolutionForResult and to the Play
        // services error dialog. mResolvingError is cleared whatever the result, so a later
        // failure can start a new resolution.
        if (requestCode == 1002) {
            mResolvingError = false;
            // Only a successful resolution retries the connection; a cancelled one leaves the
            // client disconnected.
            if (resultCode == Activity.RESULT_OK) {
                // Make sure the app is not already connected or attempting to connect
                if (!mFitClient.isConnecting() && !mFitClient.isConnected()) {
                    mFitClient.connect();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart does not reconnect, so after a stop the user must press Connect again.
        if (mFitClient.isConnected()) {
            mFitClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mBtnConnect.setText(getResources().getString(R.string.button_connect));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses the spinner when the fragment pauses, such as while a resolution activity is
        // in front.
        mProgressDialog.dismiss();
    }

    /**
     * Connect button for Google Fit
     * 1. The spinner is visible while attempting to connect
     * 2. clicking the "Connect" button initiates the connection with Fit API
     *
     * @param view
     */
    @Override
    @OnClick(R.id.button_connect)
    public void clickFitButton(View view) {

        // Connects only when Fit is not yet enabled and no connection is pending or open, so
        // repeated clicks do not start a second connect.
        boolean fitEnabled = SettingsHelper.isFitEnabled();
        if (!fitEnabled && !mFitClient.isConnecting() && !mFitClient.isConnected()) {
            mProgressDialog.show();
            mFitClient.connect();
        }
    }

    /**
     * Skip connecting to Fit API and go back to MainActivity
     *
     * @param view
     */
    @OnClick(R.id.button_skip)
    public void clickSkip(View view) {

        // go to MainActivity
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TOP together with finish() brings back an existing MainActivity in the task and
        // drops this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();

    }


    /**
     * Google Fit connection callbacks
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Fit is marked enabled before the account lookup, so an exception while saving the
        // account still leaves Fit enabled; the exception is only logged.
        SettingsHelper.setEnableFit(true);
        mProgressDialog.dismiss();
        try {
            showSuccessDialog(MyApplication.getInstance().getResources().getString(R.string.text_fit_success_activated));

            // Relies on the Plus API added in FitApiUtil.buildFitClient. An empty name leaves the
            // stored user unchanged.
            String account_name = Plus.AccountApi.getAccountName(mFitClient);
            if (!TextUtils.isEmpty(account_name)) {
                User user = Util.getAppUser();
                user.setGoogleFitAccount(account_name);
                DbHelper dbHelper =  new DbHelper(getActivity());
                dbHelper.updateUserCache(user);
                FirebaseUtil.updateGoogleFitAccount(user.getGoogleFitAccount());
            }
        } catch (Exception e) {
            Log.e(TAG, "Fail to update fit account: " + e.getMessage());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mProgressDialog.dismiss();

        Log.i(TAG, "Google client connection suspended.");
        if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
            Log.i(TAG, "Google connection lost.  Cause: Network Lost.");
        } else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
            Log.i(TAG, "Google connection lost.  Reason: Service Disconnected");
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed resolvingError = " + mResolvingError);
        mProgressDialog.dismiss();
        if (!connectionResult.hasResolution()) {
            // Show the localized error dialog.
            showErrorDialog(connectionResult.getErrorCode());
        } else if (!mResolvingError) {
            // Start the resolution flow.
            mResolvingError = true;
            // mResolvingError is set first, so a second failure while the resolution runs does not
            // launch another one.
            try {
                if (getActivity() != null) {
                    mProgressDialog.show();
                    connectionResult.startResolutionForResult(
                            getActivity(), 1002);
                }
            } catch (Exception e) {
                // There was an error with the resolution intent.
                Log.e(TAG, "Exception while starting resolution activity", e);
                mProgressDialog.dismiss();
                mResolvingError = false;
            }
        }
    }

    /* Shows a success message and goes to MainActivity once it is dismissed */
    private void showSuccessDialog(String message) {
        // Create a fragment for the message dialog
        DialogFragment dialogFragment = new SuccessDialogFragment();

        // Build the argument map and set it on the DialogFragment
        Bundle args = new Bundle();
        // The message travels in the arguments, so the dialog shows it again after recreation.
        args.putString("message", message);
        dialogFragment.setArguments(args);

        // Show the message dialog fragment.
        dialogFragment.show(getActivity().getSupportFragmentManager(), "messagedialog");
    }

    private void showErrorDialog(int errorCode) {
        // Create a fragment for the error dialog
        DialogFragment dialogFragment = new FitErrorDialogFragment();

        // Build the argument map and set it on the DialogFragment
        Bundle args = new Bundle();
        // The code travels in the arguments under "dialog_error" so onCreateDialog can read it,
        // including after the fragment is recreated.
        args.putInt("dialog_error", errorCode);
        dialogFragment.setArguments(args);

        // Show the error dialog fragment.
        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    /**
     * Shows the message passed under "message" and goes to MainActivity once it is dismissed.
     */
    public static class SuccessDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

           AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setPositiveButton(getActivity().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    });

            // Create the object
            return builder.create();

        }

        /* Called when the dialog is dismissed. */
        @Override
        public void onDismiss(DialogInterface dialog) {
            // A rotation dismisses the dialog too, once the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            // go to MainActivity
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Shows the Google Play services error dialog for the code passed under "dialog_error".
     */
    public static class FitErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Return a Google Play services error dialog for the error code.
            int errorCode = getArguments().getInt("dialog_error");
            // Uses the same request code 1002, so this dialog's result also reaches
            // onActivityResult.
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    getActivity(), 1002);
        }
    }
}
