/* Stand-in for Cloud Firestore's FirebaseFirestoreException (not the real SDK). */
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(@NonNull String detailMessage) {
        super(detailMessage);
    }
}
