/* Stand-in for the OfferToro SDK (not the real SDK): create reports init success; showing the
 * wall reports opened, the credits of the data file (section "ads" → "offerwalls" → "offertoro"
 * → "credits", when above 0) with the running total, then closed, each posted to the main
 * thread. */
package com.offertoro.sdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.offertoro.sdk.interfaces.OfferWallListener;

import java.util.function.Consumer;

import standin.StandInData;

public class OffersInit {

    private static final OffersInit instance = new OffersInit();

    static {
        StandInData.onReset(() -> {
            instance.listener = null;
            instance.totalCredits = 0;
        });
    }

    private OfferWallListener listener;
    private double totalCredits;

    private OffersInit() {
    }

    @NonNull
    public static OffersInit getInstance() {
        return instance;
    }

    public void create(@NonNull Activity activity) {
        report(OfferWallListener::onOTOfferWallInitSuccess);
    }

    public void setOfferWallListener(@Nullable OfferWallListener listener) {
        this.listener = listener;
    }

    public void showOfferWall(@NonNull Activity activity) {
        report(OfferWallListener::onOTOfferWallOpened);
        report(offerWallListener -> {
            JsonObject offerwalls = StandInData.section("ads").getAsJsonObject("offerwalls");
            JsonObject wall = offerwalls == null ? null : offerwalls.getAsJsonObject("offertoro");
            JsonElement credits = wall == null ? null : wall.get("credits");
            if (credits != null && credits.getAsDouble() > 0) {
                totalCredits += credits.getAsDouble();
                offerWallListener.onOTOfferWallCredited(credits.getAsDouble(), totalCredits);
            }
        });
        report(OfferWallListener::onOTOfferWallClosed);
    }

    private void report(Consumer<OfferWallListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
