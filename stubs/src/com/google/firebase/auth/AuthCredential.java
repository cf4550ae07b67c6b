/* Stand-in for Firebase Auth's AuthCredential (not the real SDK): a provider and the token its
 * stand-in handed to the app. */
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class AuthCredential {

    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** "google.com", "facebook.com" or "twitter.com". */
    @NonNull
    public String getProvider() {
        return provider;
    }
}
