/* Stand-in for Firebase Auth's FirebaseUser (not the real SDK): a user of the in-memory
 * FirebaseAuth and the provider accounts linked to it. Its name, e-mail and photo come from the
 * first account that has them. */
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private String displayName;
    private String email;
    private Uri photoUrl;
    final List<ProviderAccount> accounts = new ArrayList<>();

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    void link(ProviderAccount account) {
        accounts.add(account);
        if (displayName == null) displayName = account.getDisplayName();
        if (email == null) email = account.getEmail();
        if (photoUrl == null) photoUrl = account.getPhotoUrl();
    }

    @NonNull
    @Override
    public String getUid() {
        return uid;
    }

    @NonNull
    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Nullable
    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    @Override
    public String getEmail() {
        return email;
    }

    @Nullable
    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The user itself ("firebase"), then each linked provider account. */
    @NonNull
    public List<? extends UserInfo> getProviderData() {
        synchronized (FirebaseAuth.getInstance()) {
            List<UserInfo> providerData = new ArrayList<>();
            providerData.add(this);
            providerData.addAll(accounts);
            return providerData;
        }
    }

    /** Fails when the credential is unknown, already linked, or its provider is linked already. */
    @NonNull
    public Task<AuthResult> linkWithCredential(@NonNull AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }

    @NonNull
    public Task<AuthResult> unlink(@NonNull String provider) {
        return FirebaseAuth.getInstance().unlink(this, provider);
    }

    @NonNull
    public Task<Void> delete() {
        return FirebaseAuth.getInstance().delete(this);
    }
}
