/* Stand-in for the AdGem SDK (not the real SDK): AdGem credits players on its server, so the app
 * hears only the offer wall's state. A registered offer-wall callback is told, posted to the main
 * thread, the state of the data file (section "ads" → "offerwalls" → "adgem" → "state"; 6 =
 * ready when absent). Showing the wall changes nothing the app can see. */
package com.adgem.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import standin.StandInData;

public class AdGem {

    private static final AdGem instance = new AdGem();

    static {
        StandInData.onReset(() -> {
            instance.offerWallCallbacks.clear();
            instance.playerMetadata = null;
        });
    }

    private final List<OfferWallCallback> offerWallCallbacks = new ArrayList<>();
    private PlayerMetadata playerMetadata;

    private AdGem() {
    }

    @Nullable
    public static AdGem get() {
        return instance;
    }

    public void setPlayerMetaData(@NonNull PlayerMetadata playerMetadata) {
        this.playerMetadata = playerMetadata;
    }

    public void registerCallback(@NonNull AdGemCallback callback) {
    }

    public void unregisterCallback(@NonNull AdGemCallback callback) {
    }

    public void registerOfferWallCallback(@NonNull OfferWallCallback callback) {
        offerWallCallbacks.add(callback);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (offerWallCallbacks.contains(callback)) {
                callback.onOfferWallStateChanged(state());
            }
        });
    }

    public void unregisterOfferWallCallback(@NonNull OfferWallCallback callback) {
        offerWallCallbacks.remove(callback);
    }

    public void showOfferWall(@NonNull Context context) {
    }

    private static int state() {
        JsonObject offerwalls = StandInData.section("ads").getAsJsonObject("offerwalls");
        JsonObject wall = offerwalls == null ? null : offerwalls.getAsJsonObject("adgem");
        JsonElement state = wall == null ? null : wall.get("state");
        return state == null ? 6 : state.getAsInt();
    }
}
