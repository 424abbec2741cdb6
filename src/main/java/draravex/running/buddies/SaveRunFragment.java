/*
 * Shows a finished run for saving. The save button starts an upload of the workout through
 * FirebaseUtil.insertSession, and the outcome comes back later as an InsertSessionStatusEvent on
 * the main thread. While the upload runs, a progress dialog is shown and the button is disabled.
 * The event handler then closes the dialog and either finishes the activity with RESULT_OK or
 * shows a connection error, and it re-enables the button. The options menu adds a discard action
 * that opens a confirmation dialog.
 */
package draravex.running.buddies;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.InjectView;

import com.firebase.client.Firebase;

import de.greenrobot.event.EventBus;

import draravex.running.buddies.event.InsertSessionStatusEvent;

/**
 * Results of the save arrive as InsertSessionStatusEvent through EventBus, registered from onCreate
 * to onDestroy.
 */
public class SaveRunFragment extends AbstractRunFragment {

    /**
     * SaveRunFragment extends AbstractRunFragment, and adds a save button and a menu
     * for discarding the run.
     */

    @InjectView(R.id.button_save) Button mSaveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register for the particular event
        EventBus.getDefault().register(this);
    }

    @Override
    protected void setTitle() {
        getActivity().setTitle(MyApplication.getInstance().getResources().getString(R.string.title_page_save_run));
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_save_run;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Firebase userRef = Util.getFirebaseUserRef();
                // A null user reference counts as no server connection: the error dialog is shown,
                // nothing is sent, and the button stays enabled.
                if (userRef == null) {
                    DialogFragment errFragment = new SaveRunActivity.MessageDialogFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("keyMessage", "Server connection failure");
                    errFragment.setArguments(arguments);
                    errFragment.show(getFragmentManager(), "errorTag");
                } else {
                    getProgressDialog().show();
                    // Disabling blocks a second insert while one is pending; only the status event
                    // enables the button again.
                    mSaveButton.setEnabled(false);
                    FirebaseUtil.insertSession(getWorkout(), mFitClient);
                }
            }
        });
        return rootView;
    }

    /**
     * Called on the main thread for each posted InsertSessionStatusEvent while this fragment is
     * registered.
     */
    public void onEventMainThread(InsertSessionStatusEvent result) {
        Boolean status = result.getStatus();
        getProgressDialog().dismiss();
        if (status) {
            // If the fragment is no longer attached, the activity result and finish are skipped.
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            DialogFragment errFragment = new SaveRunActivity.MessageDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putString("keyMessage", "Server connection failure");
            errFragment.setArguments(arguments);
            errFragment.show(getFragmentManager(), "errorTag");
        }
        // This runs after both outcomes, so a failed save can be retried with another tap.
        mSaveButton.setEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.save_run, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        DialogFragment discardDialog;
        boolean handled = true;

        // Only action_discard is handled here; any other item goes to the superclass, and its
        // result is returned.
        switch (item.getItemId()) {
            case R.id.action_discard:
                discardDialog = new SaveRunActivity.DiscardDialogFragment();
                discardDialog.show(getFragmentManager(), "discardTag");
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed on pause even if a save is still pending; the later status event
        // still closes it and re-enables the button while registered.
        getProgressDialog().dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
