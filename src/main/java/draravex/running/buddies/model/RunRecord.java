/*
 * Stored form of one workout session. It is built either from an in-memory Workout, copying its
 * fields and lists, or from a map read back under the short keys below, with uid and sessId passed
 * separately. getData turns it into the map to write, and runs, pauses and path each become a list
 * of sub-maps from TimePair.getData and RunLocation.getData. Only uid, sessId and path stay
 * visible to Jackson; the other fields are @JsonIgnore and travel only through the map.
 */
package draravex.running.buddies.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.firebase.client.ServerValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import draravex.running.buddies.TimePair;

public class RunRecord {
    private static final String FIELD_ACTIVITY = "ac";

    private static final String FIELD_DESC = "dc";
    private static final String FIELD_DISTANCE = "ds";
    private static final String FIELD_DURATION = "dr";
    private static final String FIELD_PAUSE = "p";
    private static final String FIELD_END = "eT";
    private static final String FIELD_STEPS = "step";
    private static final String FIELD_PATH = "path";
    private static final String FIELD_TIMESTAMP = "t";
    private static final String FIELD_RUNS = "run";
    private static final String FIELD_PAUSES = "pau";
    private static final String FIELD_START = "sT";

    public String uid;
    public String sessId;
    @JsonIgnore public String desc;
    @JsonIgnore public long startT;
    @JsonIgnore public long endT;
    @JsonIgnore public String activity;
    @JsonIgnore public double distance;
    @JsonIgnore public long duration;
    @JsonIgnore public long paused;
    @JsonIgnore public long steps;
    @JsonIgnore public long timestamp;

    @JsonIgnore public List<TimePair> runs;
    @JsonIgnore public List<TimePair> pauses;

    public List<RunLocation> path;


    public RunRecord() { }

    /**
     * Each list is copied into a new ArrayList and a null list becomes an empty one, so getData
     * can iterate all three. The TimePair and RunLocation elements are still the same objects the
     * Workout holds. The timestamp field stays 0, because Workout has none.
     */
    public RunRecord(Workout w) {
        this.uid = w.uid;
        this.desc = w.displayName;
        this.activity = w.activity;
        this.sessId = w.sessionId;
        this.startT = w.startTime;
        this.endT = w.endTime;
        if (w.path != null) {
            this.path = new ArrayList<>(w.path);
        } else {
            this.path = new ArrayList<>();
        }
        this.steps = w.steps;
        this.duration = w.duration;
        this.paused = w.paused;
        this.distance = w.distance;
        if (w.runs != null) {
            this.runs = new ArrayList<>(w.runs);
        } else {
            this.runs = new ArrayList<>();
        }
        if (w.pauses != null) {
            this.pauses = new ArrayList<>(w.pauses);
        } else {
            this.pauses = new ArrayList<>();
        }
    }
    /**
     * Keys absent from the map leave fields at their defaults, and runs, pauses and path then stay
     * null. getData iterates all three lists, so it throws NullPointerException unless each of
     * their keys was present.
     */
    public RunRecord(String uid, String sessId, Map<String, Object> map) {
        this.uid = uid;
        this.sessId = sessId;
        if (map.containsKey(FIELD_DESC)) {
            this.desc = (String) map.get(FIELD_DESC);
        }
        if (map.containsKey(FIELD_ACTIVITY)) {
            this.activity = (String) map.get(FIELD_ACTIVITY);
        }
        if (map.containsKey(FIELD_DISTANCE)) {
            // Distance goes through Number because a whole-number distance can come back as a
            // Long. The remaining numeric fields must already be Long, or the cast throws.
            this.distance = ((Number) map.get(FIELD_DISTANCE)).doubleValue();
        }
        if (map.containsKey(FIELD_DURATION)) {
            this.duration = (Long) map.get(FIELD_DURATION);
        }
        if (map.containsKey(FIELD_PAUSE)) {
            this.paused = (Long) map.get(FIELD_PAUSE);
        }
        if (map.containsKey(FIELD_START)) {
            this.startT = (Long) map.get(FIELD_START);
        }
        if (map.containsKey(FIELD_END)) {
            this.endT = (Long) map.get(FIELD_END);
        }
        if (map.containsKey(FIELD_STEPS)) {
            this.steps = (Long) map.get(FIELD_STEPS);
        }
        if (map.containsKey(FIELD_TIMESTAMP)) {
            this.timestamp = (Long) map.get(FIELD_TIMESTAMP);
        }
        if (map.containsKey(FIELD_RUNS)) {
            this.runs = new ArrayList<>();
            // The cast is unchecked, so an element that is not a map fails only when the loop
            // reaches it.
            List<Map<String,Object>> list = (List<Map<String,Object>>)map.get(FIELD_RUNS);
            for (Map<String,Object> map2 : list) {
                this.runs.add(new TimePair(map2));
            }
        }
        if (map.containsKey(FIELD_PAUSES)) {
            this.pauses = new ArrayList<>();
            List<Map<String,Object>> list = (List<Map<String,Object>>)map.get(FIELD_PAUSES);
            for (Map<String,Object> map2 : list) {
                this.pauses.add(new TimePair(map2));
            }
        }
        if (map.containsKey(FIELD_PATH)) {
            // path points are not read back; only an empty list is set
            this.path = new ArrayList<>();
        }
    }

    @JsonIgnore
    public Map<String, Object> getData() {
        Map<String,Object> data = new HashMap<>();
        data.put(FIELD_DESC, desc);
        data.put(FIELD_ACTIVITY, activity);
        data.put(FIELD_DISTANCE, distance);
        data.put(FIELD_DURATION, duration);
        data.put(FIELD_PAUSE, paused);
        data.put(FIELD_START, startT);
        data.put(FIELD_END, endT);
        data.put(FIELD_STEPS, steps);
        // The timestamp field itself is not written. Firebase's ServerValue.TIMESTAMP placeholder
        // is stored instead, and the server replaces it with its own time on write; the map
        // constructor later reads that value into timestamp.
        data.put(FIELD_TIMESTAMP, ServerValue.TIMESTAMP);

        List<Object> list;
        list = new ArrayList<>();
        for (TimePair t : runs) {
            list.add(t.getData());
        }
        data.put(FIELD_RUNS, list);
        list = new ArrayList<>();
        for (TimePair t : pauses) {
            list.add(t.getData());
        }
        data.put(FIELD_PAUSES, list);
        list = new ArrayList<>();
        // Each point becomes an l/g/t map, so accuracy is not stored.
        for (RunLocation loc : path) {
            list.add(loc.getData());
        }
        data.put(FIELD_PATH, list);

        return data;
    }

}
