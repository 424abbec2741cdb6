package draravex.running.buddies;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows the workout stored under "savedWorkout": to save it (SaveRunFragment), or, with the
 * boolean extra "readOnly", to read it back (ReadRunFragment).
 */
public class SaveRunActivity extends ActionBarActivity {

    /**
     * Result code of a discarded run.
     */
    public static final int RESULT_DISCARD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            boolean readOnly = getIntent().getBooleanExtra("readOnly", false);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content,
                            readOnly ? new ReadRunFragment() : new SaveRunFragment())
                    .commit();
        }
    }

    /**
     * Shows the message passed under "keyMessage".
     */
    public static class MessageDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString("keyMessage"))
                    .setPositiveButton(R.string.button_ok, null)
                    .create();
        }
    }

    /**
     * Asks before the run is thrown away; on confirmation the activity ends with RESULT_DISCARD.
     */
    public static class DiscardDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.text_discard_confirm)
                    .setPositiveButton(R.string.button_discard, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().setResult(RESULT_DISCARD);
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.button_cancel, null)
                    .create();
        }
    }
}
