/* Stand-in for Firebase Realtime Database's FirebaseDatabase (not the real SDK): each URL (and
 * the default instance) has its own in-memory tree; connection and persistence settings are
 * accepted and have nothing to do here. */
package com.google.firebase.database;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static final String DEFAULT = "default";
    private static final String DEFAULT_URL = "https://YOUR_PROJECT_ID.firebaseio.com";
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final String database;

    private FirebaseDatabase(String database) {
        this.database = database;
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return getInstance(DEFAULT);
    }

    @NonNull
    public static synchronized FirebaseDatabase getInstance(@NonNull String url) {
        return instances.computeIfAbsent(url, FirebaseDatabase::new);
    }

    static String url(String database) {
        return DEFAULT.equals(database) ? DEFAULT_URL : database;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(database, "");
    }

    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public void goOffline() {
    }

    public void goOnline() {
    }
}
