// Stand-in for the Firebase client's DataSnapshot: an unchanging copy of the data at a location.
package com.firebase.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object data;

    DataSnapshot(String key, Object data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return data != null;
    }

    /** String, Boolean, Long, Double, List or Map; null when there is no data. */
    public Object getValue() {
        return Repo.plain(data);
    }

    /** The value mapped with Jackson, e.g. to a bean such as RunStats or to Long, Integer, String. */
    public <T> T getValue(Class<T> type) {
        Object value = getValue();
        return value == null ? null : Repo.MAPPER.convertValue(value, type);
    }

    public DataSnapshot child(String path) {
        List<String> parts = Repo.path(Collections.<String>emptyList(), path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1), Repo.get(data, parts));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
