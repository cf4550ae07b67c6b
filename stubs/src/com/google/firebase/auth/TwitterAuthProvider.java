/* Stand-in for Firebase Auth's TwitterAuthProvider (not the real SDK). The account is found by
 * its token; the secret is not checked. */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class TwitterAuthProvider {

    public static final String PROVIDER_ID = "twitter.com";

    private TwitterAuthProvider() {
    }

    @NonNull
    public static AuthCredential getCredential(@NonNull String token, @NonNull String secret) {
        return new AuthCredential(PROVIDER_ID, token);
    }
}
