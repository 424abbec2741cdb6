// Stand-in for Google Play services' maps Circle: a circle on the ground, kept on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {

    private LatLng mCenter;
    private final double mRadius;

    public Circle(CircleOptions options) {
        if (options.mCenter == null) {
            throw new IllegalArgumentException("circle centre is not set");
        }
        mCenter = options.mCenter;
        mRadius = options.mRadius;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
    }

    public double getRadius() {
        return mRadius;
    }
}
