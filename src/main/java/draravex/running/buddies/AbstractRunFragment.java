/*
 * Shows one saved workout as a map of its route plus date, time span, pace, distance and duration,
 * in a layout the subclass supplies. onCreateView loads the workout, fills the stats and draws the
 * route. The camera is placed only after the next global layout, when the map view has its size,
 * and the map is made visible then. Tapping the map toggles full mode, which enlarges the map
 * panel, hides the stats and enables map controls; the mode is kept across recreation through the
 * saved state.
 */
package draravex.running.buddies;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.Workout;

public abstract class AbstractRunFragment extends AbstractFitFragment {

	/**
	 * Holds every point of the current path and is rebuilt by updateMapRoute; null when the path
	 * is empty, which relocateMap checks.
	 */
	LatLngBounds.Builder mBoundBuilder;

	private static final String KEY_FULL_MODE = "fullMode";
	private static final String TAG = AbstractRunFragment.class.getSimpleName();
	/**
	 * Used as an upper limit after fitting the route, so a short route is not shown closer than
	 * this, and as the zoom for the fallback location.
	 */
	private static final float MAP_MIN_ZOOM_LEVEL = 16.0f;

	@InjectView(R.id.main_layout) LinearLayout mLayout;
	@InjectView(R.id.statsPanel) LinearLayout mStatsPanel;

	@InjectView(R.id.txtDate) TextView mDate;
	@InjectView(R.id.txtStartTime) TextView mStartTime;

	@InjectView(R.id.txtPace) TextView mPace;
	@InjectView(R.id.txtDist) TextView mDistance;
	@InjectView(R.id.txtDur) TextView mDuration;

	/**
	 * One dialog for the fragment's lifetime, handed to subclasses through getProgressDialog and
	 * dismissed in onPause.
	 */
	private ProgressDialog mProgressDialog;

	private Animator mCurrentAnimator;
	private GoogleMap mGoogleMap;

	private Workout mWorkout = null;
	/**
	 * True while the map fills the panel; flipped by animateMapFragment and read back in
	 * onCreateView.
	 */
	boolean mFullMode = false;

	protected abstract int getLayout();

	protected abstract void setTitle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// single instance for the fragment
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
	}

	protected ProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	protected Workout getWorkout() {
		return mWorkout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			mFullMode = savedInstanceState.getBoolean(KEY_FULL_MODE, false);
		} else {
			mFullMode = false;
		}

		View rootView = inflater.inflate(getLayout(), container, false);
		// The injected views must exist before the stats are written below.
		ButterKnife.inject(this, rootView);

		// get the current saved workout
		mWorkout = Util.getSavedWorkout();
		// Without a workout there is nothing to show, so the host activity is finished and no view
		// is returned.
		if (mWorkout == null) {
			Util.showDialog(getActivity(), getResources().getString(R.string.error_empty_workout));
			getActivity().finish();
			return null;
		}

		setTitle();

		// google map initialization
		final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("google_map");

		if (mapFragment == null) {
			Util.showDialog(getActivity(), getResources().getString(R.string.error_empty_google_map));
			getActivity().finish();
			return null;
		}
		// Kept hidden until the first layout has placed the camera, so the map never appears at
		// its default position.
		mapFragment.getView().setVisibility(View.INVISIBLE);

		mGoogleMap = mapFragment.getMap();
		configureMap(mFullMode);


		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				animateMapFragment();
			}
		});
		// Draws the route and schedules the camera move for after layout.
		updateMapRoute();

		int flag = 0;
		// Formats the date with the year and an abbreviated month.
		flag |= DateUtils.FORMAT_SHOW_DATE;
		flag |= DateUtils.FORMAT_SHOW_YEAR;
		flag |= DateUtils.FORMAT_ABBREV_MONTH;
		mDate.setText(DateUtils.formatDateTime(getActivity(),
				mWorkout.startTime, flag));

		flag = 0;
		// Formats the start and end times.
		flag |= DateUtils.FORMAT_SHOW_TIME;
		flag |= DateUtils.FORMAT_12HOUR;
		flag |= DateUtils.FORMAT_CAP_AMPM;
		flag |= DateUtils.FORMAT_ABBREV_TIME;
		mStartTime.setText(DateUtils.formatDateTime(getActivity(),
				mWorkout.startTime, flag) + " - " + DateUtils
				.formatDateTime(getActivity(), mWorkout.endTime,
						flag));

		// Pace is shown only above 100 of distance. Example: a duration of 1,800,000 ms over 5000
		// gives 360 per unit; times 1000 / 60000 shows 6.00 min/km.
		if (mWorkout.distance > 100.0) {
			Double pace = mWorkout.duration / mWorkout.distance;
			mPace.setText(String.format("%.2f min/km", pace * 1000 / 60000));
		} else {
			mPace.setText("-");
		}
		// Splits the duration in milliseconds into h:mm:ss, e.g. 3,725,000 ms gives 3725 s, then
		// 62 min and 5 s, then 1 h and 2 min, shown as 1:02:05.
		int second = (int) (mWorkout.duration / 1000L);
		int minute = second / 60;
		second %= 60;
		int hour = minute / 60;
		minute %= 60;
		mDuration.setText(String.format("%d:%02d:%02d", hour, minute, second));
		// The distance is divided by 1000 and shown with two decimals, e.g. 5234.0 shows as 5.23
		// followed by the unit string.
		mDistance.setText(String.format("%.2f",
				mWorkout.distance / 1000) + " " + getResources().getString(R.string.distance_unit));

		// A full mode restored from saved state starts with the stats hidden.
		if (mFullMode) {
			mStatsPanel.setVisibility(View.GONE);
		} else {
			mStatsPanel.setVisibility(View.VISIBLE);
		}

		return rootView;
	}

	/**
	 * Adds a start marker at the first point and an end marker at the last point only when there
	 * are at least two points, so a one-point path gets just the start marker.
	 */
	private void updateMapRoute() {
		if (mWorkout.path.size() > 0) {
			RunLocation loc = mWorkout.path.get(0);
			MapUtil.addMarker(mGoogleMap, loc, true);
		}

		MapUtil.addRoute(mGoogleMap, mWorkout.path);

		if (mWorkout.path.size() > 1) {
			RunLocation loc = mWorkout.path.get(mWorkout.path.size() - 1);
			MapUtil.addMarker(mGoogleMap, loc, false);
		}

		if (mWorkout.path.size() > 0) {
			// A new builder on each call keeps the bounds of an earlier path out of a refresh.
			mBoundBuilder = new LatLngBounds.Builder();

			for (RunLocation loc : mWorkout.path) {
				double lat = loc.getLat();
				double lng = loc.getLng();
				mBoundBuilder.include(new LatLng(lat, lng));
			}
		} else {
			mBoundBuilder = null;
		}

		final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("google_map");

		// Fitting bounds needs the map view to have its size, known only after layout. The
		// listener removes itself, so each call places the camera once.
		mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				relocateMap();

				mapFragment.getView().setVisibility(View.VISIBLE);

				// removeOnGlobalLayoutListener exists only from Jelly Bean; older versions need
				// the older method name.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}

	protected void refreshMapRoute() {
		updateMapRoute();
		// The layout request triggers the layout pass that fires the listener added by
		// updateMapRoute.
		mLayout.requestLayout();
	}

	private void relocateMap() {

		// Fits the route with 100 px padding, then caps the zoom: a fitted zoom of 18 becomes 16,
		// while 14 stays 14.
		if (mWorkout.path.size() > 0 && mBoundBuilder != null) {
			Util.d(TAG, "bound = " + mBoundBuilder.build());
			mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBoundBuilder.build(), 100));
			CameraPosition pos = mGoogleMap.getCameraPosition();
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newLatLngZoom(pos.target, Math.min(pos.zoom, MAP_MIN_ZOOM_LEVEL));
			mGoogleMap.moveCamera(cameraUpdate);

		} else {
			// With no path, centers on the last queried location; if there is none, the camera
			// stays where it is.
			Location loc = Util.getLastQueryLocation();

			if (loc != null) {
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), MAP_MIN_ZOOM_LEVEL);
				mGoogleMap.moveCamera(cameraUpdate);
			}
		}
	}

	public void animateMapFragment() {

		// If there's an animation in progress, cancel it immediately and
		// proceed with this one.
		if (mCurrentAnimator != null) {
			mCurrentAnimator.cancel();
		}

		// Leaving full mode sets the panel height back to 0 and shows the stats; entering it sets
		// MATCH_PARENT and hides them.
		final View view = this.getView().findViewById(R.id.map_panel);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

		if (mFullMode) {
			layoutParams.height = 0;
			view.setLayoutParams(layoutParams);
			mStatsPanel.setVisibility(View.VISIBLE);

			// Only the shrinking case fits the camera again, once the smaller map has been laid
			// out.
			mLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					relocateMap();

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});

			mLayout.requestLayout();
		} else {
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			view.setLayoutParams(layoutParams);
			mStatsPanel.setVisibility(View.GONE);

			mLayout.requestLayout();
		}

		// The flag flips after the layout change, so configureMap receives the new mode.
		mFullMode = !mFullMode;
		configureMap(mFullMode);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	// Enables the map controls and gestures in full mode, disables them otherwise.
	private void configureMap(boolean fullMode) {

		if (mGoogleMap != null) {
			UiSettings settings = mGoogleMap.getUiSettings();
			if (fullMode) {
				mGoogleMap.setMyLocationEnabled(true);
				settings.setCompassEnabled(true);
				settings.setMyLocationButtonEnabled(true);
				settings.setAllGesturesEnabled(true);
				settings.setZoomControlsEnabled(true);
				settings.setMapToolbarEnabled(true);
			} else {
				mGoogleMap.setMyLocationEnabled(false);
				settings.setCompassEnabled(false);
				settings.setMyLocationButtonEnabled(false);
				settings.setAllGesturesEnabled(false);
				settings.setZoomControlsEnabled(false);
				settings.setMapToolbarEnabled(false);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_FULL_MODE, mFullMode);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Closes the shared dialog if a subclass left it showing when the fragment pauses.
		mProgressDialog.dismiss();
	}

	public boolean isFullMode() {
		return mFullMode;
	}
}
