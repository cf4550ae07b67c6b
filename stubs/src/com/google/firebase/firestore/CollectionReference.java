/* Stand-in for Cloud Firestore's CollectionReference (not the real SDK). */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public class CollectionReference extends Query {

    CollectionReference(String collectionPath) {
        super(collectionPath);
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(collection, documentPath);
    }

    /** A reference under a new unique id. */
    @NonNull
    public DocumentReference document() {
        return new DocumentReference(collection, DocumentStore.newId());
    }
}
