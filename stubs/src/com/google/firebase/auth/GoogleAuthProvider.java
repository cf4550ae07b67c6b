/* Stand-in for Firebase Auth's GoogleAuthProvider (not the real SDK). */
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleAuthProvider {

    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        // accessToken is ignored here; the real provider also accepts an access token alone.
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
