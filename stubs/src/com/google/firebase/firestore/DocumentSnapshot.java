/* Stand-in for Cloud Firestore's DocumentSnapshot (not the real SDK): a copy of one document as
 * it was when read. Field names may be dotted paths into maps. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.Timestamp;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    @Nullable
    public Map<String, Object> getData() {
        // This stub hands out the snapshot's own map, so a caller's changes to it show up in later
        // get and getData calls; the real SDK builds a new map on each call.
        return data;
    }

    public boolean contains(@NonNull String field) {
        return data != null && DocumentStore.hasField(data, field);
    }

    @Nullable
    public Object get(@NonNull String field) {
        return data == null ? null : DocumentStore.field(data, field);
    }

    @Nullable
    public String getString(@NonNull String field) {
        return typed(field, String.class);
    }

    @Nullable
    public Long getLong(@NonNull String field) {
        Number value = typed(field, Number.class);
        return value == null ? null : value.longValue();
    }

    @Nullable
    public Double getDouble(@NonNull String field) {
        Number value = typed(field, Number.class);
        return value == null ? null : value.doubleValue();
    }

    @Nullable
    public Boolean getBoolean(@NonNull String field) {
        return typed(field, Boolean.class);
    }

    @Nullable
    public Timestamp getTimestamp(@NonNull String field) {
        return typed(field, Timestamp.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }
}
