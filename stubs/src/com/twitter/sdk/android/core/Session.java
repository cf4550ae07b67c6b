/* Stand-in for Twitter Kit (not the real SDK). */
package com.twitter.sdk.android.core;

import androidx.annotation.NonNull;

public class Session<T> {

    private final T authToken;

    public Session(@NonNull T authToken) {
        this.authToken = authToken;
    }

    @NonNull
    public T getAuthToken() {
        return authToken;
    }
}
