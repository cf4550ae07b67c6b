/* Stand-in for Firebase Auth's AuthResult (not the real SDK). */
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
