/* Stand-in for Twitter Kit (not the real SDK): authorising signs in at once with the "twitter"
 * account of the data file (section "auth" → "accounts"): success with a session of its token,
 * secret and userName, or failure when the file names none, posted to the main thread. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import standin.StandInData;

public class TwitterAuthClient {

    public TwitterAuthClient() {
        Twitter.getInstance();
    }

    public void authorize(@NonNull Activity activity, @NonNull Callback<TwitterSession> callback) {
        JsonObject accounts = StandInData.section("auth").getAsJsonObject("accounts");
        JsonElement account = accounts == null ? null : accounts.get("twitter");
        TwitterSession session = account == null || !account.isJsonObject() ? null : new TwitterSession(
                new TwitterAuthToken(account.getAsJsonObject().get("token").getAsString(),
                        account.getAsJsonObject().get("secret").getAsString()),
                account.getAsJsonObject().get("userName").getAsString());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (session == null) {
                callback.failure(new TwitterException("Authorization failed, request was canceled."));
            } else {
                callback.success(new Result<>(session, null));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }
}
