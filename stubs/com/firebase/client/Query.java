// Stand-in for the Firebase client's Query: a location of the in-memory tree, optionally ordered and limited.
package com.firebase.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final Repo repo;
    final List<String> path;
    private final String orderBy;
    private final Double startAt;
    private final int limit;

    Query(Repo repo, List<String> path, String orderBy, Double startAt, int limit) {
        this.repo = repo;
        this.path = path;
        this.orderBy = orderBy;
        this.startAt = startAt;
        this.limit = limit;
    }

    public static class Params {
        private final int limit;

        Params(int limit) {
            this.limit = limit;
        }

        /** 0 when the query has no limit. */
        public int getLimit() {
            return limit;
        }
    }

    public Query orderByChild(String child) {
        return new Query(repo, path, child, startAt, limit);
    }

    public Query startAt(double value) {
        return new Query(repo, path, orderBy, value, limit);
    }

    public Query limitToLast(int count) {
        return new Query(repo, path, orderBy, startAt, count);
    }

    public Params getParams() {
        return new Params(limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        repo.register(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        repo.once(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        repo.register(this, listener);
        return listener;
    }

    /** Removes the listener from every query at this location. */
    public void removeEventListener(ValueEventListener listener) {
        repo.unregister(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        repo.unregister(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The data this query shows of the tree: children in query order, from startAt, the last limit. */
    Object view(Object root) {
        Object data = Repo.get(root, path);
        if (orderBy == null && startAt == null && limit == 0) {
            return data;
        }
        if (!(data instanceof Map)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) data).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                // Without orderByChild all order falls to the key; the Firebase client orders by
                // priority by default, which this stub ignores.
                int c = orderBy == null ? 0 : compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : Repo.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        List<Map.Entry<String, Object>> shown = new ArrayList<>();
        for (Map.Entry<String, Object> child : children) {
            if (startAt == null || compareValues(orderValue(child), startAt) >= 0) {
                shown.add(child);
            }
        }
        if (limit > 0 && shown.size() > limit) {
            shown = shown.subList(shown.size() - limit, shown.size());
        }
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : shown) {
            view.put(child.getKey(), child.getValue());
        }
        return view.isEmpty() ? null : view;
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // With no orderBy the order value is the key, a String, so startAt with a number keeps
        // every child, since strings rank above numbers in compareValues.
        return orderBy == null ? child.getKey()
                : Repo.get(child.getValue(), Repo.path(Collections.<String>emptyList(), orderBy));
    }

    /** Missing first, then false, true, numbers, strings, then other nodes. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        return v == null ? 0 : v instanceof Boolean ? 1 : v instanceof Number ? 2 : v instanceof String ? 3 : 4;
    }
}
