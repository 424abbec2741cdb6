// Stand-in for Google Play services' Fit DataSourcesRequest: which data types (and source types) to find sources for.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DataSourcesRequest {

    private final List<DataType> mDataTypes;
    private final List<Integer> mDataSourceTypes;

    private DataSourcesRequest(Builder builder) {
        mDataTypes = builder.mDataTypes;
        mDataSourceTypes = builder.mDataSourceTypes;
    }

    public List<DataType> getDataTypes() {
        return mDataTypes;
    }

    /** Empty when sources of every type are wanted. */
    public List<Integer> getDataSourceTypes() {
        return mDataSourceTypes;
    }

    public static final class Builder {
        private List<DataType> mDataTypes = new ArrayList<>();
        private final List<Integer> mDataSourceTypes = new ArrayList<>();

        public Builder setDataTypes(DataType... dataTypes) {
            mDataTypes = new ArrayList<>(Arrays.asList(dataTypes));
            return this;
        }

        public Builder setDataSourceTypes(int... dataSourceTypes) {
            mDataSourceTypes.clear();
            for (int type : dataSourceTypes) {
                mDataSourceTypes.add(type);
            }
            return this;
        }

        public DataSourcesRequest build() {
            if (mDataTypes.isEmpty()) {
                throw new IllegalStateException("no data type is set");
            }
            return new DataSourcesRequest(this);
        }
    }
}
