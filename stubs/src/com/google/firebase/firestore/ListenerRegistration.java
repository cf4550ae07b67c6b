/* Stand-in for Cloud Firestore's ListenerRegistration (not the real SDK). */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
