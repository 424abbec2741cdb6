/*
 * Lets the user pick a search point on a map. onCreateView asks the child map fragment tagged
 * "google_map" for its map, and onMapReady stores the map and runs configureMap. configureMap sets
 * the map's controls, moves the camera to the last query location and adds camera and click
 * listeners. Both listeners move a single marker and a circle of radius 2000, creating them on
 * first use, and write the point to Util's last query location as soon as it changes. Accept and
 * cancel only set the activity result and finish, so the chosen point reaches the app through that
 * shared location, not through the result.
 */
package draravex.running.buddies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

////////////////////////////////////////////
// map fragment
public class PickMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = PickMapFragment.class.getSimpleName();

    // widget objects
    private GoogleMap mGoogleMap;
    /**
     * Both are null until the first camera change or map tap creates them; after that they are
     * only moved.
     */
    private Marker mMarker;
    private Circle mCircle;

    ////////////////////////////////
    // protected methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the accept and cancel items never
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // create root view
        View rootView = inflater.inflate(R.layout.fragment_pick_map, container, false);
        ButterKnife.inject(this, rootView);             // inject views

        // grab fragments
        SupportMapFragment fragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentByTag("google_map");
        // If no child fragment has this tag, the map is never requested, mGoogleMap stays null and
        // configureMap never runs.
        if (fragment != null) {
            fragment.getMapAsync(this);                 // reference on map ready listener
        }

        // return map view
        return (rootView);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    // configure the map
    private void configureMap() {
        // Guards against the map not being set yet.
        if (mGoogleMap != null) {
            // enable my location
            mGoogleMap.setMyLocationEnabled(true);

            // configure map ui
            UiSettings uiSettings = mGoogleMap.getUiSettings();
            uiSettings.setCompassEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setAllGesturesEnabled(true);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMapToolbarEnabled(false);

            // add camera and screen listeners
            mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cp) {
                    // Fires after every camera move, including the moveCamera below and the
                    // animation started by a tap, so the marker follows the map centre.
                    if (mMarker == null) {
                        mMarker = MapUtil.addMarker(mGoogleMap, cp.target);
                    } else {
                        mMarker.setPosition(cp.target);
                    }
                    if (mCircle == null) {
                        // The circle is created once with radius 2000; later changes move only its
                        // centre.
                        mCircle = MapUtil.addCircle(mGoogleMap, cp.target, 2000);
                    } else {
                        mCircle.setCenter(cp.target);
                    }
                    // Each camera change overwrites the shared last query location with the
                    // centre, so cancelling does not undo points already passed.
                    Util.setLastQueryLocation(Util.createLocation(cp.target.latitude,
                            cp.target.longitude, 0, 0));
                }
            });

            // A tap moves the marker and saves the point at once, then animates the camera there;
            // when the camera settles, the listener above saves the same point again.
            mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng ll) {
                    if (mMarker == null) {
                        mMarker = MapUtil.addMarker(mGoogleMap, ll);
                    } else {
                        mMarker.setPosition(ll);
                    }
                    if (mCircle == null) {
                        mCircle = MapUtil.addCircle(mGoogleMap, ll, 2000);
                    } else {
                        mCircle.setCenter(ll);
                    }
                    Util.setLastQueryLocation(Util.createLocation(ll.latitude, ll.longitude, 0, 0));
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(ll, Util.SEARCH_ZOOM);
                    mGoogleMap.animateCamera(cu);
                }
            });

            // On first setup the camera jumps to the saved point; with none saved, the map keeps
            // its default camera.
            Location location = Util.getLastQueryLocation();
            if (location != null) {
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), Util.SEARCH_ZOOM);
                // moveCamera runs after the camera listener is set, so this jump also places the
                // marker and circle at the saved point.
                mGoogleMap.moveCamera(cu);
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mGoogleMap = map;
        configureMap();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.action_accept:
                // The position is only logged and is null if the map never became ready; the
                // result below carries no data.
                LatLng position = mGoogleMap != null ? mGoogleMap.getCameraPosition().target : null;
                Util.d(TAG, "position = " + position);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                result = true;
                break;
            case R.id.action_cancel:
                // The last query location is not restored, so any point picked before cancelling
                // stays in Util.
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                result = true;
                break;
            default:
                // Items other than accept and cancel are passed to the default handling.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return (result);
    }

    // create menu options
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pick_map, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
