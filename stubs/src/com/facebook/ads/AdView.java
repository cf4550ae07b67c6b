/* Stand-in for Facebook Audience Network (not the real SDK): a banner that always loads and then
 * shows a plain grey box with the word "Ad". Events go, posted to the main thread, to the listener
 * of the load config passed to loadAd (loaded, then impression); loadAd() without one reports
 * nothing. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import standin.AdPlaceholder;

public class AdView extends FrameLayout implements Ad {

    private final AdSize adSize;

    public AdView(@NonNull Context context, @NonNull String placementId, @NonNull AdSize adSize) {
        super(context);
        this.adSize = adSize;
    }

    @NonNull
    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    @Override
    public void loadAd() {
        loadAd(buildLoadAdConfig().build());
    }

    public void loadAd(@NonNull AdViewLoadConfig config) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            TextView placeholder = AdPlaceholder.of(getContext());
            removeAllViews();
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT,
                    Math.round(adSize.height * getResources().getDisplayMetrics().density)));
            if (config.listener != null) {
                config.listener.onAdLoaded(this);
            }
        });
        handler.post(() -> {
            if (config.listener != null) {
                config.listener.onLoggingImpression(this);
            }
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
    }

    public static class AdViewLoadConfigBuilder {

        private AdListener listener;

        @NonNull
        public AdViewLoadConfigBuilder withAdListener(@Nullable AdListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }

    public static class AdViewLoadConfig {

        final AdListener listener;

        AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }
}
