/* Stand-in for Cloud Firestore's Query (not the real SDK): filters, orders and limits the
 * in-memory documents of one collection as Firestore does. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class Query {

    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final String collection;
    private final List<Predicate<DocumentSnapshot>> filters;
    private final List<String> orderFields;
    private final List<Direction> directions;
    private final long limit;

    Query(String collection) {
        this(collection, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), Long.MAX_VALUE);
    }

    private Query(String collection, List<Predicate<DocumentSnapshot>> filters, List<String> orderFields,
                  List<Direction> directions, long limit) {
        this.collection = collection;
        this.filters = filters;
        this.orderFields = orderFields;
        this.directions = directions;
        this.limit = limit;
    }

    private Query where(Predicate<DocumentSnapshot> filter) {
        Query query = new Query(collection, new ArrayList<>(filters), orderFields, directions, limit);
        query.filters.add(filter);
        return query;
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, @Nullable Object value) {
        Object wanted = DocumentStore.normalize(value, Timestamp.now());
        return where(document -> document.contains(field)
                && DocumentStore.rank(document.get(field)) == DocumentStore.rank(wanted)
                && DocumentStore.compare(document.get(field), wanted) == 0);
    }

    /**
     * With no orderBy, Firestore orders an inequality query by the filtered field, but here the
     * results keep document id order.
     */
    @NonNull
    public Query whereLessThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        Object bound = DocumentStore.normalize(value, Timestamp.now());
        return where(document -> document.contains(field)
                && DocumentStore.rank(document.get(field)) == DocumentStore.rank(bound)
                && DocumentStore.compare(document.get(field), bound) <= 0);
    }

    /** Documents without the field are left out, as Firestore does. */
    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        List<Predicate<DocumentSnapshot>> withField = new ArrayList<>(filters);
        withField.add(document -> document.contains(field));
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        List<Direction> fieldDirections = new ArrayList<>(directions);
        fieldDirections.add(direction);
        return new Query(collection, withField, fields, fieldDirections, limit);
    }

    @NonNull
    public Query limit(long limit) {
        return new Query(collection, filters, orderFields, directions, limit);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        return DocumentStore.later(this::run);
    }

    @NonNull
    public Task<QuerySnapshot> get(@NonNull Source source) {
        return get();
    }

    private QuerySnapshot run() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        for (DocumentSnapshot document : DocumentStore.read(collection)) {
            if (filters.stream().allMatch(filter -> filter.test(document))) matches.add(document);
        }
        Comparator<DocumentSnapshot> order = (a, b) -> 0;
        for (int i = 0; i < orderFields.size(); i++) {
            String field = orderFields.get(i);
            Comparator<DocumentSnapshot> byField = (a, b) -> DocumentStore.compare(a.get(field), b.get(field));
            order = order.thenComparing(directions.get(i) == Direction.DESCENDING ? byField.reversed() : byField);
        }
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        boolean descending = !directions.isEmpty() && directions.get(directions.size() - 1) == Direction.DESCENDING;
        matches.sort(order.thenComparing(descending ? byId.reversed() : byId));
        return new QuerySnapshot(matches.subList(0, (int) Math.min(limit, matches.size())));
    }
}
