// Stand-in for Google Play services' Fit SensorsApi: the device's sensors (Android's SensorManager) as live Fit data sources.
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataSourcesRequest;
import com.google.android.gms.fitness.request.OnDataPointListener;
import com.google.android.gms.fitness.request.SensorRequest;
import com.google.android.gms.fitness.result.DataSourcesResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class SensorsApi {

    SensorsApi() {
    }

    /** Step deltas come from the step counter; no other data type has a device sensor here. */
    private static int sensorType(DataType dataType) {
        // Only step deltas map to a sensor, and only raw sources on this device are offered; the
        // public API also offers derived sources and other types, such as location and heart rate.
        return DataType.TYPE_STEP_COUNT_DELTA.equals(dataType) ? Sensor.TYPE_STEP_COUNTER : -1;
    }

    private static SensorManager sensorManager(GoogleApiClient client) {
        return (SensorManager) client.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    private static DataSource source(DataType dataType, Sensor sensor) {
        return new DataSource.Builder()
                .setDataType(dataType)
                .setName(sensor.getName())
                .setType(DataSource.TYPE_RAW)
                .build();
    }

    /** One raw source per device sensor that gives a requested data type. */
    public PendingResult<DataSourcesResult> findDataSources(GoogleApiClient client, DataSourcesRequest request) {
        List<DataSource> sources = new ArrayList<>();
        if (FitStore.account(client) == null) {
            return new PendingResult<>(new DataSourcesResult(FitStore.NOT_CONNECTED, sources));
        }
        List<Integer> sourceTypes = request.getDataSourceTypes();
        if (sourceTypes.isEmpty() || sourceTypes.contains(DataSource.TYPE_RAW)) {
            SensorManager manager = sensorManager(client);
            for (DataType dataType : request.getDataTypes()) {
                int type = sensorType(dataType);
                if (type >= 0 && manager != null) {
                    for (Sensor sensor : manager.getSensorList(type)) {
                        sources.add(source(dataType, sensor));
                    }
                }
            }
        }
        return new PendingResult<>(new DataSourcesResult(Status.SUCCESS, sources));
    }

    /** Listens to the request's sensor; the listener gets each change of its step count as a DataPoint. */
    public PendingResult<Status> add(GoogleApiClient client, SensorRequest request, OnDataPointListener listener) {
        FitStore.Account account = FitStore.account(client);
        if (account == null) {
            return new PendingResult<>(FitStore.NOT_CONNECTED);
        }
        SensorManager manager = sensorManager(client);
        DataType dataType = request.getDataType();
        int type = sensorType(dataType);
        if (manager == null || type < 0) {
            return new PendingResult<>(FitStore.NO_SENSOR);
        }
        for (Sensor sensor : manager.getSensorList(type)) {
            DataSource source = source(dataType, sensor);
            if (request.getDataSource() != null && !request.getDataSource().equals(source)) {
                continue;
            }
            SensorEventListener sensorListener = new StepDeltaListener(source, listener);
            long period = request.getSamplingRate(TimeUnit.MICROSECONDS);
            if (!manager.registerListener(sensorListener, sensor, (int) Math.min(period, Integer.MAX_VALUE))) {
                break;
            }
            synchronized (FitStore.class) {
                List<SensorEventListener> registered = account.listeners.get(listener);
                if (registered == null) {
                    registered = new ArrayList<>();
                    account.listeners.put(listener, registered);
                }
                registered.add(sensorListener);
            }
            return new PendingResult<>(Status.SUCCESS);
        }
        return new PendingResult<>(FitStore.NO_SENSOR);
    }

    /** Stops every sensor the listener was added to. */
    public PendingResult<Status> remove(GoogleApiClient client, OnDataPointListener listener) {
        FitStore.Account account = FitStore.account(client);
        if (account == null) {
            return new PendingResult<>(FitStore.NOT_CONNECTED);
        }
        List<SensorEventListener> registered;
        synchronized (FitStore.class) {
            registered = account.listeners.remove(listener);
        }
        if (registered == null) {
            return new PendingResult<>(FitStore.NOT_REGISTERED);
        }
        SensorManager manager = sensorManager(client);
        for (SensorEventListener sensorListener : registered) {
            manager.unregisterListener(sensorListener);
        }
        return new PendingResult<>(Status.SUCCESS);
    }

    /**
     * The step counter reports the steps since boot; the first reading is the base, and each later
     * rise is delivered as a step delta over the time since the reading before.
     */
    private static final class StepDeltaListener implements SensorEventListener {
        private final DataSource mSource;
        private final OnDataPointListener mListener;
        private float mLastCount = -1;
        private long mLastTime;

        StepDeltaListener(DataSource source, OnDataPointListener listener) {
            mSource = source;
            mListener = listener;
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float count = event.values[0];
            long now = System.currentTimeMillis();
            if (mLastCount >= 0 && count > mLastCount) {
                DataPoint point = DataPoint.create(mSource).setTimeInterval(mLastTime, now, TimeUnit.MILLISECONDS);
                point.getValue(Field.FIELD_STEPS).setInt((int) (count - mLastCount));
                mListener.onDataPoint(point);
            }
            mLastCount = count;
            mLastTime = now;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
