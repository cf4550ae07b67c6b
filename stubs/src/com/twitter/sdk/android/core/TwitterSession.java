/* Stand-in for Twitter Kit (not the real SDK): a signed-in user's token and user name. */
package com.twitter.sdk.android.core;

import androidx.annotation.NonNull;

public class TwitterSession extends Session<TwitterAuthToken> {

    private final String userName;

    public TwitterSession(@NonNull TwitterAuthToken authToken, @NonNull String userName) {
        super(authToken);
        this.userName = userName;
    }

    @NonNull
    public String getUserName() {
        return userName;
    }
}
