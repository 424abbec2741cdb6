// Stand-in for Google Play services' GoogleMap: keeps markers, lines, circles and the camera, and calls the app's listeners.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationButtonClickListener {
        /** Returns true when it has handled the click; false lets the map centre on the device. */
        boolean onMyLocationButtonClick();
    }

    /** Web-Mercator world width in pixels at zoom 0; it doubles with each zoom level. */
    private static final double TILE_PX = 256.0;
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;
    private static final double MAX_LAT = 85.05112878;

    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Circle> mCircles = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings(this);
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean mMyLocationEnabled;
    private OnMapClickListener mMapClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private View mSurface;
    private View mMyLocationButton;
    private float mTouchX = Float.NaN;
    private float mTouchY = Float.NaN;

    GoogleMap() {
    }

    /** Joins the map to its fragment's view: a tap on the surface is a map click at that point. */
    void attach(View surface, View myLocationButton) {
        mSurface = surface;
        mMyLocationButton = myLocationButton;
        surface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTouchX = event.getX();
                mTouchY = event.getY();
                return false;
            }
        });
        surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click without a touch (performClick) taps the centre of the view.
                float x = Float.isNaN(mTouchX) ? v.getWidth() / 2f : mTouchX;
                float y = Float.isNaN(mTouchY) ? v.getHeight() / 2f : mTouchY;
                mTouchX = mTouchY = Float.NaN;
                if (mMapClickListener != null) {
                    mMapClickListener.onMapClick(latLngAt(x, y));
                }
            }
        });
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyLocationButtonClickListener == null
                        || !mMyLocationButtonClickListener.onMyLocationButtonClick()) {
                    // Uses the newest last known fix of the enabled providers, where the real map
                    // centres on its own location layer's fix.
                    Location location = lastKnownLocation(v.getContext());
                    if (location != null) {
                        moveCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()), mCamera.zoom));
                    }
                }
            }
        });
        updateMyLocationButton();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        // The options are ignored, so the line starts with no points until setPoints is called;
        // the real map takes them from the options.
        Polyline polyline = new Polyline();
        mPolylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    /** Removes every marker, line and circle. */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
        mCircles.clear();
    }

    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(mMarkers));
    }

    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(mPolylines));
    }

    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(mCircles));
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            mCamera = fit(update.mBounds, update.mPadding);
        } else {
            mCamera = new CameraPosition(update.mTarget, clampZoom(update.mZoom));
        }
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /** Nothing is drawn, so the camera gets where an animation would end at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No location permission is checked here, whereas the real setMyLocationEnabled throws
        // SecurityException without one.
        mMyLocationEnabled = enabled;
        updateMyLocationButton();
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    void updateMyLocationButton() {
        if (mMyLocationButton != null) {
            boolean shown = mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled();
            mMyLocationButton.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    /** The point under pixel (x, y) of the map view, the camera target being the view's centre. */
    private LatLng latLngAt(float x, float y) {
        double scale = TILE_PX * Math.pow(2, mCamera.zoom);
        double wx = mercatorX(mCamera.target.longitude) + (x - mSurface.getWidth() / 2.0) / scale;
        double wy = mercatorY(mCamera.target.latitude) + (y - mSurface.getHeight() / 2.0) / scale;
        wy = Math.max(0.0, Math.min(1.0, wy));
        return new LatLng(latitudeOf(wy), wx * 360.0 - 180.0);
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    private CameraPosition fit(LatLngBounds bounds, int padding) {
        double west = mercatorX(bounds.southwest.longitude);
        double dx = mercatorX(bounds.northeast.longitude) - west;
        if (dx < 0) {
            dx += 1.0;
        }
        double north = mercatorY(bounds.northeast.latitude);
        double dy = mercatorY(bounds.southwest.latitude) - north;
        // Before the view exists or is laid out, width and height count as 0 and the space as 1
        // px, so the zoom falls to MIN_ZOOM; the real map throws IllegalStateException for bounds
        // before layout.
        int width = mSurface == null ? 0 : mSurface.getWidth();
        int height = mSurface == null ? 0 : mSurface.getHeight();
        double availWidth = Math.max(width - 2 * padding, 1);
        double availHeight = Math.max(height - 2 * padding, 1);
        double zoom = MAX_ZOOM;
        if (dx > 0) {
            zoom = Math.min(zoom, log2(availWidth / (TILE_PX * dx)));
        }
        if (dy > 0) {
            zoom = Math.min(zoom, log2(availHeight / (TILE_PX * dy)));
        }
        LatLng center = new LatLng(latitudeOf(north + dy / 2), (west + dx / 2) * 360.0 - 180.0);
        return new CameraPosition(center, clampZoom((float) zoom));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /** Longitude as a fraction (0..1) of the world's width. */
    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction (0..1) of the world's height, north at 0. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    /** The newest fix any location provider holds, or null. */
    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    // no permission for this provider
                }
            }
        }
        return best;
    }
}
