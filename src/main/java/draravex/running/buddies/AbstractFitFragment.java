package draravex.running.buddies;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base fragment that owns a Fit API client. It connects while resumed and disconnects on pause.
 * Subclasses receive the connection callbacks.
 */
public abstract class AbstractFitFragment extends Fragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built from the runtime class, so each subclass logs under its own name.
	 */
	protected final String TAG = getClass().getSimpleName();

	private static final String STATE_RETRY_CONNECTION = "retry_connection";
	private boolean mRetryConnect = true;

	protected GoogleApiClient mFitClient = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retry is on for a fresh start. After recreation, the choice made in the error dialog is
		// restored, so a rotation does not undo a cancel.
		mRetryConnect = savedInstanceState == null
				|| savedInstanceState.getBoolean(STATE_RETRY_CONNECTION, true);
		mFitClient = FitApiUtil.buildFitClient(getActivity(), this, this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_RETRY_CONNECTION, mRetryConnect);
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		// If not connected and not connecting to the Fit Api, connect to it.
		boolean enabledFit = SettingsHelper.isFitEnabled();
		// Connects only when Fit is enabled in settings, the user has not declined retrying, and
		// the client is idle.
		if (enabledFit && mRetryConnect && !mFitClient.isConnecting()
				&& !mFitClient.isConnected()) {
			mFitClient.connect();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// A client that is still connecting is stopped too; onResume connects it again.
		if (mFitClient.isConnected() || mFitClient.isConnecting()) {
			mFitClient.disconnect();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Log the reason the Google API client connection was lost.
		Log.i(TAG, "Google client connection suspended.");

		// Causes other than these two log only the general line above.
		if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
			Log.i(TAG, "Google connection lost.  Cause: Network Lost.");
		} else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
			Log.i(TAG, "Google connection lost.  Reason: Service Disconnected");
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Ask the user whether to retry the connection
		DialogFragment errorfrag = new ConnectionErrorDialogFragment();

		Bundle args = new Bundle();
		errorfrag.setArguments(args);
		// The dialog reaches this fragment as its target, also after both are recreated.
		errorfrag.setTargetFragment(this, 0);
		errorfrag.show(getActivity().getSupportFragmentManager(), "errordialog");
	}

	/**
	 * Asks whether to retry the connection of the target fragment.
	 */
	public static class ConnectionErrorDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final AbstractFitFragment fragment = (AbstractFitFragment) getTargetFragment();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setMessage("Connection Error")
					.setPositiveButton(
							getActivity().getResources().getString(
									R.string.button_retry),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The dialog does not pause the fragment, so Retry
									// connects here rather than waiting for onResume.
									fragment.mRetryConnect = true;
									fragment.mFitClient.connect();
									dismiss();
								}
							})
					.setNegativeButton(
							getActivity().getResources().getString(
									R.string.button_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// This keeps onResume from reconnecting until Retry is
									// chosen again, and the choice survives recreation through
									// onSaveInstanceState.
									fragment.mRetryConnect = false;
									getDialog().cancel();
								}
							});

			return builder.create();
		}
	}
}
