// Stand-in for Google Play services' maps PolylineOptions: width and colour; nothing is drawn here, so they have no effect.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
