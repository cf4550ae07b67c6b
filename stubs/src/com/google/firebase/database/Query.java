/* Stand-in for Firebase Realtime Database's Query (not the real SDK): orders, filters and limits
 * the children of one location of the in-memory tree by the database's rules: keys that are
 * 32-bit integers first (numerically), then other keys as text; values null, false, true,
 * numbers, strings, objects, ties by key. */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    private enum Index { KEY, CHILD, VALUE }

    final String database;
    final String path;
    private Index index = Index.KEY;
    private String indexPath;
    private Object start;
    private Object end;
    private boolean hasStart;
    private boolean hasEnd;
    private int limit;
    private boolean limitToLast;

    Query(String database, String path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(database, path);
        query.index = index;
        query.indexPath = indexPath;
        query.start = start;
        query.end = end;
        query.hasStart = hasStart;
        query.hasEnd = hasEnd;
        query.limit = limit;
        query.limitToLast = limitToLast;
        return query;
    }

    private Query orderBy(Index index, String indexPath) {
        // A later orderBy call silently replaces the earlier one, while the real Query throws
        // IllegalArgumentException when two orderBy calls are combined.
        Query query = copy();
        query.index = index;
        query.indexPath = indexPath;
        return query;
    }

    @NonNull
    public Query orderByChild(@NonNull String path) {
        return orderBy(Index.CHILD, path);
    }

    @NonNull
    public Query orderByKey() {
        return orderBy(Index.KEY, null);
    }

    @NonNull
    public Query orderByValue() {
        return orderBy(Index.VALUE, null);
    }

    @NonNull
    public Query startAt(double value) {
        // No checks here, while the real Query throws IllegalArgumentException for a numeric
        // startAt under orderByKey and for a second startAt or equalTo. Here a second call
        // overwrites the bound, and under key order the bound is compared as the text of the
        // double, so 5 becomes "5.0".
        Query query = copy();
        query.start = Repo.normalize(value);
        query.hasStart = true;
        return query;
    }

    @NonNull
    public Query equalTo(@Nullable String value) {
        Query query = copy();
        query.start = value;
        query.end = value;
        query.hasStart = true;
        query.hasEnd = true;
        return query;
    }

    @NonNull
    public Query limitToLast(int limit) {
        Query query = copy();
        // A limit of zero or less is kept but ignored by evaluate, giving every child, while the
        // real limitToLast throws IllegalArgumentException for a limit that is not positive.
        query.limit = limit;
        query.limitToLast = true;
        return query;
    }

    /**
     * Does nothing here, while the real keepSynced keeps the location's data synced for offline
     * use.
     */
    public void keepSynced(boolean keepSynced) {
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        Repo.post(() -> listener.onDataChange(new DataSnapshot(getRef(), evaluate(Repo.of(database).get(path)))));
    }

    /** Called with the current value, then after each change, until removeEventListener. */
    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        Repo.of(database).listen(this, listener);
        return listener;
    }

    /** onChildAdded for each current child, then added / changed / removed children. */
    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        Repo.of(database).listen(this, listener);
        return listener;
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        Repo.of(database).unlisten(path, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        Repo.of(database).unlisten(path, listener);
    }

    /** A copy of what this query gives from the node: the kept children in order, or the leaf. */
    Object evaluate(Object node) {
        if (!(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> compareKeys(a.getKey(), b.getKey());
        children.sort(index == Index.KEY ? byKey
                : Comparator.<Map.Entry<String, Object>, Object>comparing(this::indexValue, Query::compareValues).thenComparing(byKey));
        children.removeIf(child -> hasStart && compareToBound(child, start) < 0 || hasEnd && compareToBound(child, end) > 0);
        if (limit > 0 && children.size() > limit) {
            children = limitToLast ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
        }
        Map<String, Object> kept = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) kept.put(child.getKey(), sortedCopy(child.getValue()));
        return kept.isEmpty() ? null : kept;
    }

    private Object indexValue(Map.Entry<String, Object> child) {
        if (index == Index.VALUE) return child.getValue();
        Object value = child.getValue();
        for (String key : Repo.segments(indexPath)) value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
        return value;
    }

    private int compareToBound(Map.Entry<String, Object> child, Object bound) {
        return index == Index.KEY ? compareKeys(child.getKey(), String.valueOf(bound)) : compareValues(indexValue(child), bound);
    }

    private static Object sortedCopy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> sorted = new TreeMap<>(Query::compareKeys);
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            sorted.put(child.getKey(), sortedCopy(child.getValue()));
        }
        return sorted;
    }

    static Integer integerKey(String key) {
        try {
            int number = Integer.parseInt(key);
            return String.valueOf(number).equals(key) ? number : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int compareKeys(String a, String b) {
        Integer x = integerKey(a);
        Integer y = integerKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }

    static int compareValues(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0) return byType;
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }
}
