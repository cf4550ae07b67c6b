/* Stand-in for Cloud Firestore's Transaction (not the real SDK): reads the current documents and
 * keeps its updates until FirebaseFirestore.runTransaction commits them. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transaction {

    public interface Function<TResult> {
        @Nullable
        TResult apply(@NonNull Transaction transaction) throws FirebaseFirestoreException;
    }

    final List<DocumentStore.Write> writes = new ArrayList<>();

    Transaction() {
    }

    @NonNull
    public DocumentSnapshot get(@NonNull DocumentReference documentRef) throws FirebaseFirestoreException {
        return DocumentStore.read(documentRef);
    }

    @NonNull
    public Transaction update(@NonNull DocumentReference documentRef, @NonNull String field, @Nullable Object value,
                              Object... moreFieldsAndValues) {
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        // An odd trailing argument is silently dropped here, whereas Firestore throws
        // IllegalArgumentException when fields and values do not pair up.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        writes.add(new DocumentStore.Write(documentRef, fields, true));
        return this;
    }
}
