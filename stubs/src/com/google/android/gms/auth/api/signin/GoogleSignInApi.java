/* Stand-in for Google Sign-In (not the real SDK). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface GoogleSignInApi {

    @Nullable
    GoogleSignInResult getSignInResultFromIntent(@Nullable Intent data);
}
