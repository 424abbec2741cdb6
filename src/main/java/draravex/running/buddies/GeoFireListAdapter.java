/*
 * Keeps a sorted list of models for the keys inside a GeoFire geo query and shows them in an
 * Android list through BaseAdapter. Query events drive the state: when a key enters or moves, the
 * subclass's getData is asked for a model, and refreshData swaps it in, re-sorts with the subclass
 * comparator and notifies the view, while an exiting key drops its model. mKeys, mModelKeys and
 * mModels together hold the live key set, the key-to-model map and the display order, and a model
 * that arrives late for a departed key is ignored. refresh re-centers the query on the last known
 * location and rebuilds the list from empty. Ready and error events are passed on to an optional
 * callback.
 */
package draravex.running.buddies;

import android.location.Location;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.FirebaseError;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import draravex.running.buddies.model.User;

/**
 * This class is a simple wrapper around BaseAdapter that contains a GeoQuery. It keeps the models
 * of the keys in the query sorted, and replaces a key's model when the key enters or moves.
 */
public abstract class GeoFireListAdapter<T> extends BaseAdapter implements GeoQueryEventListener {
    private static final String TAG = GeoFireListAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private int mLayout;
    private GeoQuery mQuery;
    /**
     * Display order: re-sorted after every insertion, and indexed by position in getView and
     * getItem.
     */
    private List<T> mModels;
    /**
     * Current model per key, kept so the old model can be found and taken out of mModels when it
     * is replaced or its key exits; that removal matches by equals.
     */
    private Map<String, T> mModelKeys;
    /** The keys now in the query; a model that arrives for any other key is dropped. */
    private Set<String> mKeys;
    private Comparator<T> mComparator;
    private GeoQueryEventListener mCallback;
    /**
     * Set on every enter or move, and cleared when no model is left or on refresh, so it can be
     * true before any model has arrived.
     */
    private boolean mHasData = false;

    /**
     * This adapter listens to the query from construction on, so events can arrive before
     * setCallback is called; the fragment must already be attached to an activity, since its
     * inflater is taken here.
     */
    public GeoFireListAdapter(Fragment fragment, int resource, GeoQuery query) {
        mQuery = query;
        mLayout = resource;
        mInflater = fragment.getActivity().getLayoutInflater();
        mModels = new ArrayList<T>();
        mModelKeys = new HashMap<String, T>();
        mKeys = new HashSet<String>();
        // Called from the superclass constructor, so a subclass's own field initializers have not
        // run yet when getComparator executes.
        mComparator = getComparator();
        mQuery = query;

        if (mQuery != null) {
            mQuery.addGeoQueryEventListener(this);
        }
    }

    /**
     * Listeners added here go straight to the query, and refresh does not remove them; it only
     * detaches and re-attaches this adapter.
     */
    public void addGeoQueryEventListener(GeoQueryEventListener listener) {
        if (mQuery != null) {
            mQuery.addGeoQueryEventListener(listener);
        }
    }

    /**
     * Any exception the query throws while removing is caught, so this call never propagates one.
     */
    public void removeGeoQueryEventListener(GeoQueryEventListener listener) {
        if (mQuery != null) {
            try {
                mQuery.removeGeoQueryEventListener(listener);
            } catch (Exception e) {}
        }
    }

    public GeoLocation getCenter() {
        return mQuery != null ? mQuery.getCenter() : null;
    }

    public void setCenter(GeoLocation center) {
        if (mQuery != null) {
            mQuery.setCenter(center);
        }
    }

    /**
     * Returns 0 when no query exists.
     */
    public double getRadius() {
        return mQuery != null ? mQuery.getRadius() : 0;
    }

    public void setRadius(double radius) {
        if (mQuery != null) {
            mQuery.setRadius(radius);
        }
    }

    @Override
    public void onKeyEntered(final String key, GeoLocation location) {
        Log.d(TAG, "onKeyEntered: key = "+key+", location = "+location);
        mHasData = true;
        // The key is recorded before the fetch starts so that the callback's membership check
        // accepts the model.
        mKeys.add(key);
        getData(key, location, new DataCallback<T>() {
            @Override
            public void onDataReady(T model) {
                // The key may have exited while data was loading; without this check a row would
                // come back for a key outside the query.
                if (mKeys.contains(key)) {
                    refreshData(key, model);
                }
            }

            @Override
            public void onAccessRejected(String msg) {
                Log.e(TAG, "onAccessRejected: " + msg);
            }
        });
    }

    @Override
    public void onKeyExited(String key) {
        mKeys.remove(key);
        // Works whether or not the key's model ever arrived; with none, the lookup yields null.
        T oldModel = mModelKeys.get(key);
        mModels.remove(oldModel);
        mModelKeys.remove(key);
        if (mModelKeys.isEmpty()) mHasData = false;
        notifyDataSetChanged();
    }

    @Override
    public void onKeyMoved(final String key, GeoLocation location) {
        // The old row stays on screen until the refetched model replaces it in refreshData.
        mHasData = true;
        getData(key, location, new DataCallback<T>() {
            @Override
            public void onDataReady(T model) {
                if (mKeys.contains(key)) {
                    refreshData(key, model);
                }
            }

            @Override
            public void onAccessRejected(String msg) {
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Replaces, then re-sorts: if key "a" shows model m1 and m2 arrives, m1 is removed, m2 is
     * appended and the full sort moves it to its place by the comparator.
     */
    private void refreshData (String key, T model) {
        if (mModelKeys.containsKey(key)) {
            T oldModel = mModelKeys.get(key);
            mModels.remove(oldModel);
        }
        mModels.add(model);
        mModelKeys.put(key, model);
        Collections.sort(mModels, mComparator);
        notifyDataSetChanged();
    }
    @Override
    public void onGeoQueryReady() {
        Log.d(TAG, "onGeoQueryReady");
        if (mCallback != null) {
            mCallback.onGeoQueryReady();
        }
    }

    @Override
    public void onGeoQueryError(FirebaseError error) {
        if (mCallback != null) {
            mCallback.onGeoQueryError(error);
        }
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mModels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is re-sorted.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row keeps whatever it showed before, so populateView has to set every field
        // it uses.
        if (view == null) {
            view = mInflater.inflate(mLayout, viewGroup, false);
        }
        T model = mModels.get(i);
        populateView(view, model);
        return view;
    }

    public void add(String key, T model) {
        refreshData(key, model);
    }

    /**
     * Looks for a location in order: last query location, then the app user's last location, then
     * the user's last view location; if none is found nothing changes.
     */
    public void refresh() {
        Location loc = Util.getLastQueryLocation();
        if (loc == null) {
            User user = Util.getAppUser();
            if (user != null) {
                loc = user.getLastLocation();
                if (loc == null) loc = user.getLastViewLocation();
            }
        }
        if (loc != null) {
            GeoLocation geoLoc = new GeoLocation(loc.getLatitude(), loc.getLongitude());
            if (mQuery == null) {
                // A query is created only if none was given, at Util.SEARCH_RADIUS_KM around the
                // found location.
                mQuery = Util.getGeoFireStart().queryAtLocation(geoLoc, Util.SEARCH_RADIUS_KM);
            }
            // All three collections are emptied together so the list is rebuilt only from the
            // events that follow re-registration.
            mModels.clear();
            mModelKeys.clear();
            mKeys.clear();
            mHasData = false;

            try {
                // Detaching before setCenter means this adapter gets no exit or enter events for
                // the move itself.
                mQuery.removeGeoQueryEventListener(this);
            } catch (Exception e) {}

            notifyDataSetChanged();

            mQuery.setCenter(geoLoc);

            try {
                mQuery.addGeoQueryEventListener(this);
            } catch (Exception e) {}
        }
    }

    public GeoQueryEventListener getCallback() {
        return mCallback;
    }

    /**
     * Only ready and error events reach this callback; key events are handled here alone.
     */
    public void setCallback(GeoQueryEventListener mCallback) {
        this.mCallback = mCallback;
    }

    public boolean hasData() {
        return mHasData;
    }

    /**
     * @return Your custom comparator that compares objects of type T.
     */
    protected abstract Comparator<T> getComparator();

    /**
     * Answer channel for getData: onDataReady hands the model to refreshData if the key is still
     * in the query, while onAccessRejected is logged on enter and ignored on move.
     */
    public interface DataCallback<T> {
        void onDataReady(T model);
        void onAccessRejected(String msg);
    }

    /**
     * May answer later on another call stack; the adapter copes with a reply arriving after the
     * key has exited.
     */
    protected abstract void getData(String key, GeoLocation location, DataCallback<T> callback);

    /**
     * Populate your view.
     * @param view The view containing the UI elements for the current view
     * @param model The model corresponding to the current position
     */
    protected abstract void populateView(View view, T model);
}
