/* Stand-in for Cloud Firestore's FieldValue (not the real SDK): serverTimestamp() is written as
 * the Timestamp of the moment of the write. */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class FieldValue {

    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    @NonNull
    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
