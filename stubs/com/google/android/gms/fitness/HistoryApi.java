// Stand-in for Google Play services' Fit HistoryApi: reads the account's stored data, point by point or summed.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.data.Value;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class HistoryApi {

    private static final TimeUnit NS = TimeUnit.NANOSECONDS;

    HistoryApi() {
    }

    /**
     * Each read type gives one data set per source with its points inside the range. Each
     * aggregate gives one set of the output type: one point summing the input (and output) type's
     * points over the range, or with bucketBySession one point per session of at least that length.
     */
    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        List<DataSet> result = new ArrayList<>();
        FitStore.Account account = FitStore.account(client);
        if (account == null) {
            return new PendingResult<>(new DataReadResult(FitStore.NOT_CONNECTED, result));
        }
        long start = request.getStartTime(NS);
        long end = request.getEndTime(NS);
        List<DataSet> stored = new ArrayList<>();
        List<long[]> intervals = new ArrayList<>();
        long minSession = request.getBucketSessionMinDuration(NS);
        if (minSession < 0) {
            intervals.add(new long[]{start, end});
        }
        synchronized (FitStore.class) {
            // Only data stored with sessions is searched, so data from recording subscriptions is
            // never returned; Google Fit also returns data that it recorded or that was inserted
            // through HistoryApi.
            for (FitStore.StoredSession s : account.sessions.values()) {
                stored.addAll(s.dataSets);
                Session session = s.session;
                long sessionStart = session.getStartTime(NS);
                long sessionEnd = session.getEndTime(NS);
                if (minSession >= 0 && sessionEnd - sessionStart >= minSession
                        && sessionStart <= end && sessionEnd >= start) {
                    intervals.add(new long[]{sessionStart, sessionEnd});
                }
            }
        }

        Map<DataSource, DataSet> raw = new LinkedHashMap<>();
        for (DataSet set : stored) {
            if (!request.getDataTypes().contains(set.getDataType())) {
                continue;
            }
            for (DataPoint point : set.getDataPoints()) {
                if (within(point, start, end)) {
                    DataSet out = raw.get(set.getDataSource());
                    if (out == null) {
                        out = DataSet.create(set.getDataSource());
                        raw.put(set.getDataSource(), out);
                    }
                    out.add(point);
                }
            }
        }
        result.addAll(raw.values());

        // Each aggregate is added to the list of plain data sets as one more set; the public API
        // returns aggregated reads as Buckets instead.
        for (int i = 0; i < request.getAggregatedDataTypes().size(); i++) {
            result.add(aggregate(stored, request.getAggregatedDataTypes().get(i),
                    request.getAggregatedOutputTypes().get(i), intervals));
        }
        return new PendingResult<>(new DataReadResult(Status.SUCCESS, result));
    }

    private static DataSet aggregate(List<DataSet> stored, DataType input, DataType output, List<long[]> intervals) {
        DataSet result = DataSet.create(new DataSource.Builder()
                .setDataType(output)
                .setName("sum of " + input.getName())
                .setType(DataSource.TYPE_DERIVED)
                .build());
        for (long[] interval : intervals) {
            DataPoint sum = result.createDataPoint().setTimeInterval(interval[0], interval[1], NS);
            boolean any = false;
            for (DataSet set : stored) {
                if (!set.getDataType().equals(input) && !set.getDataType().equals(output)) {
                    continue;
                }
                for (DataPoint point : set.getDataPoints()) {
                    if (within(point, interval[0], interval[1])) {
                        any = true;
                        for (Field field : output.getFields()) {
                            if (point.getDataType().getFields().contains(field)) {
                                add(sum.getValue(field), point.getValue(field), field.getFormat());
                            }
                        }
                    }
                }
            }
            if (any) {
                result.add(sum);
            }
        }
        return result;
    }

    private static void add(Value total, Value value, int format) {
        if (!value.isSet()) {
            return;
        }
        if (format == Field.FORMAT_INT32) {
            total.setInt((total.isSet() ? total.asInt() : 0) + value.asInt());
        } else if (format == Field.FORMAT_FLOAT) {
            total.setFloat((total.isSet() ? total.asFloat() : 0f) + value.asFloat());
        }
    }

    private static boolean within(DataPoint point, long start, long end) {
        return point.getStartTime(NS) >= start && point.getEndTime(NS) <= end;
    }
}
