/*
 * One location point of a run, holding latitude, longitude, time and accuracy. The map constructor
 * and getData convert to and from a map with the one-letter keys l, g and t, which is the stored
 * form of a point. Accuracy is held only in memory: neither map form writes or reads it.
 */
package draravex.running.buddies.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public class RunLocation {
    private static final String FIELD_LAT = "l";
    private static final String FIELD_LNG = "g";
    private static final String FIELD_TIME = "t";

    private double latitude;
    private double longitude;
    private long time;
    private float accuracy;

    public RunLocation() { }

    /**
     * A missing key leaves its field at 0. Lat/lng may be any number (a whole one reads back as
     * a Long); time must be a Long, or the cast throws.
     */
    public RunLocation(Map<String, Object> map) {
        if (map.containsKey(FIELD_LAT)) {
            this.latitude = ((Number) map.get(FIELD_LAT)).doubleValue();
        }
        if (map.containsKey(FIELD_LNG)) {
            this.longitude = ((Number) map.get(FIELD_LNG)).doubleValue();
        }
        if (map.containsKey(FIELD_TIME)) {
            this.time = (Long) map.get(FIELD_TIME);
        }
    }

    @JsonIgnore
    public Map<String, Object> getData() {
        Map<String,Object> data = new HashMap<>();
        data.put(FIELD_LAT, latitude);
        data.put(FIELD_LNG, longitude);
        data.put(FIELD_TIME, time);
        return data;
    }

    public double getLat() {
        return latitude;
    }

    public void setLat(double lat) {
        this.latitude = lat;
    }

    public double getLng() {
        return longitude;
    }

    public void setLng(double lng) {
        this.longitude = lng;
    }

    public float getAcc() {
        return accuracy;
    }

    public void setAcc(float accuracy) {
        this.accuracy = accuracy;
    }

    public long getT() {
        return time;
    }

    public void setT(long time) {
        this.time = time;
    }
}
