/* Stand-in for Cloud Firestore (not the real SDK): the in-memory documents behind every
 * reference, loaded from the "firestore" section of the stand-ins' data file
 * ({"<collection>": {"<docId>": {field: value}}}, {"$timestamp": seconds} for a Timestamp).
 * Work runs, and results and listener events arrive, on the main thread, after the call. */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.Timestamp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import standin.StandInData;

final class DocumentStore {

    interface Work<T> {
        T run() throws Exception;
    }

    /** One set (fields replace the document) or update (dotted field paths) of one document. */
    static final class Write {
        final DocumentReference reference;
        final Map<String, Object> fields;
        final boolean update;

        Write(DocumentReference reference, Object fields, boolean update) {
            // A Map is the only document accepted here; the real set() also maps a plain Java
            // object field by field, which in this stub throws IllegalArgumentException at the
            // call itself.
            if (!(fields instanceof Map)) {
                throw new IllegalArgumentException("A document is written from a Map, not " + fields);
            }
            this.reference = reference;
            this.fields = (Map<String, Object>) normalize(fields, Timestamp.now());
            this.update = update;
        }
    }

    static final class Registration implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> listener;
        volatile boolean active = true;

        Registration(String path, EventListener<DocumentSnapshot> listener) {
            this.path = path;
            this.listener = listener;
        }

        void deliver(DocumentSnapshot snapshot) {
            post(() -> {
                if (active) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            active = false;
            synchronized (DocumentStore.class) {
                registrations.remove(this);
            }
        }
    }

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random random = new Random();
    private static Map<String, Map<String, Map<String, Object>>> collections;
    private static final List<Registration> registrations = new ArrayList<>();

    static {
        StandInData.onReset(DocumentStore::reset);
    }

    private DocumentStore() {
    }

    private static synchronized void reset() {
        collections = null;
        for (Registration registration : registrations) registration.active = false;
        registrations.clear();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A Task that runs the work on the main thread after this call and completes with its result. */
    static <T> Task<T> later(Work<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            try {
                source.setResult(work.run());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    static String newId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        return id.toString();
    }

    private static Map<String, Map<String, Object>> documents(String collection) {
        if (collections == null) {
            collections = new HashMap<>();
            for (Map.Entry<String, JsonElement> c : StandInData.section("firestore").entrySet()) {
                Map<String, Map<String, Object>> documents = new HashMap<>();
                for (Map.Entry<String, JsonElement> d : c.getValue().getAsJsonObject().entrySet()) {
                    documents.put(d.getKey(), (Map<String, Object>) fromJson(d.getValue()));
                }
                collections.put(c.getKey(), documents);
            }
        }
        return collections.computeIfAbsent(collection, name -> new HashMap<>());
    }

    static synchronized DocumentSnapshot read(DocumentReference reference) {
        Map<String, Object> fields = documents(reference.collection).get(reference.getId());
        return new DocumentSnapshot(reference, fields == null ? null : (Map<String, Object>) copy(fields));
    }

    static synchronized List<DocumentSnapshot> read(String collection) {
        List<DocumentSnapshot> all = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> d : documents(collection).entrySet()) {
            all.add(new DocumentSnapshot(new DocumentReference(collection, d.getKey()), (Map<String, Object>) copy(d.getValue())));
        }
        return all;
    }

    /** Applies the writes in order, all of them or (when an update finds no document) none. */
    static synchronized void commit(List<Write> writes) throws FirebaseFirestoreException {
        Map<DocumentReference, Map<String, Object>> staged = new LinkedHashMap<>();
        for (Write write : writes) {
            Map<String, Object> current = staged.containsKey(write.reference)
                    ? staged.get(write.reference) : documents(write.reference.collection).get(write.reference.getId());
            if (write.update && current == null) {
                // The real SDK fails such an update with an exception whose code is NOT_FOUND;
                // this one carries only a message.
                throw new FirebaseFirestoreException("No document to update: " + write.reference.getPath());
            }
            Map<String, Object> next = write.update ? (Map<String, Object>) copy(current) : new LinkedHashMap<>();
            for (Map.Entry<String, Object> field : write.fields.entrySet()) {
                if (write.update) setField(next, field.getKey().split("\\."), field.getValue());
                else next.put(field.getKey(), field.getValue());
            }
            staged.put(write.reference, next);
        }
        for (Map.Entry<DocumentReference, Map<String, Object>> change : staged.entrySet()) {
            DocumentReference reference = change.getKey();
            Map<String, Object> previous = documents(reference.collection).put(reference.getId(), change.getValue());
            if (Objects.equals(previous, change.getValue())) continue;
            for (Registration registration : registrations) {
                if (registration.path.equals(reference.getPath())) registration.deliver(read(reference));
            }
        }
    }

    static synchronized ListenerRegistration listen(DocumentReference reference, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(reference.getPath(), listener);
        registrations.add(registration);
        registration.deliver(read(reference));
        return registration;
    }

    private static void setField(Map<String, Object> fields, String[] path, Object value) {
        for (int i = 0; i < path.length - 1; i++) {
            Object inner = fields.get(path[i]);
            if (!(inner instanceof Map)) {
                inner = new LinkedHashMap<String, Object>();
                fields.put(path[i], inner);
            }
            fields = (Map<String, Object>) inner;
        }
        fields.put(path[path.length - 1], value);
    }

    /** The value a dotted field path names, or null. */
    static Object field(Map<String, Object> fields, String path) {
        Object value = fields;
        for (String name : path.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }

    static boolean hasField(Map<String, Object> fields, String path) {
        int dot = path.lastIndexOf('.');
        Object parent = dot < 0 ? fields : field(fields, path.substring(0, dot));
        return parent instanceof Map && ((Map<?, ?>) parent).containsKey(path.substring(dot + 1));
    }

    /** A value as Firestore stores it: whole numbers as Long, others as Double, enums by name. */
    static Object normalize(Object value, Timestamp now) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Timestamp) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        // Every FieldValue becomes the Timestamp taken when the Write was built, whereas the real
        // SDK leaves the field pending until the server sets it, so local snapshots read it as
        // null by default.
        if (value instanceof FieldValue) return now;
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(String.valueOf(e.getKey()), normalize(e.getValue(), now));
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) list.add(normalize(item, now));
            return list;
        }
        // Types the real SDK also stores, such as Date, GeoPoint, Blob, DocumentReference or a
        // plain Java object, are rejected here.
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) map.put(e.getKey(), copy(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copy(item));
            return list;
        }
        return value;
    }

    private static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : json.getAsJsonArray()) list.add(fromJson(item));
            return list;
        }
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            if (object.size() == 1 && object.has("$timestamp")) {
                BigDecimal seconds = object.get("$timestamp").getAsBigDecimal();
                long whole = seconds.setScale(0, RoundingMode.FLOOR).longValueExact();
                return new Timestamp(whole, seconds.subtract(BigDecimal.valueOf(whole)).movePointRight(9).intValue());
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) map.put(e.getKey(), fromJson(e.getValue()));
            return map;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return primitive.getAsBoolean();
        if (primitive.isString()) return primitive.getAsString();
        String number = primitive.getAsString();
        return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
    }

    /** Firestore's order of values: null, booleans, numbers, timestamps, strings, arrays, maps. */
    static int compare(Object a, Object b) {
        int byType = Integer.compare(rank(a), rank(b));
        if (byType != 0) return byType;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        // Double.compare puts NaN after every number, while Firestore puts NaN before them. A Long
        // against a Double is compared here as two doubles, which can lose precision, while
        // Firestore compares such mixed pairs exactly.
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            for (int i = 0; i < Math.min(x.size(), y.size()); i++) {
                int byItem = compare(x.get(i), y.get(i));
                if (byItem != 0) return byItem;
            }
            return Integer.compare(x.size(), y.size());
        }
        // Maps fall through to a comparison of their toString text, while Firestore compares their
        // entries in key order, key then value.
        return a == null ? 0 : a.toString().compareTo(b.toString());
    }

    static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        return value instanceof List ? 5 : 6;
    }
}
