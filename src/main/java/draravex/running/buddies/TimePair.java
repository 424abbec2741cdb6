package draravex.running.buddies;

import java.util.HashMap;
import java.util.Map;

/**
 * A start and end time in milliseconds, such as one run or pause segment of a workout.
 */
public class TimePair {
    /**
     * The stored form; getData and the map constructor use the same keys.
     */
    private static final String FIELD_START = "s";
    private static final String FIELD_END = "e";

    private long start;
    private long end;

    public TimePair(long start, long end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Reads a map written by getData; the values must be Long.
     */
    public TimePair(Map<String, Object> map) {
        this.start = (Long) map.get(FIELD_START);
        this.end = (Long) map.get(FIELD_END);
    }

    public Map<String, Object> getData() {
        Map<String, Object> data = new HashMap<>();
        data.put(FIELD_START, start);
        data.put(FIELD_END, end);
        return data;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
