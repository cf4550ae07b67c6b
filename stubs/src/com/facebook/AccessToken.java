/* Stand-in for the Facebook SDK (not the real SDK): an access token and the user it belongs to. */
package com.facebook;

import androidx.annotation.NonNull;

public final class AccessToken {

    private final String token;
    private final String userId;

    public AccessToken(@NonNull String token, @NonNull String userId) {
        this.token = token;
        this.userId = userId;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }
}
