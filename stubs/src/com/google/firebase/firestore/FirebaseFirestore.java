/* Stand-in for Cloud Firestore's FirebaseFirestore (not the real SDK): the entry point to the
 * in-memory documents of DocumentStore. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    @NonNull
    public static FirebaseFirestore getInstance() {
        return instance;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(collectionPath);
    }

    @NonNull
    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Runs the function once on the main thread; its updates apply together when it returns. */
    @NonNull
    public <TResult> Task<TResult> runTransaction(@NonNull Transaction.Function<TResult> updateFunction) {
        return DocumentStore.later(() -> {
            Transaction transaction = new Transaction();
            TResult result = updateFunction.apply(transaction);
            DocumentStore.commit(transaction.writes);
            return result;
        });
    }
}
