/*
 * Shows and edits the app user's profile. onCreateView fills the picture, display name, places,
 * sign-in provider, email and run statistics from the app user, then registers on the EventBus,
 * and onDestroyView unregisters. The accept menu item runs saveData, which checks the trimmed
 * display name and, if it is rejected, shows a dialog and restores the original name. Otherwise it
 * writes the name and places to Firebase, updates the cached "userData" User and the local
 * database, and finishes the activity. onEventMainThread replaces the name field whenever a
 * profile change event reports a new display name.
 */
package draravex.running.buddies;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.firebase.client.Firebase;

import de.greenrobot.event.EventBus;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import draravex.running.buddies.event.UserProfileDataChangeEvent;
import draravex.running.buddies.model.RunStats;
import draravex.running.buddies.model.User;

//////////////////////////////////
// profile fragment for viewing and editing user profile
public class ProfileFragment extends Fragment {

    ////////////////////////////
    // log tag
    private static final String TAG = ProfileFragment.class.getSimpleName();

    // data objects
    private String mOriginalName;

    // view objects
    @InjectView(R.id.edit_displayName) EditText mDisplayName;
    @InjectView(R.id.edit_places) EditText mPlaces;
    @InjectView(R.id.text_sign_in) TextView mSignIn;
    @InjectView(R.id.text_email) TextView mEmail;
    @InjectView(R.id.txtCount) TextView mCount;
    @InjectView(R.id.txtPace) TextView mPace;
    @InjectView(R.id.txtTotalDist) TextView mTotalDist;
    @InjectView(R.id.txtTotalDur) TextView mTotalDur;

    ////////////////////////////
    // protected methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so the save_profile menu, and with it the accept item, is shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false); // inflate layout
        getActivity().setTitle(getResources().getString(R.string.title_page_profile));
        ButterKnife.inject(this, rootView);     // inject views

        /// retrieve information from global context
        User user = Util.getAppUser();

        // The profile image is looked up by hand, not injected.
        ImageView icon = (ImageView)rootView.findViewById(R.id.profile_image);
        try {
            // A locally stored picture is used first; if none is found, the picture is loaded from
            // the user's URI, and any exception, such as a null user or a malformed URI, falls
            // back to the placeholder.
            Bitmap bitmap = ImageUtil.loadImageFromInternalStorage(AuthUtil.getLocalProfileFilename());
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else {
                ImageUtil.loadBitmap(new URL(user.getPictureUri()), icon, 0, false);
            }
        } catch (Exception e) {
            icon.setImageResource(R.drawable.ic_unknown_person);
        }

        // display identification data
        if (user != null) {
            // Kept so saveData can put the field back after a rejected name.
            mOriginalName = user.getPublicInfo().getDispName();
            mDisplayName.setText(mOriginalName);
            mPlaces.setText(user.getRunStats().getPlaces());
            // Only "google" and "facebook" are recognised; any other provider shows "Unknown".
            if (user.getAuthData().getProvider().equals("google")) {
                mSignIn.setText("Google+");
            } else if (user.getAuthData().getProvider().equals("facebook")) {
                mSignIn.setText("Facebook");
            } else {
                mSignIn.setText("Unknown");
            }
            if (!TextUtils.isEmpty(user.getEmail())) {
                mEmail.setText(user.getEmail());
            } else {
                mEmail.setText("Unknown");
            }

            // display running status
            RunStats stats = user.getRunStats();
            mCount.setText(""+stats.getCount());

            // Pace is shown only with at least one run and a total distance over 100; for example,
            // an avgPace of 360 prints 360 × 1000 / 60000 = "6.00 min/km".
            if ((stats.getCount() > 0) && (stats.getTotDist() > 100.0)) {
                mPace.setText(String.format("%.2f min/km",
                        stats.getAvgPace() * 1000.0 / 60000.0));
            } else {
                mPace.setText("-");
            }

            mTotalDist.setText(Util.convertDistanceToDesc(stats.getTotDist()));
            // The cast to long drops any fractional part of the total time.
            mTotalDur.setText(Util.convertTimeToDuration((long)stats.getTotTime()));
        }

        // Registered here so that onEventMainThread receives profile change events until
        // onDestroyView.
        EventBus.getDefault().register(this);

        // return constructed view
        return (rootView);
    }

    private void saveData() {
        // Trimmed before checking, so spaces at either end count toward neither limit.
        String displayName = mDisplayName.getText().toString().trim();
        String places = mPlaces.getText().toString().trim();
        Resources resources = MyApplication.getInstance().getResources();
        // Needs at least 3 UTF-16 chars and at least 2 code points among all but the last char;
        // "Bob" passes (2 code points in "Bo"), but one emoji followed by a letter is 3 chars with
        // only 1 code point in the first two, so it is rejected.
        if ((displayName.length() < 3) || (Character.codePointCount(displayName, 0, displayName.length()-1) < 2)) {
            Util.showDialog(getActivity(), resources.getString(R.string.error_name_too_short));
            // Restores the original name; the dialog is shown and the activity stays open.
            mDisplayName.setText(mOriginalName);
        } else if (displayName.length() > 49) {
            // Trimmed names of 50 or more UTF-16 chars end up here, so 49 is the longest accepted.
            Util.showDialog(getActivity(), resources.getString(R.string.error_name_too_long));
            mDisplayName.setText(mOriginalName);
        } else {
            // update firebase database
            Firebase ref = Util.getFirebasePublicInfoRef(null);
            Map<String, Object> map = new HashMap<>();
            map.put("dispName", displayName);
            // updateChildren changes only dispName and leaves the node's other children as they
            // are; places is written to the stats node the same way.
            ref.updateChildren(map);
            ref = Util.getFirebaseUserStatsRef(null);
            map = new HashMap<>();
            // Places is saved without any check, even when empty.
            map.put("places", places);
            ref.updateChildren(map);

            // update local cache
            User user = (User)Util.getAppContextObject("userData");
            // The "userData" object must already exist; it is updated so that code reading it
            // afterwards sees the new name and places.
            user.getPublicInfo().setDispName(displayName);
            user.getRunStats().setPlaces(places);
            Util.getDbHelper().updateUserCache(user);

            // The activity closes right after the writes are started; no completion callback is
            // awaited.
            getActivity().finish();
        }
    }

    // create menu options
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    // handle menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_accept:
                saveData();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return (result);
    }

    /**
     * EventBus delivers UserProfileDataChangeEvent here on the main thread; only the name field is
     * changed, and any unsaved edit in it is overwritten.
     */
    public void onEventMainThread(UserProfileDataChangeEvent event) {
        if (event.isDisplayNameChanged()) {
            mDisplayName.setText(event.getDisplayName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register in onCreateView, so events stop once the injected views are gone
        // and the next view creation can register again.
        EventBus.getDefault().unregister(this);
    }

}
