/* Stand-in for Firebase Realtime Database (not the real SDK): the in-memory JSON tree of one
 * database, loaded from the "database" section of the stand-ins' data file under the URL the app
 * names ("default" for FirebaseDatabase.getInstance()), and the listeners on it. Writes apply at
 * once; listener events and Task results arrive later on the main thread. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import standin.StandInData;

final class Repo {

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastPushRandom = new int[12];
    private static final Map<String, Repo> repos = new HashMap<>();

    static {
        StandInData.onReset(Repo::reset);
    }

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private Repo(Object root) {
        this.root = root;
    }

    static synchronized Repo of(String database) {
        return repos.computeIfAbsent(database, name ->
                new Repo(normalize(new Gson().fromJson(StandInData.section("database").get(name), Object.class))));
    }

    private static synchronized void reset() {
        for (Repo repo : repos.values()) {
            for (Registration registration : repo.registrations) registration.active = false;
        }
        repos.clear();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> source.setResult(null));
        return source.getTask();
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String key : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Writes an already normalized value (null removes the node) and tells the listeners. */
    synchronized void set(String path, Object value) {
        root = setIn(root, segments(path), 0, value);
        for (Registration registration : registrations) {
            Object now = registration.query.evaluate(get(registration.query.path));
            if (!Objects.equals(now, registration.last)) {
                Object before = registration.last;
                registration.last = now;
                deliver(registration, before, now);
            }
        }
    }

    private static Object setIn(Object node, String[] path, int depth, Object value) {
        if (depth == path.length) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = setIn(map.get(path[depth]), path, depth + 1, value);
        if (child == null) map.remove(path[depth]);
        else map.put(path[depth], child);
        return map.isEmpty() ? null : map;
    }

    synchronized void listen(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        registration.last = query.evaluate(get(query.path));
        registrations.add(registration);
        deliver(registration, null, registration.last);
    }

    synchronized void unlisten(String path, Object listener) {
        registrations.removeIf(registration -> {
            boolean match = registration.listener == listener && registration.query.path.equals(path);
            if (match) registration.active = false;
            return match;
        });
    }

    private static void deliver(Registration registration, Object before, Object after) {
        DatabaseReference reference = registration.query.getRef();
        if (registration.listener instanceof ValueEventListener) {
            DataSnapshot snapshot = new DataSnapshot(reference, after);
            post(() -> {
                if (registration.active) ((ValueEventListener) registration.listener).onDataChange(snapshot);
            });
            return;
        }
        ChildEventListener listener = (ChildEventListener) registration.listener;
        Map<String, Object> old = children(before);
        Map<String, Object> now = children(after);
        List<Runnable> events = new ArrayList<>();
        for (Map.Entry<String, Object> child : old.entrySet()) {
            if (now.containsKey(child.getKey())) continue;
            DataSnapshot snapshot = new DataSnapshot(reference.child(child.getKey()), child.getValue());
            events.add(() -> listener.onChildRemoved(snapshot));
        }
        String previous = null;
        // Only added, changed and removed events are built, so onChildMoved is never called here,
        // while the real database calls it when a child's position in the query order changes.
        for (Map.Entry<String, Object> child : now.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(reference.child(child.getKey()), child.getValue());
            String previousChildName = previous;
            if (!old.containsKey(child.getKey())) events.add(() -> listener.onChildAdded(snapshot, previousChildName));
            else if (!Objects.equals(old.get(child.getKey()), child.getValue())) {
                events.add(() -> listener.onChildChanged(snapshot, previousChildName));
            }
            previous = child.getKey();
        }
        post(() -> {
            for (Runnable event : events) {
                if (registration.active) event.run();
            }
        });
    }

    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    /** A key that sorts after every key made before it: 8 characters of time, 12 random ones. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameMillisecond = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        if (!sameMillisecond) {
            for (int i = 0; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
        } else {
            int i = 11;
            while (i > 0 && lastPushRandom[i] == 63) lastPushRandom[i--] = 0;
            lastPushRandom[i]++;
        }
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(key);
    }

    /** A value as the database keeps it: whole numbers as Long, lists as maps keyed "0", "1"...,
     * no empty maps and no null children. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && Math.abs(number) < 9.0e18 ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Object normalized = normalize(child.getValue());
                // Keys are stored as given, while the real database rejects keys containing '.',
                // '#', '$', '[', ']' or '/' with a DatabaseException.
                if (normalized != null) map.put(String.valueOf(child.getKey()), normalized);
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                Object normalized = normalize(item);
                if (normalized != null) map.put(String.valueOf(index), normalized);
                index++;
            }
        } else {
            // Any other object fails here, while the real setValue also accepts plain Java objects
            // and converts their bean properties into a map.
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }
}
