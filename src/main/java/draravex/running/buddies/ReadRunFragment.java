package draravex.running.buddies;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;
import butterknife.OnClick;

import com.shamanland.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import draravex.running.buddies.backend.SessionEndpointTask;
import draravex.running.buddies.event.FetchSessionPathStatusEvent;

/**
 * ReadRunFragment shows a recorded workout, including its map. If the workout has no
 * path yet, the path is fetched from the backend.
 */
public class ReadRunFragment extends AbstractRunFragment {

    private final static String TAG = ReadRunFragment.class.getSimpleName();

    private boolean mapLoaded = false;

    @InjectView(R.id.button_refresh) FloatingActionButton btnRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for the particular event
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Reset on every view creation, because the fragment can outlive its view; the map counts
        // as loaded only once a path is present.
        mapLoaded = false;
        btnRefresh.setVisibility(View.INVISIBLE);
        // An empty path starts a fetch; the result comes back through onEventMainThread, which
        // sets mapLoaded.
        if (getWorkout().path.size() == 0) { // fetch new path async
            refreshPath(null);
        } else {
            mapLoaded = true;
        }
        return rootView;
    }

    /*
        Caution, since it is called only when doing an EventBus post of FetchSessionPathStatusEvent class.
    */
    public void onEventMainThread(FetchSessionPathStatusEvent result) {
        // Runs on the main thread when a FetchSessionPathStatusEvent is posted; hides the progress
        // dialog shown by refreshPath in both outcomes.
        Boolean status = result.getStatus();
        getProgressDialog().hide();
        if (status) {
            Util.d(TAG, "session successfully fetched!");
            // Stores the fetched points in a new list owned by the workout.
            getWorkout().path = new ArrayList<>(result.getPath());
            btnRefresh.setVisibility(View.INVISIBLE);
            mapLoaded = true;
            refreshMapRoute();
        }
        else {
            Util.d(TAG, "session fetch failed...");
            Util.showDialog(getActivity(), MyApplication.getInstance().getResources().getString(R.string.error_fetch_map));
            // The refresh button is shown only after a failed fetch, so the user can retry;
            // success and view creation hide it.
            btnRefresh.setVisibility(View.VISIBLE);
            mapLoaded = false;
        }
    }


    @OnClick(R.id.button_refresh)
    public void refreshPath(View view) {
        getProgressDialog().show();
        SessionEndpointTask fetchPathTask = new SessionEndpointTask();
        fetchPathTask.execute(getWorkout().uid, getWorkout().sessionId);
    }


    /**
     * animateMapFragment overrides the method in the AbstractRunFragment, since it animates
     * the map only if the map is properly loaded.
     */
    @Override
    public void animateMapFragment() {
        // Skips animation while the path is missing or its fetch failed.
        if (mapLoaded == true) {
            super.animateMapFragment();
        }
    }

    @Override
    protected void setTitle() {
        String title = MyApplication.getInstance().getResources().getString(R.string.title_page_run_record)+" ";
        if (getWorkout() != null) {
            title += Util.formatTime(getWorkout().startTime);
        } else {
            title += "unknown date";
        }
        getActivity().setTitle(title);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_read_run;
    }

    @Override
    public void onDetach() {
        // Pairs with the register call in onCreate.
        super.onDetach();
        // Unregister from more events
        EventBus.getDefault().unregister(this);
    }
}
