/* Stand-in for Firebase Auth (not the real SDK): one provider account of the "auth" section of
 * the stand-ins' data file, as UserInfo. */
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ProviderAccount implements UserInfo {

    final String providerId;
    final String firebaseUid;
    private final JsonObject fields;

    ProviderAccount(String providerId, JsonObject fields) {
        this.providerId = providerId;
        this.firebaseUid = text("uid", fields);
        this.fields = fields;
    }

    private static String text(String name, JsonObject fields) {
        JsonElement value = fields.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    String token() {
        return text("token", fields);
    }

    @NonNull
    @Override
    public String getUid() {
        return String.valueOf(text("id", fields));
    }

    @NonNull
    @Override
    public String getProviderId() {
        return providerId;
    }

    @Nullable
    @Override
    public String getDisplayName() {
        String name = text("name", fields);
        String lastName = text("lastName", fields);
        return lastName == null ? name : name == null ? lastName : name + " " + lastName;
    }

    @Nullable
    @Override
    public String getEmail() {
        return text("email", fields);
    }

    @Nullable
    @Override
    public Uri getPhotoUrl() {
        String url = text("photoUrl", fields);
        return url == null ? null : Uri.parse(url);
    }
}
