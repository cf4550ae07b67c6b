/* Stand-in for Firebase Auth's UserInfo (not the real SDK): a user, or one provider account
 * linked to it. */
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface UserInfo {
    /** The Firebase uid for the user itself ("firebase"), else the provider's own user id. */
    @NonNull
    String getUid();

    /** "firebase", "google.com", "facebook.com" or "twitter.com". */
    @NonNull
    String getProviderId();

    @Nullable
    String getDisplayName();

    @Nullable
    String getEmail();

    @Nullable
    Uri getPhotoUrl();
}
