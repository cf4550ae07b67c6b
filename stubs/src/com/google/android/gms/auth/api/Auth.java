/* Stand-in for Google Sign-In's Auth entry point (not the real SDK): reads the sign-in result
 * that GoogleSignInClient put into the sign-in intent. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = data -> {
        Status status = data == null ? null : data.getParcelableExtra("googleSignInStatus");
        if (status == null) {
            return null;
        }
        GoogleSignInAccount account = data.getParcelableExtra("googleSignInAccount");
        return new GoogleSignInResult(account, status);
    };

    private Auth() {
    }
}
