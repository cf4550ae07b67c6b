/* Stand-in for Cloud Firestore's DocumentReference (not the real SDK): one document of the
 * in-memory DocumentStore. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DocumentReference {

    final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getPath() {
        return collection + "/" + id;
    }

    /** Replaces the whole document with the fields of the given Map. */
    @NonNull
    public Task<Void> set(@NonNull Object data) {
        return write(new DocumentStore.Write(this, data, false));
    }

    /** Changes the given fields (dotted paths reach into maps); fails when there is no document. */
    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        return write(new DocumentStore.Write(this, data, true));
    }

    private Task<Void> write(DocumentStore.Write write) {
        return DocumentStore.later(() -> {
            DocumentStore.commit(Collections.singletonList(write));
            return null;
        });
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return DocumentStore.later(() -> DocumentStore.read(this));
    }

    @NonNull
    public Task<DocumentSnapshot> get(@NonNull Source source) {
        return get();
    }

    /** Called with the current document, then after each change, until remove(). */
    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        return DocumentStore.listen(this, listener);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
