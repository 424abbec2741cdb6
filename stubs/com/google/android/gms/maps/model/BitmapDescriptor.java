// Stand-in for Google Play services' maps BitmapDescriptor: a marker icon, a drawable resource or a tinted default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int mResourceId;
    private final float mHue;

    BitmapDescriptor(int resourceId, float hue) {
        mResourceId = resourceId;
        mHue = hue;
    }

    /** The drawable resource, or 0 for a default pin. */
    public int getResourceId() {
        return mResourceId;
    }

    public float getHue() {
        return mHue;
    }
}
