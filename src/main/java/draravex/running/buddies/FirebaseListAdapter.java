package draravex.running.buddies;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a generic way of backing an Android ListView with a Firebase location.
 * It handles all of the child events from the given Firebase location and translates them
 * into changes of the list backing the ListView.
 * <p/>
 * To use this class, you must provide a custom implementation and make sure the layout you pass
 * has ids for all of your object's fields.
 */
public abstract class FirebaseListAdapter<T> extends BaseAdapter implements ChildEventListener {

    private static final String TAG = FirebaseListAdapter.class.getSimpleName();

    /**
     * Each readMore call widens the query limit by this amount. For example, a limit of 10 becomes
     * 20.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * mRef is the base query. mRuntimeRef is the query currently listened to, and readMore may
     * have narrowed it with limitToLast.
     */
    private Query mRef;
    private Query mRuntimeRef;
    private ChildEventListener mListener;
    private Class<T> mModelClass;
    private int mLayout;
    private LayoutInflater mInflater ;
    /**
     * mModels keeps arrival order and is used for the count. mInternalList holds the same models
     * sorted by mComparator and backs getItem and getView. mModelKeys maps each snapshot key to
     * its model. All three must hold the same set of models.
     */
    private List<T> mModels;
    private Map<String, T> mModelKeys;
    private List<T> mInternalList;
    private Comparator<T> mComparator;
    private boolean mAutoConvert = true;


    /**
     * @param ref        The Firebase location to watch for data changes. Can also be a slice of a
     *                   location, using some combination of {@code limit()}, {@code startAt()}, and
     *                   {@code endAt()}.
     * @param modelClass Firebase will marshall the data at a location into an instance of a class
     *                   that you provide.  If autoConvert is false, the expectation is that
     *                   modelClass is the same class as the snapshot class type
     * @param layout     This is the layout used to represent a single list item. You will be
     *                   responsible for populating an instance of the corresponding view with the
     *                   data from an instance of mModelClass.
     * @param activity   The activity containing the ListView
     * @param autoConvert true if we should automatically convert the snapshot to mModel class.
     */
    public FirebaseListAdapter(Query ref, Class<T> modelClass, int layout, Activity activity, boolean autoConvert) {
        mModelClass = modelClass;
        mLayout = layout;
        mInflater = activity.getLayoutInflater();
        mModels = new ArrayList<T>();
        mModelKeys = new HashMap<String, T>();
        mInternalList = new ArrayList<T>();
        mAutoConvert = autoConvert;
        // This is called from the superclass constructor before subclass fields are initialised,
        // so an override must not rely on its own instance fields.
        mComparator = getComparator();

        // Look for all child events. We will then map them to our own internal ArrayList, which backs ListView
        mRef = ref;
        mRuntimeRef = ref;
        // Listening begins at construction time. Only cleanup removes this listener.
        mListener = mRuntimeRef.addChildEventListener(this);
    }

    protected abstract Comparator<T> getComparator();

    /**
     * @param ref        The Firebase location to watch for data changes. Can also be a slice of a
     *                   location, using some combination of {@code limit()}, {@code startAt()}, and
     *                   {@code endAt()}.
     * @param modelClass Firebase will marshall the data at a location into an instance of a class
     *                   that you provide.  If autoConvert is false, the expectation is that
     *                   modelClass is the same class as the snapshot class type
     * @param activity   The activity containing the ListView
     * @param layout     This is the layout used to represent a single list item. You will be
     *                   responsible for populating an instance of the corresponding view with the
     *                   data from an instance of mModelClass.
     */
    public FirebaseListAdapter(Query ref, Class<T> modelClass, int layout, Activity activity) {
        this(ref, modelClass, layout, activity, true);
    }

    public void readMore() {
        // cleanup empties the lists first, so the view is empty until the wider query delivers its
        // children again.
        int limit = mRuntimeRef.getParams().getLimit() + PAGE_SIZE;
        cleanup();
        notifyDataSetChanged();
        mRuntimeRef = mRef.limitToLast(limit);
        mListener = mRuntimeRef.addChildEventListener(this);
    }

    /**
     * This filter is applied to added, changed, moved and removed snapshots alike, so a rejected
     * key never enters or leaves the lists.
     */
    protected boolean acceptData(DataSnapshot dataSnapshot) {
        return true;
    }

    /**
     * This is called instead of add when autoConvert is false. The default does nothing, so a
     * subclass must override it and call add, or no items appear.
     */
    protected void convertAndAddObject(String key, Object object) {

    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String previousChildName) {
        if (acceptData(dataSnapshot)) {
            if (mAutoConvert) {
                T model = dataSnapshot.getValue(mModelClass);
                add(dataSnapshot.getKey(), model);
            } else {
                convertAndAddObject(dataSnapshot.getKey(), dataSnapshot.getValue());
            }
        }
    }

    /**
     * If the key is already present, its model keeps its slot in mModels and is re-sorted in
     * mInternalList. Otherwise it is appended. Each call re-sorts the whole list and notifies the
     * view.
     */
    public void add(String modelName, T model) {
        T old = mModelKeys.get(modelName);
        if (old != null) {
            // replace the existing entry for this key
            int index = mModels.indexOf(old);
            mModels.set(index, model);
            mModelKeys.put(modelName, model);
            mInternalList.remove(old);
        } else {
            mModels.add(model);
            mModelKeys.put(modelName, model);
        }
        mInternalList.add(model);
        Collections.sort(mInternalList, mComparator);
        notifyDataSetChanged();
    }

    protected T get(String key) {
        return mModelKeys.get(key);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
        if (acceptData(dataSnapshot)) {
            // One of the mModels changed. Replace it in our list and name mapping
            if (mAutoConvert) {
                T newModel = dataSnapshot.getValue(mModelClass);
                add(dataSnapshot.getKey(), newModel);
            } else {
                convertAndAddObject(dataSnapshot.getKey(), dataSnapshot.getValue());
            }
        }
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        if (acceptData(dataSnapshot)) {
            // A model was removed from the list. Remove it from our list and the name mapping
            String modelName = dataSnapshot.getKey();
            // For an unknown key, oldModel is null, and the removes change nothing unless a null
            // model was stored.
            T oldModel = mModelKeys.get(modelName);
            mModels.remove(oldModel);
            mModelKeys.remove(modelName);
            mInternalList.remove(oldModel);
            Collections.sort(mInternalList, mComparator);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        if (acceptData(dataSnapshot)) {
            // Treated like a change; the order comes from the comparator
            if (mAutoConvert) {
                T newModel = dataSnapshot.getValue(mModelClass);
                add(dataSnapshot.getKey(), newModel);
            } else {
                convertAndAddObject(dataSnapshot.getKey(), dataSnapshot.getValue());
            }
        }
    }

    @Override
    public void onCancelled(FirebaseError firebaseError) {
        // After a cancellation, the lists keep their last contents.
        Log.e("FirebaseListAdapter", "Listen was cancelled, no more updates will occur");
    }

    /**
     * This does not notify the view, so the list shown stays stale until the next change event.
     */
    public void cleanup() {
        mRuntimeRef.removeEventListener(mListener);
        mModels.clear();
        mModelKeys.clear();
        mInternalList.clear();
    }

    @Override
    public int getCount() {
        return mModels.size();
    }

    @Override
    public Object getItem(int i) {
        return mInternalList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids change whenever the list is re-sorted.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Views are recycled, so populateView must set every field, or data from the previous
        // model remains.
        if (view == null) {
            view = mInflater.inflate(mLayout, viewGroup, false);
        }

        T model = mInternalList.get(i);
        // Call out to subclass to marshall this model into the provided view
        populateView(view, model);
        return view;
    }

    public void sort() {
        // This re-sorts without notifying the view.
        Collections.sort(mInternalList, mComparator);
    }

    /**
     * Each time the data at the given Firebase location changes, this method will be called for each item
     * that needs to be displayed. The arguments correspond to the mLayout and mModelClass given to the
     * constructor of this class.
     * <p/>
     * Your implementation should populate the view using the data contained in the model.
     *
     * @param v     The view to populate
     * @param model The object containing the data used to populate the view
     */
    protected abstract void populateView(View v, T model);

}
