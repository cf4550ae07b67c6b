/* Stand-in for RateThisApp (not the real library): onCreate counts launches and keeps the first
 * launch date in the SharedPreferences "rate_this_app" ("install_date", "launch_times",
 * "opt_out"); showRateDialogIfNeeded shows the rate dialog once both the configured days and
 * launches are reached, until the user answers yes or no ("later" starts the count again). */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.concurrent.TimeUnit;

import standin.StandInData;

public class RateThisApp {

    private static Config config = new Config();
    private static Callback callback;

    static {
        StandInData.onReset(() -> {
            config = new Config();
            callback = null;
        });
    }

    private RateThisApp() {
    }

    public static void onCreate(@NonNull Context context) {
        SharedPreferences preferences = preferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains("install_date")) {
            editor.putLong("install_date", System.currentTimeMillis());
        }
        editor.putInt("launch_times", preferences.getInt("launch_times", 0) + 1).apply();
    }

    public static void init(@NonNull Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(@Nullable Callback callback) {
        RateThisApp.callback = callback;
    }

    public static boolean showRateDialogIfNeeded(@NonNull Context context) {
        SharedPreferences preferences = preferences(context);
        long installedDays = TimeUnit.MILLISECONDS.toDays(
                System.currentTimeMillis() - preferences.getLong("install_date", System.currentTimeMillis()));
        if (preferences.getBoolean("opt_out", false) || installedDays < config.installDays
                || preferences.getInt("launch_times", 0) < config.launchTimes) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle(text(context, config.titleId, "Rate this app"))
                .setMessage(text(context, config.messageId, "Would you rate this app?"))
                .setPositiveButton(text(context, config.yesButtonId, "Rate now"), (dialog, which) -> {
                    preferences.edit().putBoolean("opt_out", true).apply();
                    if (callback != null) {
                        callback.onYesClicked();
                    }
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton(text(context, config.noButtonId, "No, thanks"), (dialog, which) -> {
                    preferences.edit().putBoolean("opt_out", true).apply();
                    if (callback != null) {
                        callback.onNoClicked();
                    }
                })
                .setNeutralButton(text(context, config.cancelButtonId, "Later"), (dialog, which) -> {
                    preferences.edit().remove("install_date").remove("launch_times").apply();
                    if (callback != null) {
                        callback.onCancelClicked();
                    }
                })
                .show();
        return true;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    private static String text(Context context, int resId, String fallback) {
        return resId == 0 ? fallback : context.getString(resId);
    }

    public interface Callback {

        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static class Config {

        /**
         * Fixed at the library's defaults of 7 days and 10 launches; this stub has no Config(int,
         * int) constructor to change them.
         */
        private final int installDays = 7;
        private final int launchTimes = 10;
        private int titleId;
        private int messageId;
        private int yesButtonId;
        private int noButtonId;
        private int cancelButtonId;

        public void setTitle(@StringRes int titleId) {
            this.titleId = titleId;
        }

        public void setMessage(@StringRes int messageId) {
            this.messageId = messageId;
        }

        public void setYesButtonText(@StringRes int yesButtonId) {
            this.yesButtonId = yesButtonId;
        }

        public void setNoButtonText(@StringRes int noButtonId) {
            this.noButtonId = noButtonId;
        }

        public void setCancelButtonText(@StringRes int cancelButtonId) {
            this.cancelButtonId = cancelButtonId;
        }
    }
}
