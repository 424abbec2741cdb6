/*
 * Shows the signed-in user's workouts in a tabbed ViewPager. onActivityCreated builds a Firebase
 * query for sessions newer than the newest locally stored run, wraps it in a
 * UserWorkoutListAdapter, and starts a loader. The loader reads all locally stored run records off
 * the main thread. onLoadFinished adds each delivered record to the same adapter keyed by session
 * id. Every page fragment shares that one adapter, so local and remote records end up in a single
 * list.
 */
package draravex.running.buddies;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.client.Query;

import java.util.List;

import draravex.running.buddies.model.RunRecord;

public class WorkoutFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<RunRecord>> {

    private static final String TAG = WorkoutFragment.class.getSimpleName();

    private ViewPager mViewPager;
    private UserWorkoutListAdapter mListAdapter;
    private Query mQuery;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_workout, container, false);
        
        getActivity().setTitle(MyApplication.getInstance().getResources().getString(R.string.title_page_workout));

        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(new WorkoutPagerAdapter(getChildFragmentManager()));

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        
        return rootView;

    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The newest locally stored run timestamp bounds the remote query.
        long max = Util.getDbHelper().getLastStoredRunTimestamp(null);
        Util.d(TAG, "max timestamp of run record = "+max);

        // startAt(max+1) on child "t" asks only for later sessions. For example, max = 1000 starts
        // at 1001, so the newest stored run is not fetched again.
        mQuery = Util.getFirebaseUserSessionsRef(null).orderByChild("t").startAt(max+1);
        // Util.getAppUser() must return a user here, because its uid is read directly.
        // onCreateLoader reads it the same way.
        mListAdapter = new UserWorkoutListAdapter(Util.getAppUser().getUid(),mQuery, getActivity(),
                R.layout.workout_card);      
        // Loader id 0. initLoader reuses an existing loader with that id, so a retained result is
        // redelivered rather than reloaded.
        getLoaderManager().initLoader(0, null, this);

    }
    
    public class WorkoutPagerAdapter extends FragmentStatePagerAdapter {

        public WorkoutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Each page is a new CardListFragment that shows workout_self_list when empty and is
            // bound to the shared mListAdapter.
            ListFragment fragment = new CardListFragment();
            Bundle arg = new Bundle();
            arg.putInt("emptyLayout", R.layout.workout_self_list);
            fragment.setArguments(arg);
            fragment.setListAdapter(mListAdapter);
            return fragment;
        }

        @Override
        public int getCount() {
            // One page, so getPageTitle is only asked for position 0 and the friends title is
            // never shown.
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position == 0 ?
                    getActivity().getResources().getString(R.string.title_fragment_my_workout): 
                        getActivity().getResources().getString(R.string.title_fragment_friends_workout));
        }
    }

    @Override
    public Loader<List<RunRecord>> onCreateLoader(int id, Bundle args) {
        Util.d(TAG,"on create loader");
        return new WorkoutLoader(getActivity(),Util.getAppUser().getUid());
    }

    @Override
    public void onLoadFinished(Loader<List<RunRecord>> loader, List<RunRecord> data) {
        Util.d(TAG,"on load finished data = "+data);
        if ( data != null ) {
            Util.d(TAG,"on load finished data size = "+data.size());
            for ( RunRecord rec : data ) {
                // Every delivery adds each record again, including redeliveries of the cached list
                // from onStartLoading, so how repeated session ids are handled depends on the
                // adapter's add.
                mListAdapter.add(rec.sessId, rec);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<RunRecord>> loader) {
    }

    /**
     * Loads all locally stored run records for uid on a background thread and caches the latest
     * list in mData, so a restarted fragment gets results without a new query.
     */
    public static class WorkoutLoader extends AsyncTaskLoader<List<RunRecord>> {

        private List<RunRecord> mData;
        private String uid;
        
        public WorkoutLoader(Context context, String uid) {
            super(context);
            this.uid = uid;
        }

        @Override
        public List<RunRecord> loadInBackground() {
            // Runs on the loader's worker thread. The result goes to deliverResult on the main
            // thread.
            return Util.getDbHelper().getAllRunRecords(uid);
        }
        
        @Override
        public void deliverResult(List<RunRecord> data) {
            if (isReset()) {
                // An async query came in while the loader is reset.  We
                // don't need the result.
                releaseResources(data);
            } else {
                List<RunRecord> oldData = mData;
                mData = data;

                if (isStarted()) {
                    // If the Loader is currently started, we can immediately
                    // deliver its results.
                    super.deliverResult(data);
                }

                // At this point we can release the resources associated with
                // 'oldData' if needed; now that the new result is delivered we
                // know that it is no longer in use.
                if (oldData != null && oldData != data) {
                    releaseResources(oldData);
                }
            }
        }
        
        @Override
        protected void onStartLoading() {
            // Redelivers the cache first, then reloads if content changed or nothing is cached
            // yet. So the first start always loads, and later starts reload only after a content
            // change.
            if (mData != null) {
                // If we currently have a result available, deliver it
                // immediately.
                deliverResult(mData);
            }

            if (takeContentChanged() || mData == null) {
                // If the data has changed since the last time it was loaded
                // or is not currently available, start a load.
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            // Attempt to cancel the current load task if possible.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            // Ensure the loader is stopped
            onStopLoading();
            // At this point we can release the resources associated with 'mData'
            // if needed.
            if (mData != null) {
                releaseResources(mData);
                mData = null;
            }
        }

        @Override
        public void onCanceled(List<RunRecord> data) {
            super.onCanceled(data);
            releaseResources(data);
        }
        
        private void releaseResources(List<RunRecord> data) {
        }

    }

}
