/* Stand-in for Cloud Firestore's WriteBatch (not the real SDK): updates that commit() applies
 * together, or not at all when one document is missing. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WriteBatch {

    private final List<DocumentStore.Write> writes = new ArrayList<>();

    WriteBatch() {
    }

    /** Map<String, ?>: Kotlin maps whose values infer to an intersection type pass as they are. */
    @NonNull
    public WriteBatch update(@NonNull DocumentReference documentRef, @NonNull Map<String, ?> data) {
        writes.add(new DocumentStore.Write(documentRef, data, true));
        return this;
    }

    @NonNull
    public Task<Void> commit() {
        return DocumentStore.later(() -> {
            DocumentStore.commit(writes);
            return null;
        });
    }
}
