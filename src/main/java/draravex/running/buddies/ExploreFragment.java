/*
 * Shows a list of nearby users found by a geo query, with a refresh action and a map picker in the
 * options menu. Each new view gets a NearbyUserListAdapter built around a fresh query, with this
 * fragment set as the adapter's callback; only the query-ready and query-error events have bodies,
 * and both end the loading state. refreshData sets loadingInProgress and puts a spinner on the
 * refresh item before asking the adapter to reload. hideProgressBar then restores the menu and
 * chooses between the list and the empty message. onPrepareOptionsMenu reapplies whichever state
 * is current, because the menu items may only be found after loading has begun.
 */
package draravex.running.buddies;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.client.FirebaseError;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQueryEventListener;

public class ExploreFragment extends ListFragment implements GeoQueryEventListener {
    private static final String TAG = ExploreFragment.class.getSimpleName();
    /**
     * Request code for the map picker; onActivityResult reloads only when this code returns with
     * RESULT_OK.
     */
    public static final int RC_PICK_MAP = 2001;
    /**
     * True from refreshData until the query reports ready or error; it is read each time the menu
     * is prepared.
     */
    private boolean loadingInProgress = false;

    private TextView mTxtEmpty;
    private ImageView mIconEmpty;
    /**
     * Null until onPrepareOptionsMenu finds them, which is why showProgressBar and hideProgressBar
     * check them before use.
     */
    private MenuItem mActionRefreshItem;
    private MenuItem mActionPickMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // remove divider
        getListView().setDividerHeight(0);
        getListView().setDivider(null);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new query and adapter are made with every view, and onDestroyView removes the listener
        // again.
        NearbyUserListAdapter adapter = new NearbyUserListAdapter(this, Util.createGeoQuery());
        adapter.setCallback(this);
        setListAdapter(adapter);
        getActivity().setTitle(getResources().getString(R.string.title_page_find_buddy));

        View v = inflater.inflate(R.layout.nearby_buddy_list, container, false);
        ListView lv = (ListView) v.findViewById(android.R.id.list);
        // The one empty view serves both for the loading text and for the no-results message.
        lv.setEmptyView(v.findViewById(android.R.id.empty));
        mIconEmpty = (ImageView) v.findViewById(R.id.icon_empty);
        mTxtEmpty = (TextView) v.findViewById(R.id.text_empty);

        return v;
    }

    @Override
    public void onStart() {
        Util.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Util.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onGeoQueryError(FirebaseError firebaseError) {
        loadingInProgress = false;
        hideProgressBar();
    }

    @Override
    public void onGeoQueryReady() {
        loadingInProgress = false;
        hideProgressBar();
    }

    /**
     * Entered, exited and moved keys are ignored here; the fragment only tracks whether loading
     * has finished.
     */
    @Override
    public void onKeyEntered(String s, GeoLocation geoLocation) {

    }

    @Override
    public void onKeyExited(String s) {

    }

    @Override
    public void onKeyMoved(String s, GeoLocation geoLocation) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the adapter and its query are made with the view; the query lets go of them with it
        NearbyUserListAdapter listAdapter = (NearbyUserListAdapter) getListAdapter();
        listAdapter.removeGeoQueryEventListener(listAdapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts as soon as the view exists; mIconEmpty and mTxtEmpty are already set,
        // because onCreateView runs first.
        refreshData();
    }

    public void showProgressBar() {
        if (mActionPickMap != null) {
            mActionPickMap.setVisible(false);
        }
        if (mActionRefreshItem != null) {
            mActionRefreshItem.setActionView(R.layout.action_view_progress);
        }

        // The icon is hidden so that only the loading text shows in the empty view.
        mIconEmpty.setVisibility(View.GONE);
        mTxtEmpty.setText("Loading...");
    }

    public void hideProgressBar() {
        if (mActionPickMap != null) {
            mActionPickMap.setVisible(true);
        }
        if (mActionRefreshItem != null) {
            mActionRefreshItem.setActionView(null);
        }
        NearbyUserListAdapter adapter = (NearbyUserListAdapter) getListAdapter();
        // If the adapter has no data when the query finishes, the empty message shows at once.
        if (!adapter.hasData()) {
            showEmptyMessage();
        } else {
            // re-check the list count after 5 seconds,
            // since getCount() may not be accurate yet
            final Handler timerHandler = new Handler();
            Runnable runTimer = new Runnable() {
                @Override
                public void run() {
                    // For example, if the count is still 0 five seconds after a ready event, the
                    // empty message replaces the loading text.
                    if (ExploreFragment.this.getListAdapter().getCount() == 0) {
                        showEmptyMessage();
                    }
                }
            };
            timerHandler.postDelayed(runTimer, 5 * 1000);
        }
    }

    public void showEmptyMessage() {
        mIconEmpty.setVisibility(View.VISIBLE);
        mTxtEmpty.setText(MyApplication.getInstance().getResources().getString(R.string.text_empty_nearby_buddies));
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // Both items are looked up again on every prepare, so the fields always point at the
        // current menu.
        mActionPickMap = menu.findItem(R.id.action_pick_map);
        mActionRefreshItem = menu.findItem(R.id.action_refresh);
        super.onPrepareOptionsMenu(menu);
        if (loadingInProgress) {
            showProgressBar();
        } else {
            hideProgressBar();
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.find_buddies, menu);
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item= menu.findItem(R.id.action_settings);
        // The find_buddies menu must contain action_settings and action_logout, because each
        // result is used without a null check.
        item.setVisible(false);
        item= menu.findItem(R.id.action_logout);
        item.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled = true;
        Log.d(TAG, "onOptionsItemSelected: " + item.getItemId());
        switch (item.getItemId()) {
            case R.id.action_refresh:
                Log.d(TAG, "action refresh");
                refreshData();
                break;
            case R.id.action_pick_map:
                Intent intent = new Intent(getActivity(), PickMapActivity.class);
                startActivityForResult(intent, RC_PICK_MAP);
                break;
            default:
                // Other ids go to the superclass, and its result is returned.
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_PICK_MAP && resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    private void refreshData() {
        // The flag is set before showProgressBar, so a menu prepared during the reload also shows
        // the spinner.
        loadingInProgress = true;
        showProgressBar();
        NearbyUserListAdapter adapter = (NearbyUserListAdapter) getListAdapter();
        adapter.refresh();
    }

}
