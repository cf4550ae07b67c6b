/* Stand-in for Google Sign-In (not the real SDK): signs in at once with the "google" account of
 * the data file (section "auth" → "accounts"). The sign-in intent carries the result: the
 * account (id token and e-mail only where the options request them), or status 12501
 * (cancelled) when the file names no account. The account class is the served one. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.StandInData;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    @NonNull
    public Intent getSignInIntent() {
        Intent intent = new Intent("standin.GOOGLE_SIGN_IN");
        JsonObject accounts = StandInData.section("auth").getAsJsonObject("accounts");
        JsonElement account = accounts == null ? null : accounts.get("google");
        if (account == null || !account.isJsonObject()) {
            return intent.putExtra("googleSignInStatus", new Status(12501, "Sign in cancelled"));
        }
        JsonObject fields = account.getAsJsonObject();
        String name = text(fields, "name");
        String lastName = text(fields, "lastName");
        String photoUrl = text(fields, "photoUrl");
        boolean emailRequested = options.getScopes().contains(new Scope("email"));
        GoogleSignInAccount signInAccount = new GoogleSignInAccount(3, text(fields, "id"),
                options.isIdTokenRequested() ? text(fields, "token") : null,
                emailRequested ? text(fields, "email") : null,
                ((name == null ? "" : name) + " " + (lastName == null ? "" : lastName)).trim(),
                photoUrl == null ? null : Uri.parse(photoUrl), null, Long.MAX_VALUE / 1000,
                String.valueOf(text(fields, "id")), options.getScopes(), name, lastName);
        return intent.putExtra("googleSignInStatus", Status.RESULT_SUCCESS).putExtra("googleSignInAccount", signInAccount);
    }

    @NonNull
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    private static String text(JsonObject fields, String key) {
        JsonElement value = fields.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
