/* Stand-in for Cloud Firestore's Source (not the real SDK): every source reads the same
 * in-memory documents. */
package com.google.firebase.firestore;

public enum Source {
    DEFAULT,
    SERVER,
    CACHE
}
