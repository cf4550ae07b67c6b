/* Stand-in for Facebook Audience Network (not the real SDK): a native ad that always loads, with
 * plain placeholder texts. Events go, posted to the main thread, to the listener of the load
 * config passed to loadAd (media downloaded, then loaded; an impression once the ad is registered
 * with its views; clicks on the clickable views); loadAd() without one reports nothing. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> clickableViews = new ArrayList<>();
    private NativeAdListener listener;

    public NativeAd(@NonNull Context context, @NonNull String placementId) {
    }

    @NonNull
    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    @Override
    public void loadAd() {
        loadAd(buildLoadAdConfig().build());
    }

    public void loadAd(@NonNull NativeAdLoadConfig config) {
        listener = config.listener;
        report(() -> listener.onMediaDownloaded(this));
        report(() -> listener.onAdLoaded(this));
    }

    /**
     * This is fixed text, as with each text getter below, whereas the real NativeAd returns the
     * loaded ad's own assets.
     */
    @NonNull
    public String getAdvertiserName() {
        return "Advertiser";
    }

    @NonNull
    public String getAdBodyText() {
        return "Sponsored content";
    }

    @NonNull
    public String getAdSocialContext() {
        return "";
    }

    public boolean hasCallToAction() {
        return true;
    }

    @NonNull
    public String getAdCallToAction() {
        return "Learn more";
    }

    @NonNull
    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * This stub ignores the view and both media views, which the real SDK fills with the ad's
     * content. It also reports the impression at once, rather than once the ad is seen.
     */
    public void registerViewForInteraction(@NonNull View view, @Nullable MediaView mediaView,
                                           @Nullable MediaView adIconView, @Nullable List<View> clickableViews) {
        unregisterView();
        if (clickableViews != null) {
            this.clickableViews.addAll(clickableViews);
        }
        for (View clickable : this.clickableViews) {
            clickable.setOnClickListener(v -> report(() -> listener.onAdClicked(this)));
        }
        report(() -> listener.onLoggingImpression(this));
    }

    public void unregisterView() {
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(null);
        }
        clickableViews.clear();
    }

    @Override
    public void destroy() {
        unregisterView();
        listener = null;
    }

    private void report(Runnable event) {
        handler.post(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }

    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        @NonNull
        public NativeAdLoadConfigBuilder withAdListener(@Nullable NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public NativeAdLoadConfig build() {
            return new NativeAdLoadConfig(listener);
        }
    }

    public static class NativeAdLoadConfig {

        final NativeAdListener listener;

        NativeAdLoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
