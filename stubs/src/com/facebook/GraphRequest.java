/* Stand-in for the Facebook SDK (not the real SDK): the /me request answers, posted to the main
 * thread, with the "facebook" account of the data file (section "auth" → "accounts") whose token
 * matches, limited to the "fields" parameter (default id,name), or with null when none matches. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInData;

public class GraphRequest {

    public interface GraphJSONObjectCallback {

        void onCompleted(@Nullable JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @NonNull
    public static GraphRequest newMeRequest(@Nullable AccessToken accessToken, @Nullable GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    @NonNull
    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(@NonNull Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * The real SDK's executeAsync returns a GraphRequestAsyncTask and makes a network call, but
     * this stub returns nothing and makes no call. The response given to the callback is always
     * empty, with no error even when the object is null, whereas the real one reports a failed
     * request.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(me(), new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        JsonObject accounts = StandInData.section("auth").getAsJsonObject("accounts");
        JsonElement account = accounts == null ? null : accounts.get("facebook");
        if (accessToken == null || account == null || !account.isJsonObject()
                || !accessToken.getToken().equals(text(account.getAsJsonObject(), "token"))) {
            return null;
        }
        JsonObject fields = account.getAsJsonObject();
        try {
            String name = text(fields, "name");
            String lastName = text(fields, "lastName");
            JSONObject all = new JSONObject()
                    .put("id", text(fields, "id"))
                    .put("name", ((name == null ? "" : name) + " " + (lastName == null ? "" : lastName)).trim())
                    .put("first_name", name)
                    .put("last_name", lastName)
                    .put("email", text(fields, "email"));
            JSONObject chosen = new JSONObject().put("id", all.opt("id"));
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                chosen.putOpt(field.trim(), all.opt(field.trim()));
            }
            return chosen;
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(JsonObject fields, String key) {
        JsonElement value = fields.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
