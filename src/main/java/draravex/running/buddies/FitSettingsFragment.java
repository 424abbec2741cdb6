package draravex.running.buddies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

import draravex.running.buddies.model.User;

/**
 * Google Fit settings: the button connects Fit (and records the account), or, when Fit is on,
 * turns it off.
 */
public class FitSettingsFragment extends AbstractFitFragment {

    @InjectView(R.id.button_connect)
    Button mFitButton;

    @Optional
    @InjectView(R.id.text_fit_status)
    TextView mFitStatus;

    /* Is a resolution of a failed connection in progress? */
    protected boolean mResolvingError = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fit_settings, container, false);
        ButterKnife.inject(this, rootView);
        showStatus();
        return rootView;
    }

    @OnClick(R.id.button_connect)
    public void clickFitButton(View view) {
        if (SettingsHelper.isFitEnabled()) {
            if (mFitClient.isConnected()) {
                FitApiUtil.unsubscribeData(mFitClient);
                mFitClient.disconnect();
            }
            SettingsHelper.setEnableFit(false);
            showStatus();
        } else if (!mFitClient.isConnecting() && !mFitClient.isConnected()) {
            mFitClient.connect();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1002) {
            mResolvingError = false;
            if (resultCode == Activity.RESULT_OK && !mFitClient.isConnecting()
                    && !mFitClient.isConnected()) {
                mFitClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        SettingsHelper.setEnableFit(true);
        FitApiUtil.subscribeData(mFitClient);
        String accountName = Plus.AccountApi.getAccountName(mFitClient);
        User user = Util.getAppUser();
        if (!TextUtils.isEmpty(accountName) && user != null) {
            user.setGoogleFitAccount(accountName);
            Util.getDbHelper().updateUserCache(user);
            FirebaseUtil.updateGoogleFitAccount(accountName);
        }
        showStatus();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        if (result.hasResolution() && !mResolvingError) {
            mResolvingError = true;
            try {
                result.startResolutionForResult(getActivity(), 1002);
            } catch (Exception e) {
                Log.e(TAG, "Exception while starting resolution activity", e);
                mResolvingError = false;
            }
        } else if (!result.hasResolution()) {
            super.onConnectionFailed(result);
        }
    }

    private void showStatus() {
        boolean enabled = SettingsHelper.isFitEnabled();
        mFitStatus.setText(enabled ? R.string.text_fit_enabled : R.string.text_fit_disabled);
        mFitButton.setText(enabled ? R.string.button_disconnect : R.string.button_connect);
    }
}
