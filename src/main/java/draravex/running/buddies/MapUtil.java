/*
 * Static helpers that draw run data on a GoogleMap, plus one that computes the largest zoom at
 * which given bounds fit a map of a given pixel size. The start and end markers, the plain red
 * marker, the radius circle and the route line are each returned to the caller. The marker and
 * circle helpers return null when a required argument is missing. addRoute has no such checks and
 * needs a non-null map and path.
 */
package draravex.running.buddies;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import draravex.running.buddies.model.RunLocation;

public class MapUtil {

    public static final int ROUTE_COLOR = Color.parseColor("#2e7d32");
    public static final float ROUTE_LINE_WIDTH = 8.0f;

    /**
     * Pixel size of the whole world at zoom 0; each zoom step doubles it, which is what zoom()
     * inverts.
     */
    private static final int WORLD_PX_HEIGHT = 256;
    private static final int WORLD_PX_WIDTH = 256;
    /**
     * Upper cap on the returned zoom.
     */
    private static final int ZOOM_MAX = 21;

    /**
     * The natural log of 2, used to turn Math.log into a base-2 logarithm.
     */
    private static final double LN2 = 0.6931471805599453;

    public static Marker addMarker(GoogleMap map, RunLocation loc, boolean isStart) {
        Marker marker = null;
        if (map != null && loc != null) {
            BitmapDescriptor icon;
            String title;
            // Anchors are fractions of the icon's width and height. The default sits near the
            // bottom centre; start moves y to 0.8, end moves x to 0.25.
            float anchorX = 0.5f, anchorY = 0.87f;
            if (isStart) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_start);
                title = MyApplication.getInstance().getResources().getString(R.string.map_marker_start);
                anchorY = 0.8f;
            } else {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_flag);
                title = MyApplication.getInstance().getResources().getString(R.string.map_marker_end);
                anchorX = 0.25f;
            }
            marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(loc.getLat(), loc.getLng()))
                    .title(title)
                    .icon(icon).anchor(anchorX, anchorY));
        }
        return marker;
    }

    public static Marker addMarker(GoogleMap map, LatLng location) {
        Marker marker = null;
        if (map != null && location != null) {
            float color = BitmapDescriptorFactory.HUE_RED;
            marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(location.latitude, location.longitude))
                    .icon(BitmapDescriptorFactory.defaultMarker(color)));
            marker.showInfoWindow();
        }
        return marker;
    }

    public static Circle addCircle(GoogleMap map, LatLng location, double radiusMeters) {
        Circle circle = null;
        // A radius of zero or less draws nothing and returns null.
        if (map != null && location != null && radiusMeters > 0.0) {
            circle = map.addCircle(new CircleOptions()
                    .center(location)
                    .radius(radiusMeters)
                    .strokeWidth(2.0f)
                    .strokeColor(Color.RED)
                    .fillColor(0x5581D4FA));
        }
        return circle;
    }

    public static Polyline addRoute(GoogleMap map, List<RunLocation> path) {
        PolylineOptions polylineOptions = new PolylineOptions()
                .width(ROUTE_LINE_WIDTH)
                .color(ROUTE_COLOR);
        // The line is added empty, then gets all points in one setPoints call; an empty path
        // leaves a line with no points.
        Polyline polyline = map.addPolyline(polylineOptions);
        List<LatLng> points = new ArrayList<>();
        for (RunLocation loc : path) {
            points.add(new LatLng(loc.getLat(), loc.getLng()));
        }
        polyline.setPoints(points);
        return polyline;
    }

    // bounds is a LatLngBounds instance; mapWidthPx/mapHeightPx are pixel sizes of the map.
    public static int getBoundsZoomLevel(LatLngBounds bounds, int mapWidthPx,
                                         int mapHeightPx) {
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;

        // Fraction of the full Mercator height that the bounds span. latRad returns half the
        // Mercator y, so dividing the difference by π equals dividing the full difference by 2π.
        double latFraction = (latRad(ne.latitude) - latRad(sw.latitude))
                / Math.PI;

        double lngDiff = ne.longitude - sw.longitude;
        // Bounds that cross the antimeridian have east less than west. For example, west 170 and
        // east -170 give -340, plus 360 is 20, so the fraction is 20/360, about 0.056.
        if (lngDiff < 0.0) {
            lngDiff += 360.0;
        }
        double lngFraction = lngDiff / 360.0;

        double latZoom = zoom(mapHeightPx, WORLD_PX_HEIGHT, latFraction);
        double lngZoom = zoom(mapWidthPx, WORLD_PX_WIDTH, lngFraction);

        // Worked example: with width 512 and fraction 0.056, 512/256/0.056 is about 36; log2 of
        // that is about 5.17, which floors to 5. A single-point bound gives fraction 0, so the
        // division yields infinity, the int cast gives Integer.MAX_VALUE, and the cap returns 21.
        return Math.min(Math.min((int) latZoom, (int) lngZoom), ZOOM_MAX);
    }

    private static double latRad(double latitude) {
        double sin = Math.sin(latitude * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        // At the poles sin is ±1 and the log becomes infinite. Clamping to ±π keeps the result
        // finite, so latitude 90 returns π/2.
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    private static double zoom(int mapPx, int worldPx, double fraction) {
        return Math.floor(Math.log((double) mapPx / worldPx / fraction) / LN2);
    }
}
