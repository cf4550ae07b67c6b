/* Stand-in for Twitter Kit (not the real SDK): verifyCredentials answers, posted to the main
 * thread, with the "twitter" account of the data file (section "auth" → "accounts") whose token
 * matches the session's, or with HTTP 401 when none matches. */
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;
import standin.StandInData;

public class TwitterApiClient {

    private final TwitterSession session;

    public TwitterApiClient(@NonNull TwitterSession session) {
        this.session = session;
    }

    @NonNull
    public AccountService getAccountService() {
        // All three flags are ignored, so the email comes back whatever includeEmail says, while
        // the real endpoint sends it only when asked and permitted.
        return (includeEntities, skipStatus, includeEmail) -> new VerifyCredentialsCall();
    }

    private Response<User> verifyCredentials() {
        JsonObject accounts = StandInData.section("auth").getAsJsonObject("accounts");
        JsonElement account = accounts == null ? null : accounts.get("twitter");
        if (account == null || !account.isJsonObject()
                || !session.getAuthToken().token.equals(text(account.getAsJsonObject(), "token"))) {
            return Response.error(401, ResponseBody.create(MediaType.get("application/json"), "{}"));
        }
        JsonObject fields = account.getAsJsonObject();
        return Response.success(new User(text(fields, "id"), text(fields, "name"), text(fields, "userName"),
                text(fields, "email")));
    }

    private static String text(JsonObject fields, String key) {
        JsonElement value = fields.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private class VerifyCredentialsCall implements Call<User> {

        private boolean executed;
        private boolean canceled;

        @Override
        public Response<User> execute() {
            executed = true;
            return verifyCredentials();
        }

        @Override
        public void enqueue(retrofit2.Callback<User> callback) {
            // Unlike a Retrofit call, a second execute or enqueue runs again instead of throwing
            // IllegalStateException, and cancel does not stop the posted response.
            executed = true;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(this, verifyCredentials()));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCredentialsCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("http://localhost/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
