/* Stand-in for Firebase Realtime Database's DatabaseReference (not the real SDK): one location
 * of the in-memory tree of its database. */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DatabaseReference extends Query {

    DatabaseReference(String database, String path) {
        super(database, path);
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) continue;
            if (childPath.length() > 0) childPath.append('/');
            childPath.append(key);
        }
        return new DatabaseReference(database, childPath.toString());
    }

    /** A child under a new key, unique and later in key order than every key pushed before. */
    @NonNull
    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces the node (null removes it); listeners hear of it on the main thread. */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        Repo.of(database).set(path, Repo.normalize(value));
        return Repo.done();
    }

    /** The node's full URL. */
    @NonNull
    @Override
    public String toString() {
        StringBuilder url = new StringBuilder(FirebaseDatabase.url(database).replaceAll("/+$", ""));
        try {
            for (String key : Repo.segments(path)) url.append('/').append(URLEncoder.encode(key, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
