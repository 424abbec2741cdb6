// Stand-in for the Firebase client's store: one in-memory JSON tree, its listeners and auth state per root URL.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Nodes are TreeMaps in key order and are never changed once stored: a write copies the nodes on
 * its path, so snapshots can share them and be read from any thread.
 */
final class Repo {
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static final Map<String, Repo> REPOS = new HashMap<>();
    private static Context appContext;
    private static long pushCount;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private AuthData auth;
    /** Each listener with the token of its registration: events for an earlier one are dropped. */
    private final Map<Firebase.AuthStateListener, Object> authListeners = new LinkedHashMap<>();

    static final class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    /** A new Application (a new process) starts from empty trees, signed out. */
    static synchronized void setContext(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != appContext) {
            appContext = app;
            REPOS.clear();
        }
    }

    static synchronized Context context() {
        return appContext;
    }

    static synchronized Repo forUrl(String rootUrl) {
        Repo repo = REPOS.get(rootUrl);
        if (repo == null) {
            repo = new Repo();
            REPOS.put(rootUrl, repo);
        }
        return repo;
    }

    /** Unique keys that sort in creation order: the time, then a running count. */
    static synchronized String pushKey() {
        // Keys here are a dash, the time in milliseconds as 12 lowercase hex digits, then a
        // process-wide count as 7 hex digits (20 characters), unlike Firebase's push IDs, which
        // are built from a 64-character alphabet and end in random characters rather than a count.
        return String.format(Locale.US, "-%012x%07x", System.currentTimeMillis(), ++pushCount);
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static List<String> path(List<String> base, String more) {
        List<String> path = new ArrayList<>(base);
        for (String part : more.split("/")) {
            if (!part.isEmpty()) {
                path.add(part);
            }
        }
        return path;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    synchronized Object read(List<String> path) {
        return get(root, path);
    }

    /** Sets each value at path + its key ("" for path itself), then tells the listeners. */
    synchronized void write(List<String> path, Map<String, ?> values) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            root = setAt(root, path(path, e.getKey()), 0, normalize(e.getValue(), now));
        }
        for (Registration reg : new ArrayList<>(registrations)) {
            Object view = reg.query.view(root);
            if (view != reg.last) {
                Object old = reg.last;
                reg.last = view;
                dispatch(reg, old, view, false);
            }
        }
    }

    synchronized void register(Query query, Object listener) {
        Registration reg = new Registration(query, listener);
        registrations.add(reg);
        reg.last = query.view(root);
        dispatch(reg, null, reg.last, true);
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (Registration reg : new ArrayList<>(registrations)) {
            if (reg.listener == listener && reg.query.path.equals(path)) {
                reg.active = false;
                registrations.remove(reg);
            }
        }
    }

    synchronized void once(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(query.key(), query.view(root));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    synchronized AuthData getAuth() {
        return auth;
    }

    synchronized void setAuth(AuthData authData) {
        if (authData != auth) {
            auth = authData;
            for (Firebase.AuthStateListener l : authListeners.keySet()) {
                tellAuth(l, authData);
            }
        }
    }

    synchronized void addAuthListener(Firebase.AuthStateListener listener) {
        authListeners.put(listener, new Object());
        tellAuth(listener, auth);
    }

    synchronized void removeAuthListener(Firebase.AuthStateListener listener) {
        authListeners.remove(listener);
    }

    private void tellAuth(final Firebase.AuthStateListener listener, final AuthData authData) {
        final Object token = authListeners.get(listener);
        post(new Runnable() {
            @Override
            public void run() {
                boolean listening;
                synchronized (Repo.this) {
                    listening = authListeners.get(listener) == token;
                }
                if (listening) {
                    listener.onAuthStateChanged(authData);
                }
            }
        });
    }

    /**
     * Listeners here never get onCancelled, since no read is ever refused; Firebase calls it when
     * the server denies a listener's read.
     */
    private static void dispatch(final Registration reg, Object old, final Object now, boolean initial) {
        final String key = reg.query.key();
        if (reg.listener instanceof ValueEventListener) {
            if (initial || !equal(old, now)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reg.active) {
                            ((ValueEventListener) reg.listener).onDataChange(new DataSnapshot(key, now));
                        }
                    }
                });
            }
            return;
        }
        final List<Object[]> events = childEvents(asMap(old), asMap(now));
        if (!events.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    ChildEventListener l = (ChildEventListener) reg.listener;
                    for (Object[] e : events) {
                        if (!reg.active) {
                            return;
                        }
                        DataSnapshot s = new DataSnapshot((String) e[1], e[2]);
                        String prev = (String) e[3];
                        switch ((Integer) e[0]) {
                            case 0: l.onChildRemoved(s); break;
                            case 1: l.onChildAdded(s, prev); break;
                            case 2: l.onChildMoved(s, prev); break;
                            default: l.onChildChanged(s, prev); break;
                        }
                    }
                }
            });
        }
    }

    /** Events {type, key, value, previous key}: removed (0), added (1), moved (2), changed (3). */
    private static List<Object[]> childEvents(Map<String, Object> old, Map<String, Object> now) {
        List<Object[]> events = new ArrayList<>();
        List<String> keys = new ArrayList<>(now.keySet());
        List<String> oldCommon = new ArrayList<>();
        List<String> newCommon = new ArrayList<>();
        for (String k : old.keySet()) {
            if (now.containsKey(k)) {
                oldCommon.add(k);
            } else {
                events.add(new Object[]{0, k, old.get(k), null});
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (old.containsKey(k)) {
                newCommon.add(k);
            } else {
                events.add(new Object[]{1, k, now.get(k), i > 0 ? keys.get(i - 1) : null});
            }
        }
        // Unchanged children keep their order, so only a changed child can move.
        for (int i = 0; i < newCommon.size(); i++) {
            String k = newCommon.get(i);
            int j = oldCommon.indexOf(k);
            if (!equal(old.get(k), now.get(k))
                    && !equal(i > 0 ? newCommon.get(i - 1) : null, j > 0 ? oldCommon.get(j - 1) : null)) {
                int at = keys.indexOf(k);
                events.add(new Object[]{2, k, now.get(k), at > 0 ? keys.get(at - 1) : null});
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (old.containsKey(k) && !equal(old.get(k), now.get(k))) {
                events.add(new Object[]{3, k, now.get(k), i > 0 ? keys.get(i - 1) : null});
            }
        }
        return events;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(asMap(node));
        }
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /**
     * Stored form: whole numbers as Long, others as Double; lists as maps keyed "0", "1", ..;
     * beans through Jackson; ServerValue.TIMESTAMP as now; null and empty maps as absent.
     */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
                return ((Number) value).longValue();
            }
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // ServerValue.TIMESTAMP becomes the device's clock at the moment of the write (the now
            // taken once in write, so every value in one write gets the same time), unlike
            // Firebase, where the server puts in its own time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) {
                    node.put(String.valueOf(e.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof Collection) {
            Map<String, Object> map = new HashMap<>();
            int i = 0;
            for (Object item : (Collection<?>) value) {
                map.put(Integer.toString(i++), item);
            }
            return normalize(map, now);
        }
        return normalize(MAPPER.convertValue(value, Map.class), now);
    }

    /** Plain Java form for getValue(): maps keyed exactly 0..n-1 become Lists. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        // Only keys that are exactly "0", "1", ... in order give a List here, so a map with a gap,
        // such as keys "0" and "2", stays a Map; Firebase also turns sparsely keyed maps into
        // Lists with nulls in the gaps.
        Map<String, Object> map = asMap(node);
        int i = 0;
        boolean list = true;
        for (String key : map.keySet()) {
            list &= key.equals(Integer.toString(i++));
        }
        if (list) {
            List<Object> out = new ArrayList<>();
            for (Object child : map.values()) {
                out.add(plain(child));
            }
            return out;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), plain(e.getValue()));
        }
        return out;
    }

    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) {
            return null;
        }
        try {
            Integer i = Integer.valueOf(key);
            return i.toString().equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
