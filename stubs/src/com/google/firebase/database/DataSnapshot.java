/* Stand-in for Firebase Realtime Database's DataSnapshot (not the real SDK): a copy of a node (or
 * of a query's children, in the query's order) as it was when read. */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference reference;
    private final Object node;

    DataSnapshot(DatabaseReference reference, Object node) {
        this.reference = reference;
        this.node = node;
    }

    /**
     * Path segments are not validated here, while the real DataSnapshot.child throws
     * DatabaseException for a path containing '.', '#', '$', '[' or ']'. Such a key is simply
     * looked up, so the result is a snapshot that does not exist.
     */
    @NonNull
    public DataSnapshot child(@NonNull String path) {
        Object child = node;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return new DataSnapshot(reference.child(path), child);
    }

    public boolean exists() {
        return node != null;
    }

    public boolean hasChild(@NonNull String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return node instanceof Map && !((Map<?, ?>) node).isEmpty();
    }

    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            children.add(new DataSnapshot(reference.child(child.getKey()), child.getValue()));
        }
        return children;
    }

    @Nullable
    public String getKey() {
        return reference.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return reference;
    }

    /** Long, Double, Boolean, String, Map, or List when every key is a small index; null when absent. */
    @Nullable
    public Object getValue() {
        return plain(node);
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int last = -1;
        for (String key : map.keySet()) {
            Integer index = Query.integerKey(key);
            last = index == null || index < 0 || last == -2 ? -2 : Math.max(last, index);
        }
        if (last >= 0 && last < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(last + 1, null));
            for (Map.Entry<String, Object> child : map.entrySet()) list.set(Integer.parseInt(child.getKey()), plain(child.getValue()));
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : map.entrySet()) copy.put(child.getKey(), plain(child.getValue()));
        return copy;
    }

    @NonNull
    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
