/* Stand-in for the IronSource SDK (not the real SDK): after init the offer wall is available;
 * showing it reports opened, the credits of the data file (section "ads" → "offerwalls" →
 * "ironsource" → "credits", when above 0 and client-side callbacks are on), then closed, each
 * posted to the main thread. Credits the listener does not accept stay pending and are offered
 * again by getOfferwallCredits. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

import java.util.function.Consumer;

import standin.StandInData;

public final class IronSource {

    public enum AD_UNIT {
        OFFERWALL
    }

    private static OfferwallListener listener;
    private static boolean available;
    private static int pendingCredits;
    private static int totalCredits;

    static {
        StandInData.onReset(() -> {
            listener = null;
            available = false;
            pendingCredits = 0;
            totalCredits = 0;
        });
    }

    private IronSource() {
    }

    /**
     * The app key and ad units are ignored and no network call is made; the wall turns available
     * on the next main-loop turn.
     */
    public static void init(@NonNull Activity activity, @NonNull String appKey, @NonNull AD_UNIT... adUnits) {
        post(() -> available = true);
        report(offerwallListener -> offerwallListener.onOfferwallAvailable(true));
    }

    public static void setOfferwallListener(@Nullable OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    public static boolean isOfferwallAvailable() {
        return available;
    }

    /**
     * Unlike the SDK, this never reports onGetOfferwallCreditsFailed; it only offers again the
     * credits still pending.
     */
    public static void getOfferwallCredits() {
        post(IronSource::offerCredits);
    }

    public static void showOfferwall() {
        if (!available) {
            report(offerwallListener -> offerwallListener.onOfferwallShowFailed(
                    new IronSourceError(1, "Offerwall is not available")));
            return;
        }
        report(OfferwallListener::onOfferwallOpened);
        post(() -> {
            JsonObject offerwalls = StandInData.section("ads").getAsJsonObject("offerwalls");
            JsonObject wall = offerwalls == null ? null : offerwalls.getAsJsonObject("ironsource");
            JsonElement credits = wall == null ? null : wall.get("credits");
            if (credits != null && credits.getAsInt() > 0) {
                pendingCredits += credits.getAsInt();
                totalCredits += credits.getAsInt();
                offerCredits();
            }
        });
        report(OfferwallListener::onOfferwallClosed);
    }

    /**
     * Both lifecycle hooks do nothing in this stub, whereas the SDK uses them to follow the
     * activity's lifecycle.
     */
    public static void onResume(@NonNull Activity activity) {
    }

    public static void onPause(@NonNull Activity activity) {
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void report(Consumer<OfferwallListener> event) {
        post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }

    private static void offerCredits() {
        if (listener != null && pendingCredits > 0 && SupersonicConfig.getConfigObj().getClientSideCallbacks()
                && listener.onOfferwallAdCredited(pendingCredits, totalCredits, false)) {
            pendingCredits = 0;
        }
    }
}
