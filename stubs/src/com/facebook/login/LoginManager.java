/* Stand-in for Facebook Login (not the real SDK): logging in signs in at once with the "facebook"
 * account of the data file (section "auth" → "accounts"): onSuccess with its token and id, or
 * onCancel when the file names none, posted to the main thread to the callback registered last
 * (so a callback registered right after the call still gets it). The stand-in keeps no session. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collection;

import standin.StandInData;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    static {
        StandInData.onReset(() -> instance.callback = null);
    }

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    @NonNull
    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(@NonNull Activity activity, @Nullable Collection<String> permissions) {
        JsonObject accounts = StandInData.section("auth").getAsJsonObject("accounts");
        JsonElement account = accounts == null ? null : accounts.get("facebook");
        AccessToken accessToken = account == null || !account.isJsonObject() ? null : new AccessToken(
                account.getAsJsonObject().get("token").getAsString(), account.getAsJsonObject().get("id").getAsString());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (accessToken == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void registerCallback(@Nullable CallbackManager callbackManager, @Nullable FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
    }
}
