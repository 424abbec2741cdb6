/*
 * Static helpers wrap the Google Fit APIs of Play services for the rest of the app. Two builders
 * create a client: either a plain GoogleApiClient or a LoginClient. Both get the same recording,
 * history, sessions and sensors APIs, the same write scopes plus Plus login, and the saved Fit
 * account when there is one. Every other helper takes such a client; subscribe and unsubscribe
 * drive background recording, the sensor helpers find sources and attach or detach a live
 * listener, and the session helpers write a finished workout to history or read one back. Each
 * request is asynchronous, and its result arrives in a callback that logs it or posts an event on
 * the default EventBus.
 */
package draravex.running.buddies;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessActivities;
import com.google.android.gms.fitness.FitnessStatusCodes;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.fitness.request.SessionReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.fitness.result.DataSourcesResult;
import com.google.android.gms.fitness.result.SessionReadResult;
import com.google.android.gms.plus.Plus;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import draravex.running.buddies.event.FindFitDataSourceEvent;
import draravex.running.buddies.event.InsertSessionStatusEvent;
import draravex.running.buddies.model.RunLocation;
import draravex.running.buddies.model.Workout;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

/**
 * Holds only static methods and two constants and keeps no state between calls, so each helper
 * must be handed the client it works on.
 */
public class FitApiUtil {
    private static final String TAG = FitApiUtil.class.getName();
    /**
     * Pattern used only by the two dump helpers: year first, 24-hour clock to the second, in the
     * device's default time zone.
     */
    private static final String DATE_FORMAT = "yyyy.MM.dd HH:mm:ss";

    /**
     * Initialize a Google Fit Api Client
     */
    public static GoogleApiClient buildFitClient(Activity activity, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                 GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // The four Fit APIs cover what the helpers below call; the three scopes ask for write
        // access to activity, body and location data.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SESSIONS_API)
                .addApi(Fitness.SENSORS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener);

        // Plus is added so that, once connected, the account name can be read back through
        // Plus.AccountApi, as the reminder fragment does after connecting.
        builder.addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN);
        // A stored account pins the client to that Google account; TextUtils.isEmpty treats both
        // null and "" as no account, and then the builder is left without one.
        String account_name = Util.getAppUser().getGoogleFitAccount();
        Util.d(TAG, "Google Fit account name preference: " + account_name);
        if (!TextUtils.isEmpty(account_name)) {
            builder.setAccountName(account_name);
        }

        return builder.build();
    }

    /**
     * Initialize a Google Fit Api Client with a Login Client
     */
    public static LoginClient buildFitClient(Activity activity, int requestCode, LoginClient.OnFlowCompletedCallback onFlowCompletedCallback) {
        // Mirrors the GoogleApiClient builder with the same APIs and scopes. It also turns the
        // token and dialog flags off and hands over the request code and callback that LoginClient
        // uses for its flow.
        LoginClient.Builder builder = new LoginClient.Builder(activity)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.SESSIONS_API)
                .addApi(Fitness.SENSORS_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.write"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.write"))
                .setNeedOAuthToken(false)
                .setShowDialog(false)
                .setRequestCode(requestCode)
                .setCallback(onFlowCompletedCallback);

        builder.addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN);

        // Same account lookup as the first builder, so both kinds of client aim at the same stored
        // account.
        String account_name = Util.getAppUser().getGoogleFitAccount();
        Util.d(TAG, "Google Fit account name preference: " + account_name);
        if (!TextUtils.isEmpty(account_name)) {
            builder.setAccountName(account_name);
        }

        return builder.build();
    }

    /**
     * Record location, step and distance data by requesting background subscriptions.
     */
    public static void subscribeData(GoogleApiClient mClient) {
        // Default set of location samples, step deltas and distance deltas;
        // unsubscribeData(GoogleApiClient) uses these same three types, so the two calls undo each
        // other.
        DataType[] dataTypesArray = {
                DataType.TYPE_LOCATION_SAMPLE,
                DataType.TYPE_STEP_COUNT_DELTA,
                DataType.TYPE_DISTANCE_DELTA
        };
        subscribeData(mClient, dataTypesArray);
    }

    /**
     * Sends nothing unless the client is non-null and connected; otherwise it only logs an error,
     * and the caller is not told. An empty array sends nothing either.
     */
    public static void subscribeData(GoogleApiClient mClient, final DataType[] dataTypesArray) {
        // To create a subscription, invoke the Recording API. As soon as the subscription is
        // active, fitness data will start recording.
        if (mClient != null && mClient.isConnected()) {
            // One subscribe call per type, each with its own callback, so some types can succeed
            // while others fail; dt is final so the callback can name the type it belongs to.
            for (final DataType dt : dataTypesArray) {
                Fitness.RecordingApi.subscribe(mClient, dt)
                        .setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                if (status.isSuccess()) {
                                    // An existing subscription still counts as success; the status
                                    // code only picks which message is logged.
                                    if (status.getStatusCode()
                                            == FitnessStatusCodes.SUCCESS_ALREADY_SUBSCRIBED) {
                                        Log.i(TAG, "Existing subscription for activity detected.");
                                    } else {
                                        Log.i(TAG, "Successfully subscribed data type " + dt);
                                    }
                                } else {
                                    Log.e(TAG, "Failed to subscribe data type " + dt);
                                }
                            }
                        });
            }
        } else {
            Log.e(TAG, "Client not connected. Failed to subscribe data types");
        }
    }

    public static void unsubscribeData(GoogleApiClient mClient) {
        // Same three types as the default subscription list.
        DataType[] datatypeArray = {
                DataType.TYPE_LOCATION_SAMPLE,
                DataType.TYPE_STEP_COUNT_DELTA,
                DataType.TYPE_DISTANCE_DELTA
        };
        unsubscribeData(mClient, datatypeArray);
    }

    /**
     * Same connection guard as subscribeData: with a null or disconnected client nothing is sent
     * and only an error is logged.
     */
    public static void unsubscribeData(GoogleApiClient mClient, final DataType[] dataTypesArray) {
        if (mClient != null && mClient.isConnected()) {
            for (final DataType dt : dataTypesArray) {
                // One unsubscribe per type, each reporting on its own; a failure for one type does
                // not stop the rest.
                Fitness.RecordingApi.unsubscribe(mClient, dt).setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            Log.i(TAG, "Successfully unsubscribed data type " + dt);
                        } else {
                            Log.e(TAG, "Failed to unsubscribe data type " + dt);
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "Client not connected. Failed to unsubscribe data types");
        }
    }

    /**
     * The client must already be connected, since no check is made here. The found sources are not
     * returned; they arrive later as a FindFitDataSourceEvent, so the caller must be registered on
     * the default EventBus to receive them.
     */
    public static void findFitSensorDataSources(GoogleApiClient mClient, DataType dataType) {
        Fitness.SensorsApi.findDataSources(mClient, new DataSourcesRequest.Builder()
                .setDataTypes(dataType)
                .build())
                .setResultCallback(new ResultCallback<DataSourcesResult>() {
                    @Override
                    public void onResult(DataSourcesResult dataSourcesResult) {
                        // Posted whatever the status, so subscribers have to check the result's
                        // status themselves before using its sources.
                        EventBus.getDefault().post(new FindFitDataSourceEvent(dataSourcesResult));
                    }
                });
    }

    /**
     * Asks for points of dataType from the given source at a 10 second sampling rate, delivered to
     * onDataPointListener; that same listener instance is the key unregisterFitSensorListener
     * needs to stop delivery.
     */
    public static void registerFitSensorListener(GoogleApiClient mClient, DataSource dataSource, DataType dataType, OnDataPointListener onDataPointListener) {
        Fitness.SensorsApi.add(
                mClient,
                new SensorRequest.Builder()
                        .setDataSource(dataSource)
                        .setDataType(dataType)
                        .setSamplingRate(10, TimeUnit.SECONDS)
                        .build(),
                onDataPointListener)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        // Registration success or failure is only logged; the caller gets no
                        // signal and may wait for points that never come.
                        if (status.isSuccess()) {
                            Log.i(TAG, "Listener registered!");
                        } else {
                            Log.i(TAG, "Listener not registered.");
                        }
                    }
                });
    }

    /**
     * Removal is keyed by the listener instance given at registration; with a null or disconnected
     * client the call is skipped without any log.
     */
    public static void unregisterFitSensorListener(GoogleApiClient mClient, final OnDataPointListener onDataPointListener) {
        if (mClient != null && mClient.isConnected()) {
            Fitness.SensorsApi.remove(
                    mClient, onDataPointListener)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            if (status.isSuccess()) {
                                Log.i(TAG, "Listener was removed!");
                            } else {
                                Log.i(TAG, "Listener was not removed.");
                            }
                        }
                    });
        }
    }

    /**
     * save a Fit session to Fit history
     * @param workout
     */
    public static void saveFitSession(GoogleApiClient fitClient, final Workout workout) {
        /**
         * Create a {@link Session} object and then call the API to insert it into history,
         * together with the distance, location and activity segment data of the workout.
         */

        // Create the session
        Session session = new Session.Builder()
                .setName("Running")
                .setIdentifier(workout.sessionId)
                .setActivity(FitnessActivities.RUNNING)
                .setStartTime(workout.startTime, MILLISECONDS)
                .setEndTime(workout.endTime, MILLISECONDS)
                .build();

        // Each data source is tied to this app's package and named from the session name plus a
        // suffix, so distance, locations and segments stay apart in Fit history.
        DataSource distDataSource = new DataSource.Builder()
                .setAppPackageName(MyApplication.getInstance().getPackageName())
                .setDataType(DataType.AGGREGATE_DISTANCE_DELTA)
                .setName(session.getName() + "-distance")
                .setType(DataSource.TYPE_RAW)
                .build();

        // Create the aggregate distance data point
        DataPoint distDp = DataPoint.create(distDataSource).setTimeInterval(workout.startTime, workout.endTime, MILLISECONDS);
        // The whole workout's distance goes into one aggregate point spanning session start to
        // end, with workout.distance narrowed to float.
        distDp.getValue(Field.FIELD_DISTANCE).setFloat((float) workout.distance);

        DataSource locationDataSource = new DataSource.Builder()
                .setAppPackageName(MyApplication.getInstance().getPackageName())
                .setDataType(DataType.TYPE_LOCATION_SAMPLE)
                .setName(session.getName() + "-locations")
                .setType(DataSource.TYPE_RAW)
                .build();

        // Points are made through the set's createDataPoint so they share its source; an empty
        // path leaves this set empty.
        DataSet locationDataSet = DataSet.create(locationDataSource);
        // One location point per RunLocation at its own timestamp. Latitude and longitude are cast
        // to float; between 32 and 64 degrees a float steps by 2^-18, about 3.8e-6 degrees, or
        // roughly 0.4 m of latitude.
        for (RunLocation loc: workout.path){
            // Create a data point
            DataPoint locDp = locationDataSet.createDataPoint()
                    .setTimestamp(loc.getT(), MILLISECONDS);
            locDp.getValue(Field.FIELD_LATITUDE).setFloat((float)loc.getLat());
            locDp.getValue(Field.FIELD_LONGITUDE).setFloat((float)loc.getLng());
            locDp.getValue(Field.FIELD_ACCURACY).setFloat(loc.getAcc());
            locationDataSet.add(locDp);
        }

        DataSource activitySegmentDataSource = new DataSource.Builder()
                .setAppPackageName(MyApplication.getInstance().getPackageName())
                .setDataType(DataType.TYPE_ACTIVITY_SEGMENT)
                .setName(session.getName() + "-activity segments")
                .setType(DataSource.TYPE_RAW)
                .build();
        // Runs and pauses share one activity-segment set, runs first and then pauses, so in Fit
        // the workout timeline is told apart by activity rather than by order.
        DataSet activitySegments = DataSet.create(activitySegmentDataSource);
        for (TimePair run: workout.runs) {
            DataPoint runDp = activitySegments.createDataPoint().setTimeInterval(
                    run.getStart(), run.getEnd(), TimeUnit.MILLISECONDS);
            // Each run interval is tagged RUNNING; the pause loop below tags its intervals STILL.
            runDp.getValue(Field.FIELD_ACTIVITY).setActivity(FitnessActivities.RUNNING);
            activitySegments.add(runDp);
        }
        for (TimePair pause: workout.pauses) {
            DataPoint pauseDp = activitySegments.createDataPoint().setTimeInterval(
                    pause.getStart(), pause.getEnd(), TimeUnit.MILLISECONDS);
            pauseDp.getValue(Field.FIELD_ACTIVITY).setActivity(FitnessActivities.STILL);
            activitySegments.add(pauseDp);
        }


        // Session, aggregate distance, locations and segments travel in a single insert request,
        // so a single status reports on all of them.
        SessionInsertRequest insertRequest = new SessionInsertRequest.Builder()
                .setSession(session)
                .addAggregateDataPoint(distDp)
                .addDataSet(locationDataSet)
                .addDataSet(activitySegments)
                .build();
        PendingResult<Status> pendingResult =
                Fitness.SessionsApi.insertSession(fitClient, insertRequest);

        // The outcome reaches the app only as InsertSessionStatusEvent(true) or (false) on the
        // default EventBus, after the status has been logged.
        pendingResult.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                Util.d(TAG, "insert session status = " + status);
                if (status.isSuccess()) {
                    EventBus.getDefault().post(new InsertSessionStatusEvent(true));
                } else {
                    EventBus.getDefault().post(new InsertSessionStatusEvent(false));
                }

            }
        });

    }

    /**
     * Results are only written to the log through the dump helpers; nothing is returned or posted,
     * and the client is not checked for a connection.
     */
    public static void readFitSession(GoogleApiClient fitClient, long startTime, long endTime, String sessionId) {
        Log.d(TAG, "get fit session: " + sessionId);
        // A null sessionId skips the read; only the debug line above is written.
        if (sessionId != null) {

            // Build a session read request
            final SessionReadRequest readRequest = new SessionReadRequest.Builder()
                    .setTimeInterval(startTime, endTime, MILLISECONDS)
                    .read(DataType.AGGREGATE_DISTANCE_DELTA)
                    .read(DataType.TYPE_LOCATION_SAMPLE)
                    .read(DataType.TYPE_ACTIVITY_SEGMENT)
                    .setSessionId(sessionId)
                    .build();


            // The read is narrowed by both the time window and the session id, and it asks for the
            // same three types that saveFitSession writes.
            Fitness.SessionsApi.readSession(fitClient, readRequest)
                    .setResultCallback(new ResultCallback<SessionReadResult>() {
                        @Override
                        public void onResult(SessionReadResult sessionReadResult) {
                            if (sessionReadResult != null) {
                                Util.d(TAG, "sessionReadResult.getStatus() = " + sessionReadResult.getStatus());
                                // Get a list of the sessions that match the criteria to check the result.
                                List<Session> sessions = sessionReadResult.getSessions();
                                // Each matching session is logged first, followed by every data
                                // set that belongs to it.
                                for (Session session : sessions) {
                                    dumpSession(session);

                                    // Process the data sets for this session
                                    List<DataSet> dataSets = sessionReadResult.getDataSet(session);
                                    for (DataSet dataSet : dataSets) {
                                        dumpDataSet(dataSet);
                                    }
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Logs each point's type, start, end and every field value; an empty set logs only the header
     * line.
     */
    private static void dumpDataSet(DataSet dataSet) {
        Log.i(TAG, "Data returned for Data type: " + dataSet.getDataType().getName());
        for (DataPoint dp : dataSet.getDataPoints()) {
            // A local formatter, since SimpleDateFormat keeps internal state and is not
            // thread-safe to share.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
            Log.i(TAG, "Data point:");
            Log.i(TAG, "\tType: " + dp.getDataType().getName());
            Log.i(TAG, "\tStart: " + dateFormat.format(dp.getStartTime(MILLISECONDS)));
            Log.i(TAG, "\tEnd: " + dateFormat.format(dp.getEndTime(MILLISECONDS)));
            // Fields come from the point's own data type, so the same loop prints latitude,
            // longitude and accuracy for locations, or the activity for segments.
            for(com.google.android.gms.fitness.data.Field field : dp.getDataType().getFields()) {
                Log.i(TAG, "\tField: " + field.getName() +
                        " Value: " + dp.getValue(field));
            }
        }
    }

    /**
     * Writes one log entry with name, description, start and end, using the same date pattern as
     * dumpDataSet.
     */
    private static void dumpSession(Session session) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
        Log.i(TAG, "Data returned for Session: " + session.getName()
                + "\n\tDescription: " + session.getDescription()
                + "\n\tStart: " + dateFormat.format(session.getStartTime(MILLISECONDS))
                + "\n\tEnd: " + dateFormat.format(session.getEndTime(MILLISECONDS)));
    }

    /**
     * Steps and distance are requested as aggregates bucketed by session with a one-minute
     * minimum, and raw location samples are read alongside, all over the given window.
     */
    public static Workout getFitSession(GoogleApiClient fitClient, long startTime, long endTime) {
        // setup the request
        DataReadRequest readRequest = new DataReadRequest.Builder()
                // The data request can specify multiple data types to return, effectively
                // combining multiple data queries into one call.
                .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                .aggregate(DataType.TYPE_DISTANCE_DELTA, DataType.AGGREGATE_DISTANCE_DELTA)
                .read(DataType.TYPE_LOCATION_SAMPLE)
                .setTimeRange(startTime, endTime, MILLISECONDS)
                .bucketBySession(1, TimeUnit.MINUTES)
                .build();

        PendingResult<DataReadResult> pendingResult =
                Fitness.HistoryApi.readData(fitClient, readRequest);


        pendingResult.setResultCallback(new ResultCallback<DataReadResult>() {
            @Override
            public void onResult(DataReadResult dataReadResult) {
                if (dataReadResult.getStatus().isSuccess()) {
                    List<DataSet> dataSets = dataReadResult.getDataSets();
                    for (DataSet ds : dataSets) {
                        if (DataType.AGGREGATE_STEP_COUNT_DELTA.equals(ds.getDataType())) {
                            List<DataPoint> datapoints = ds.getDataPoints();
                            for (DataPoint pt : datapoints) {
                                for (com.google.android.gms.fitness.data.Field field : pt.getDataType().getFields()) {
                                }
                            }
                        } else if (DataType.AGGREGATE_DISTANCE_DELTA.equals(ds.getDataType())) {
                            List<DataPoint> datapoints = ds.getDataPoints();
                            for (DataPoint pt : datapoints) {
                                for (com.google.android.gms.fitness.data.Field field : pt.getDataType().getFields()) {
                                    Util.d(TAG, "distance delta pt field = " + field);
                                }
                            }
                        } else if (DataType.TYPE_LOCATION_SAMPLE.equals(ds.getDataType())) {
                            List<DataPoint> datapoints = ds.getDataPoints();
                            for (DataPoint pt : datapoints) {
                                for (com.google.android.gms.fitness.data.Field field : pt.getDataType().getFields()) {
                                    Util.d(TAG, "location sample pt field = " + field);
                                }
                            }
                        }
                    }
                }
            }
        });

        return null;
    }

    /**
     * Intended to return the running session Ids from Google Fit; currently always returns null.
     */
    public static List<String> getFitSessionIds() {
        return null;
    }

}
