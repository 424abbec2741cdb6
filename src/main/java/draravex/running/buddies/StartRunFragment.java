/*
 * Drives the run-recording screen: it starts, pauses and stops a workout, shows its elapsed time,
 * distance and GPS quality, and draws its route on a map. Positions arrive as LocationEvent
 * through the EventBus and are appended to the route while the workout has no end time. The start
 * and stop buttons act only after onStart has bound GpsLocationService and the connection callback
 * has set mBound. Stopping works on a copy of the workout and hands it to SaveRunActivity, whose
 * result decides whether restoreToStartMode clears the screen. With Google Fit enabled, step-count
 * sources are looked up at start and a listener adds each step delta to the active workout.
 */
package draravex.running.buddies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.firebase.geofire.GeoLocation;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.result.DataSourcesResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.shamanland.fab.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draravex.running.buddies.event.FindFitDataSourceEvent;
import draravex.running.buddies.event.LocationEvent;
import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.User;
import draravex.running.buddies.model.Workout;

public class StartRunFragment extends Fragment implements LocationListener
{
	private static final String TAG = StartRunFragment.class.getSimpleName();
	@InjectView(R.id.info_panel) View mInfoPanel;
	@InjectView(R.id.info_gps) TextView mGPS;
	@InjectView(R.id.info_lbl_distance) TextView mLblDistance;
	@InjectView(R.id.info_lbl_duration) TextView mLblDuration;
	@InjectView(R.id.info_distance) TextView mDistance;
	@InjectView(R.id.info_duration) TextView mDuration;
	@InjectView(R.id.start_run) FloatingActionButton mBtnStart;
	@InjectView(R.id.pause_run) FloatingActionButton mBtnPause; //floating action button widget
	@InjectView(R.id.stop_run) FloatingActionButton mBtnStop;
	@InjectView(R.id.icon_fit) ImageView mIconFit;
	@InjectView(R.id.txt_fit) TextView mTxtFit;

	private GoogleMap mGoogleMap;
	private User mUser;


	/**
	 * Set in onAttach and cleared in onDetach. It is also the source of mFitClient.
	 */
	MainActivity mActivity = null;
	/**
	 * True only between onServiceConnected and onStop or onServiceDisconnected. The start and stop
	 * clicks return at once while it is false.
	 */
	boolean mBound = false;
	GpsLocationService mService;

	/**
	 * Null when no run is shown. An endTime below 0 marks a run in progress, and lastRunStart and
	 * lastPauseStart use -1 for "not open".
	 */
	Workout mWorkout;


	private LoginClient mFitClient;

	Session mSession = null;

	Marker mMarkerStart = null;
	Marker mMarkerEnd = null;
	/**
	 * The polyline that addLocationToRoute extends. It stays null until a run is started or
	 * restored, so positions received before then are not drawn.
	 */
	Polyline route = null;

	/**
	 * The newest position from onEventMainThread. preStartCheck judges the signal from it, and
	 * restoreToStartMode clears it.
	 */
	Location mLastLocation = null;

	/**
	 * 300000 ms is five minutes. This is only the initial value, since onCreate replaces
	 * minDuration with the default_min_save_duration resource.
	 */
	private static final long MIN_RECORD_DURATION = 300000L;

	long minDuration = MIN_RECORD_DURATION;

	public static final int RC_GOOGLE_FIT = 1;
	/**
	 * The request code sent with the SaveRunActivity intent and matched in onActivityResult.
	 */
	public static final int REQUEST_ACTION_SAVE = 1234;

	/**
	 * Adds each step delta to Util.getActiveWorkout() rather than to mWorkout. Points arriving
	 * with no active workout or no step value are dropped. For example, points of 12 and then 8
	 * steps raise steps by 20.
	 */
	OnDataPointListener mStepListener = new OnDataPointListener() {
		@Override
		public void onDataPoint(DataPoint dataPoint) {
			Value val = dataPoint.getValue(Field.FIELD_STEPS);
			Workout workout = Util.getActiveWorkout();
			if (workout != null && val != null) {
				Util.d(TAG, "add steps " + val.asInt());
				workout.steps += val.asInt();
			}
		}
	};

	//animation
	Animation mTextAnim;

	//timer run
	Handler timerHandler = new Handler();
	/**
	 * Re-posts itself every 500 ms, so the seconds on the display never lag by more than half a
	 * second. It only stops through removeCallbacks, which is called when the run is paused, in
	 * restoreToStartMode and when the view is destroyed.
	 */
	Runnable runTimer = new Runnable() {
		@Override
		public void run() {
			setTimerDisplay();
			timerHandler.postDelayed(this, 500);
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Overrides the five-minute constant, so the stop button's threshold comes from resources.
		minDuration = getResources().getInteger(R.integer.default_min_save_duration);
		// Registration is needed for onEvent and onEventMainThread to receive
		// FindFitDataSourceEvent and LocationEvent, until onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.start_run, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.fragment_start, container, false);

		getActivity().setTitle(getResources().getString(R.string.title_page_start));

		// Must run before any of the view fields below are used.
		ButterKnife.inject(this, rootView);

		// Fades the duration text in over 800 ms after a 100 ms offset, reverses it and repeats
		// forever, which makes the text blink. pauseBlink starts and clears it.
		mTextAnim = new AlphaAnimation(0.0f, 1.0f);
		mTextAnim.setDuration(800);
		mTextAnim.setStartOffset(100);
		mTextAnim.setRepeatMode(Animation.REVERSE);
		mTextAnim.setRepeatCount(Animation.INFINITE);

		//setup the google map
		SupportMapFragment mapFragment = (SupportMapFragment)
				getChildFragmentManager().findFragmentByTag("google_map");
		// If no child fragment has the tag "google_map", mGoogleMap stays null and the map helpers
		// in this class that check it do nothing.
		if (mapFragment != null) {
			mGoogleMap = mapFragment.getMap();
		}
		mUser = Util.getAppUser();

		// Restores a run that outlived the view. Distance is shown divided by 1000 with two
		// decimals, so 3456.0 reads "3.46 " plus the unit.
		mWorkout = Util.getActiveWorkout();
		if (mWorkout != null) {
			showInfoPanel(true);
			setTimerDisplay();
			mDistance.setText(String.format("%.2f ", mWorkout.distance / 1000) +
					getResources().getString(R.string.distance_unit));

			// The timer restarts only for a run that is not paused. A paused run keeps the one
			// time value set just above.
			if (mWorkout.lastRunStart > 0) {
				timerHandler.postDelayed(runTimer, 0);
			}
			if (mWorkout.path.size() > 0) {
				MapUtil.addMarker(mGoogleMap, mWorkout.path.get(0), true);
			}

			// Redraws the whole stored path so that later positions extend the same line.
			route = MapUtil.addRoute(mGoogleMap, mWorkout.path);
		} else {
			showInfoPanel(false);
		}

		//calculate the width of the three buttons. So they can be of size nicely
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		// The start button gets half the screen width, centred by equal margins; on a 1080 px
		// screen that is 540 px with 270 px on each side. Pause and stop get a third of the width
		// with a gap of 10 dp on each side of centre. At 1080 px and density 3, pause spans
		// 150–510 and stop spans 570–930.
		int btnWidth = outMetrics.widthPixels/2;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mBtnStart.getLayoutParams();
		params.leftMargin = params.rightMargin = (outMetrics.widthPixels - btnWidth)/2;

		int margin = (int) (10 * outMetrics.density);

		btnWidth = outMetrics.widthPixels/3;
		final ViewGroup.MarginLayoutParams paramsPause = (ViewGroup.MarginLayoutParams)mBtnPause.getLayoutParams();
		paramsPause.leftMargin = outMetrics.widthPixels/2 - btnWidth - margin;
		paramsPause.rightMargin = outMetrics.widthPixels/2 + margin;
		final ViewGroup.MarginLayoutParams paramsStop = (ViewGroup.MarginLayoutParams)mBtnStop.getLayoutParams();
		paramsStop.leftMargin = outMetrics.widthPixels/2 + margin;
		paramsStop.rightMargin = outMetrics.widthPixels/2 - btnWidth - margin;

		//configure the button state based on workout
		if (mWorkout != null && mWorkout.endTime < 0) {
			mBtnStart.setVisibility(View.INVISIBLE);
			mBtnStop.setVisibility(View.VISIBLE);
			mBtnPause.setVisibility(View.VISIBLE);
			if (mWorkout.lastPauseStart > 0) {
				mBtnPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_resume));
				//blink to remind user
				pauseBlink(true);
			} else {
				mBtnPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
				pauseBlink(false);
			}
		} else {
			mBtnStart.setVisibility(View.VISIBLE);
			mBtnPause.setVisibility(View.INVISIBLE);
			mBtnStop.setVisibility(View.INVISIBLE);
			pauseBlink(false);
		}

		//configure start button
		mBtnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// startRun calls mService.startLocationUpdate, so starting before the service is
				// bound would have no service to use.
				if (!mBound) {
					return;
				}
				// The map and the previous workout are cleared before the checks. If a check
				// fails, the screen stays empty with no workout.
				clearMapRoute();
				mWorkout = null;

				// preStartCheck runs only when GPS is on. When it shows the weak-signal dialog,
				// startRun runs later from that dialog's Continue button.
				if (checkGPS() && preStartCheck()) {
					startRun();
				}

			}
		});

		//configure pause button
		mBtnPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				// Resuming: the pause length is added to paused, so a pause from 10000 to 25000
				// adds 15000 ms. The pause interval is recorded, and a new run segment opens now.
				if (mWorkout.lastPauseStart > 0) {
					mWorkout.paused += currentTime - mWorkout.lastPauseStart;
					mBtnPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_pause));
					timerHandler.postDelayed(runTimer, 0);
					mWorkout.pauses.add(new TimePair(mWorkout.lastPauseStart, currentTime));
					mWorkout.lastPauseStart = -1;
					mWorkout.lastRunStart = currentTime;
					pauseBlink(false);
				} else {
					mBtnPause.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_resume));
					timerHandler.removeCallbacks(runTimer);
					// Closes the current run segment only if one is open, then opens a pause
					// starting now.
					if (mWorkout.lastRunStart != -1) {
						mWorkout.runs.add(new TimePair(mWorkout.lastRunStart, currentTime));
					}
					mWorkout.lastRunStart = -1;
					mWorkout.lastPauseStart = currentTime;
					pauseBlink(true);
				}
			}
		});

		//configure stop button
		mBtnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mBound) {
					return;
				}
				long currentTime = System.currentTimeMillis();
				// Works on a copy, so choosing Continue in the discard dialog leaves mWorkout and
				// the running timer untouched.
				Workout saved = Util.cloneWorkout(mWorkout);
				//update final stats
				saved.endTime = currentTime;
				if (saved.lastPauseStart > 0) {
					saved.paused += currentTime - saved.lastPauseStart;
				}
				// A start at 0, an end at 1200000 and 300000 ms paused give 900000 ms, or 15
				// minutes, which passes the five-minute default.
				saved.duration = saved.endTime - saved.startTime - saved.paused;

				//no route or duration is too short, abort
				if (saved.path == null || saved.path.size() == 0
						|| saved.duration < getMinSaveDuration()) {
					DialogFragment dialog = new DiscardDialogFragment();
					// The target fragment lets the dialog's Discard button call restoreToStartMode
					// on this fragment.
					dialog.setTargetFragment(StartRunFragment.this, 0);
					dialog.show(getFragmentManager(), "discarddialog");

				} else {

					//update the current location update the endpoint
					RunLocation runLoc = saved.path.get(saved.path.size() - 1);
					GeoLocation lastLoc = new GeoLocation(runLoc.getLat(), runLoc.getLng());
					Location loc = mService.getLocation();
					if (loc.hasAccuracy() && loc.getAccuracy() < Util.LOCATION_MIN_ACCURACY) {
						Location last = Util.createLocation(saved.path.get(saved.path.size() - 1));
						if (last.getTime() < loc.getTime()
								&& loc.getTime() - last.getTime() > Util.LOCATION_MIN_DURATION) {
							saved.path.add(Util.createRunLocation(loc));
							lastLoc = new GeoLocation(loc.getLatitude(), loc.getLongitude());
						}
					}
					// Publishes the end point under the user's uid in the GeoFire end index.
					Util.getGeoFireEnd().setLocation(Util.getAppUser().getUid(), lastLoc);

					// Closes any open run segment and resets both markers, so the saved copy has
					// no open interval.
					if (saved.lastRunStart != -1) {
						saved.runs.add(new TimePair(saved.lastRunStart, saved.endTime));
					}
					saved.lastRunStart = -1;
					saved.lastPauseStart = -1;
					// The workout reaches SaveRunActivity through the app context object
					// "savedWorkout", not through the intent.
					Util.putAppContextObject("savedWorkout", saved);

					Intent intent = new Intent(getActivity(), SaveRunActivity.class);
					intent.putExtra("readOnly", false);
					startActivityForResult(intent, REQUEST_ACTION_SAVE);
				}
			}
		});

		return rootView;
	}

	/**
	 * The first run segment opens at the workout's own startTime, so the timer and the segments
	 * agree.
	 */
	private void startRun() {
		mWorkout = Util.createActiveWorkout();
		mWorkout.lastRunStart = mWorkout.startTime;
		mWorkout.lastPauseStart = -1;

		//start location updates for the workout
		mService.startLocationUpdate();

		// A new polyline for the new path; onEventMainThread extends it point by point.
		route = MapUtil.addRoute(mGoogleMap, mWorkout.path);
		//show info panel
		showInfoPanel(true);
		//start timer
		timerHandler.postDelayed(runTimer, 0);
		//populate info panel
		populateInfoPanel(mLastLocation);
		//change button display
		mBtnStart.setVisibility(View.INVISIBLE);
		mBtnPause.setVisibility(View.VISIBLE);
		mBtnStop.setVisibility(View.VISIBLE);
		//configure the button enter animation
		final Animation fadein = new AlphaAnimation(0.0f, 1.0f);
		fadein.setInterpolator(new DecelerateInterpolator());
		fadein.setDuration(700);
		mBtnPause.setAnimation(fadein);
		mBtnStop.setAnimation(fadein);
		//configure pause state
		pauseBlink(false);
		//start step counter for google fit
		if (SettingsHelper.isFitEnabled() && mFitClient != null) {
			FitApiUtil.findFitSensorDataSources(mFitClient.getApiClient(),
					DataType.TYPE_STEP_COUNT_DELTA);
		}
	}

	private void pauseBlink(boolean blink) {
		if (blink) {
			mDuration.startAnimation(mTextAnim);
		} else {
			mDuration.clearAnimation();
		}
	}


	/**
	 * Returns true only when the device has a GPS provider and it is enabled. Otherwise it shows a
	 * dialog and returns false, and the user must press start again after changing settings. An
	 * exception from isProviderEnabled counts as disabled.
	 */
	private boolean checkGPS() {
		boolean gpsEnabled = false;
		LocationManager lm = (LocationManager)getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			try {
				gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception ex) {
			}

			// gps not enabled, try to prompt user to enable it
			if (!gpsEnabled) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				dialog.setMessage(MyApplication.getInstance().getResources()
						.getString(R.string.error_gps_disabled_in_setting));
				dialog.setTitle(MyApplication.getInstance().getResources()
						.getString(R.string.dialog_title_gps_disabled));
				dialog.setPositiveButton(MyApplication.getInstance().getResources()
						.getString(R.string.button_gps_settings), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// Show location settings when the user acknowledges the alert dialog
						Intent myIntent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						getActivity().startActivity(myIntent);
					}
				});
				dialog.setNegativeButton(MyApplication.getInstance().getResources()
						.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {

					}
				});
				dialog.show();
			}
		} else {
			// Reached when the device lists no GPS provider at all.
			Util.showDialog(getActivity(),
					MyApplication.getInstance().getResources()
							.getString(R.string.error_no_gps_in_device),
					MyApplication.getInstance().getResources()
							.getString(R.string.dialog_title_no_gps));
		}
		return gpsEnabled;
	}

	/**
	 * Fails with no fix, or with a fix whose accuracy is over 500 m: 650 shows the dialog and 40
	 * passes. A fix without accuracy passes. The dialog's Continue button starts the run directly
	 * instead of returning true.
	 */
	private boolean preStartCheck() {
		boolean checkpass = false;
		if (mLastLocation == null || (mLastLocation.hasAccuracy()
				&& mLastLocation.getAccuracy() > 500.0f)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setMessage(MyApplication.getInstance().getResources()
					.getString(R.string.error_weak_gps));
			dialog.setTitle(MyApplication.getInstance().getResources()
					.getString(R.string.dialog_title_weak_gps));
			dialog.setPositiveButton(MyApplication.getInstance().getResources()
					.getString(R.string.button_continue), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
									int which) {
					// start the run despite the weak signal
					startRun();
				}
			});
			dialog.setNegativeButton(MyApplication.getInstance().getResources()
					.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
									int which) {

				}
			});
			dialog.show();

		} else {
			checkpass = true;
		}
		return checkpass;
	}

	private long getMinSaveDuration() {
		return minDuration;
	}

	/**
	 * Called by the EventBus after findFitSensorDataSources. The step listener is registered once
	 * for each returned source of the step-delta type. A failed status is only logged.
	 */
	public void onEvent(FindFitDataSourceEvent event){
		DataSourcesResult result = event.getResult();
		Log.i(TAG, "onEvent result status = " + result.getStatus());
		if (result.getStatus().isSuccess()) {
			List<DataSource> list = result.getDataSources();
			for (DataSource d : list) {
				Log.i(TAG, "onEvent dataSource = " + d);
				if (d.getDataType().equals(DataType.TYPE_STEP_COUNT_DELTA)) {
					Log.i(TAG, "register step counter");
					if (mFitClient != null) {
						FitApiUtil.registerFitSensorListener(mFitClient.getApiClient(), d, DataType.TYPE_STEP_COUNT_DELTA, mStepListener);
					}
				}
			}
		}
	}

	/**
	 * Toggles the labels and values but never mInfoPanel itself. The Fit row shows only while Fit
	 * is enabled.
	 */
	private void showInfoPanel(boolean show) {
		if (show) {
			mLblDuration.setVisibility(View.VISIBLE);
			mLblDistance.setVisibility(View.VISIBLE);
			mDuration.setVisibility(View.VISIBLE);
			mDistance.setVisibility(View.VISIBLE);

			if (SettingsHelper.isFitEnabled()) {
				mIconFit.setVisibility(View.VISIBLE);
				mTxtFit.setVisibility(View.VISIBLE);
			} else {
				mIconFit.setVisibility(View.GONE);
				mTxtFit.setVisibility(View.GONE);
			}
		} else {
			mLblDuration.setVisibility(View.GONE);
			mLblDistance.setVisibility(View.GONE);
			mDuration.setVisibility(View.GONE);
			mDistance.setVisibility(View.GONE);

			mIconFit.setVisibility(View.GONE);
			mTxtFit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ACTION_SAVE) {
			// Both RESULT_OK and RESULT_DISCARD reset the screen. Any other result leaves the
			// run active so it can continue.
			if (resultCode == Activity.RESULT_OK || resultCode == SaveRunActivity.RESULT_DISCARD) {
				//reset the view
				restoreToStartMode();
			}
		}
	}

	/**
	 * Called after saving or discarding, from onActivityResult or the discard dialog. Clearing
	 * "activeWorkout" stops onCreateView from restoring this run, and the step listener is
	 * unregistered.
	 */
	public void restoreToStartMode() {
		this.clearMapRoute();
		mWorkout = null;
		Util.putAppContextObject("activeWorkout", null);
		showInfoPanel(false);
		timerHandler.removeCallbacks(runTimer);
		if (SettingsHelper.isFitEnabled() && mFitClient != null) {
			FitApiUtil.unregisterFitSensorListener(mFitClient.getApiClient(), mStepListener);
		}
		//reset button
		mBtnStart.setVisibility(View.VISIBLE);
		mBtnPause.setVisibility(View.INVISIBLE);
		mBtnStop.setVisibility(View.INVISIBLE);
		//start button enter animation
		final Animation fadein = new AlphaAnimation(0.0f, 1.0f);
		fadein.setInterpolator(new DecelerateInterpolator());
		fadein.setDuration(700);
		mBtnStart.setAnimation(fadein);
		//stop the duration blinker
		pauseBlink(false);

		// The next start then needs a fresh position, or it gets the weak-signal dialog.
		mLastLocation = null;
	}

	private void addLocationToRoute(Location loc) {
		if (route != null && loc != null) {
			// The point list is read, extended and then set back on the polyline as a whole.
			List<LatLng> routePoints = route.getPoints();
			LatLng latLng = new LatLng(loc.getLatitude(), loc.getLongitude());
			routePoints.add(latLng);
			// The first point of a run also places the start marker. It publishes the start to
			// GeoFire under the user's uid and writes hasLatLng, lastStartLat and lastStartLng to
			// the user's stats.
			if (routePoints.size() == 1) {
				//first point, add marker
				MapUtil.addMarker(mGoogleMap, Util.createRunLocation(loc), true);

				Util.getGeoFireStart().setLocation(Util.getAppUser().getUid(), new GeoLocation(loc.getLatitude(), loc.getLongitude()));

				//lastLocation set
				Map<String, Object> lastLocMap = new HashMap<String, Object>();
				lastLocMap.put("hasLatLng", Boolean.TRUE);
				lastLocMap.put("lastStartLat", loc.getLatitude());
				lastLocMap.put("lastStartLng", loc.getLongitude());
				Util.getFirebaseUserStatsRef(null).updateChildren(lastLocMap);
			}
			route.setPoints(routePoints);
		}
	}

	/**
	 * Moves the camera without animation to the last viewed location, or else to the last known
	 * one, at the stored zoom.
	 */
	private void configureMap() {
		if (mGoogleMap != null) {
			mGoogleMap.setMyLocationEnabled(true);
			final UiSettings settings = mGoogleMap.getUiSettings();
			settings.setCompassEnabled(true);
			settings.setMyLocationButtonEnabled(true);
			settings.setAllGesturesEnabled(true);
			settings.setZoomControlsEnabled(false);

			if (mUser.getLastViewLocation() != null) {
				updateMapLocation(mUser.getLastViewLocation(), false, mUser.getLastZoom());
			} else if(mUser.getLastLocation() != null) {
				updateMapLocation(mUser.getLastLocation(), false, mUser.getLastZoom());
			}

			mGoogleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					//location button is clicked, check if GPS is on
					checkGPS();
					// Returning false leaves the map's own behaviour of centring on the current
					// location in place.
					return false;
				}
			});
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart(){
		super.onStart();

		// Runs on every start, so the camera returns to the position that onStop saved.
		configureMap();

		//start google fit
		boolean enabledFit = SettingsHelper.isFitEnabled();
		if (enabledFit && mFitClient != null) {
			Util.d(TAG, "connect google fit");
			mFitClient.connect();
		}

		// Bind to the GPS location service
		Intent locationIntent = new Intent(getActivity(), GpsLocationService.class);
		// Binding completes asynchronously: mBound and mService are set only later, in
		// onServiceConnected.
		getActivity().bindService(locationIntent, mConnection, Context.BIND_AUTO_CREATE);

	}

	@Override
	public void onStop(){
		super.onStop();
		// Nothing is saved unless the service is bound, because the last location comes from
		// mService.
		if (mBound) {
			//persist state
			mUser.setLastLocation(mService.getLocation());
			if (mGoogleMap != null) {
				mUser.setLastZoom(mGoogleMap.getCameraPosition().zoom);
				Location viewLoc = new Location("");
				viewLoc.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
				viewLoc.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
				mUser.lastViewLocation = viewLoc;
			}

			Util.getDbHelper().updateUserCache(mUser);

			getActivity().unbindService(mConnection);
			mBound = false;
		}


	}

	private void updateMapLocation(Location loc, boolean animate, float zoom) {
		if (mGoogleMap != null && loc != null) {
			CameraUpdate newPos = CameraUpdateFactory
					.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()),
							zoom);
			if (animate) {
				mGoogleMap.animateCamera(newPos);
			} else {
				mGoogleMap.moveCamera(newPos);
			}
		}

	}


	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
									   IBinder service) {
			// Bound to GpsLocationService, cast the IBinder and get the service instance
			GpsLocationService.LocationServiceBinder binder = (GpsLocationService.LocationServiceBinder) service;
			mService = binder.getService();
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only the flag is cleared; mService still holds the old instance.
			mBound = false;
		}
	};

	private void clearMapRoute() {
		if (mGoogleMap != null) {
			mGoogleMap.clear();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Only a MainActivity can host this fragment, or the cast throws. onLocationChanged is
		// empty, and positions reach this fragment through onEventMainThread.
		mActivity = (MainActivity) activity;
		mActivity.registerLocationListener(this);
		mFitClient = mActivity.getGoogleFitClient();
	}


	/**
	 * Asks whether a run too short to save goes on or is discarded; discarding resets the target
	 * fragment, which the fragment manager keeps when the dialog is recreated.
	 */
	public static class DiscardDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getResources().getString(R.string.error_duration_too_short))
					.setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// keep running
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.button_discard, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							//stop the run and discard
							dialog.dismiss();
							((StartRunFragment) getTargetFragment()).restoreToStartMode();
						}
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the timer so it cannot touch the destroyed views. onCreateView restarts it when
		// the restored run is not paused.
		timerHandler.removeCallbacks(runTimer);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the register call in onAttach.
		mActivity.unregisterLocationListener(this);
		mActivity = null;
	}

	@Override
	public void onLocationChanged(Location loc)
	{
	}
	/**
	 * Delivered on the main thread, so views can be updated here. The camera follows at its
	 * current zoom, and points are added while the run lasts, paused or not.
	 */
	public void onEventMainThread(LocationEvent event) {
		Location loc = event.getLocation();
		mLastLocation = loc;
		populateInfoPanel(loc);
		updateMapLocation(loc, true, mGoogleMap != null ? mGoogleMap.getCameraPosition().zoom : 0);

		if (mWorkout != null && mWorkout.endTime < 0) {
			addLocationToRoute(loc);
		}
	}

	/**
	 * Below 50 m reads good, below 100 m fair, and otherwise bad, so 30, 75 and 100 give those
	 * three. A missing fix or accuracy shows "--".
	 */
	private void populateInfoPanel(Location loc) {
		String gps = "--";
		Resources res = MyApplication.getInstance().getResources();
		if (loc != null && loc.hasAccuracy()) {
			if (loc.getAccuracy() < 50.0f) {
				gps = res.getString(R.string.gps_status_good);
			} else if (loc.getAccuracy() < 100.0f) {
				gps = res.getString(R.string.gps_status_fair);
			} else {
				gps = res.getString(R.string.gps_status_bad);
			}
		}
		mGPS.setText(gps);

		if (mWorkout != null) {
			mDistance.setText(String.format("%.2f ", mWorkout.distance / 1000) + res.getString(R.string.distance_unit));
		}
	}

	private void setTimerDisplay() {
		if (mWorkout != null) {
			long current = System.currentTimeMillis();
			// An open pause is subtracted up to now, so a paused display stays frozen. For
			// example, 3725000 ms shows as "1:02:05", with hours unpadded.
			long duration = current - mWorkout.startTime - mWorkout.paused;
			if (mWorkout.lastPauseStart > 0) {
				duration -= current - mWorkout.lastPauseStart;
			}
			int seconds = (int) (duration / 1000) % 60 ;
			int minutes = (int) ((duration / (1000 * 60)) % 60);
			int hours   = (int) (duration / (1000 * 60 * 60));

			mDuration.setText(String.format("%d:%02d:%02d", hours, minutes, seconds));
		}
	}


}
