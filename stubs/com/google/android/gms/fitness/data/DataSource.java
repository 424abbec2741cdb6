// Stand-in for Google Play services' Fit DataSource: where data of one type comes from, an app or a device sensor.
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0;
    public static final int TYPE_DERIVED = 1;

    private final DataType mDataType;
    private final String mName;
    /**
     * This stub keeps the package name only for equals and toString and has no getter for it,
     * while Fit's DataSource returns it through getAppPackageName.
     */
    private final String mAppPackageName;
    private final int mType;

    private DataSource(Builder builder) {
        mDataType = builder.mDataType;
        mName = builder.mName;
        mAppPackageName = builder.mAppPackageName;
        mType = builder.mType;
    }

    public DataType getDataType() {
        return mDataType;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataSource)) {
            return false;
        }
        DataSource other = (DataSource) o;
        return mType == other.mType && mDataType.equals(other.mDataType) && equal(mName, other.mName)
                && equal(mAppPackageName, other.mAppPackageName);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return mDataType.hashCode() * 31 + (mName == null ? 0 : mName.hashCode());
    }

    @Override
    public String toString() {
        return "DataSource{" + (mType == TYPE_RAW ? "raw" : "derived") + ":" + mDataType.getName()
                + ":" + mAppPackageName + ":" + mName + "}";
    }

    public static final class Builder {
        private DataType mDataType;
        private String mName;
        private String mAppPackageName;
        private int mType = -1;

        public Builder setDataType(DataType dataType) {
            mDataType = dataType;
            return this;
        }

        public Builder setName(String name) {
            mName = name;
            return this;
        }

        public Builder setAppPackageName(String packageName) {
            mAppPackageName = packageName;
            return this;
        }

        public Builder setType(int type) {
            mType = type;
            return this;
        }

        public DataSource build() {
            if (mDataType == null || mType < 0) {
                throw new IllegalStateException("data type and source type must be set");
            }
            return new DataSource(this);
        }
    }
}
