/* Stand-in for Firebase Realtime Database's DatabaseError (not the real SDK). The in-memory
 * database cancels no listener, so none is made here. */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }
}
