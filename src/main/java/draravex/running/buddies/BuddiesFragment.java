/*
 * Shows the user's buddies in three pager tabs: accepted, incoming and outgoing. Each page is a
 * CardListFragment whose list adapter reads the matching child of the Firebase buddies reference.
 * Arguments can open the incoming tab first. While started, the fragment is registered on the
 * EventBus and clears the message notification on start and on each NewNotificationEvent. onStart
 * also re-sorts and refreshes every adapter created so far.
 */
package draravex.running.buddies;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.ValueEventListener;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import draravex.running.buddies.event.NewNotificationEvent;
import draravex.running.buddies.model.User;

public class BuddiesFragment extends Fragment {
    public static final String KEY_SHOW_INVITATION = "showInvite";
    private static final String TAG = BuddiesFragment.class.getSimpleName();
    /**
     * Filled by ButterKnife.inject in onCreateView; usable only after that call.
     */
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip mTab;

    @InjectView(R.id.pager)
    ViewPager mViewPager;

    View mCurrentTab;

    public BuddiesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.d(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_buddies, container, false);
        getActivity().setTitle(getResources().getString(R.string.title_page_buddies));
        ButterKnife.inject(this, rootView);


        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mViewPager.setAdapter(new BuddyPagerAdapter(getChildFragmentManager()));

        mTab.setViewPager(mViewPager);

        Bundle b = getArguments();
        // KEY_SHOW_INVITATION true selects page 1, the incoming "in" list. Missing arguments or
        // false select page 0.
        if(b!=null&&b.getBoolean(KEY_SHOW_INVITATION, false)) {
            mViewPager.setCurrentItem(1);

        }
        else {
            mViewPager.setCurrentItem(0);

        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Util.cancelMessageNotification(null);
        // Paired with unregister in onStop. EventBus throws if the same subscriber registers
        // twice, so this must stay balanced.
        EventBus.getDefault().register(this);
        // The adapter exists only after onCreateView has run, hence the null checks.
        if(mViewPager!=null&&mViewPager.getAdapter()!=null) {
            BuddyPagerAdapter adapter = (BuddyPagerAdapter) mViewPager.getAdapter();
            adapter.refreshList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers NewNotificationEvent here by the onEvent method name; a new notification
     * is cleared at once while this screen is started.
     */
    public void onEvent(NewNotificationEvent newNotificationEvent) {
        Util.cancelMessageNotification(null);
    }

    private void markAllNotificationsRead() {
        // Sets r=true on every child under "in".
        final Firebase ref = Util.getFirebaseBuddiesRef(null).child("in");
        final Map<String, Object> map = new HashMap<>();
        map.put("r", true);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                DataSnapshot child;
                while(it.hasNext()) {
                    child = it.next();
                    Util.d(TAG ,"mark child read: "+child.getKey());
                    ref.child(child.getKey()).updateChildren(map);
                }
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    public class BuddyPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Both arrays are indexed by page position: page i lists child keys[i] and uses layouts[i]
         * as its empty view. getPageTitle must follow the same order.
         */
        private String[] keys = {"accepted", "in", "out"};
        private int[] layouts = {R.layout.buddy_list, R.layout.incoming_buddy_list, R.layout.outgoing_buddy_list};

        /**
         * One adapter per key, so a page fragment recreated by FragmentStatePagerAdapter reuses
         * the same Firebase-backed adapter. refreshList only reaches adapters already created
         * here.
         */
        private Map<String, BuddyListAdapter> adapterMap = new HashMap<>();

        public BuddyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int i) {
            Util.d(TAG, "getItem "+i);
            String key = keys[i];
            ListFragment fragment = new CardListFragment();
            Bundle args = new Bundle();
            int nBuddies = 0;
            User user = Util.getAppUser();
            if(user != null) {
                nBuddies = Util.getDbHelper().getNumBuddies(user.getUid());
            }

            // Incoming and outgoing pages always get an empty layout. The accepted page gets one
            // only when the DB counts zero buddies or there is no app user; e.g. with 3 buddies,
            // page 0 gets none.
            if(i>0||nBuddies==0) {
                args.putInt("emptyLayout", layouts[i]);
            }

            fragment.setArguments(args);

            BuddyListAdapter adapter;

            if(adapterMap.containsKey(key)){
                adapter = adapterMap.get(key);
            }else {
                Query ref = Util.getFirebaseBuddiesRef(null).child(key);
                adapter = new BuddyListAdapter(key, ref, getActivity(), R.layout.buddy_notification_item);
                adapterMap.put(key, adapter);
            }
            fragment.setListAdapter(adapter);



            return fragment;
        }

        @Override
        public int getCount() {
            return keys.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 0 gives my buddies, 1 gives notifications, and any other position gives sent.
            return position == 0 ? getActivity().getResources().getString(R.string.title_fragment_my_buddies) : position==1 ? getActivity().getResources().getString(R.string.title_fragment_buddy_notifications) : getActivity().getResources().getString(R.string.title_fragment_buddy_sent);

        }


        /**
         * Each adapter is sorted before notifyDataSetChanged, so the lists redraw in sorted order.
         */
        public void refreshList(){
            Util.d(TAG, "refresh list");
            for(BuddyListAdapter adapter : adapterMap.values()) {
                adapter.sort();
                adapter.notifyDataSetChanged();
            }
        }
    }
}
