/*
 * Wraps a Facebook banner AdView and places it into a container supplied at load time. load clears
 * the container, adds the view and requests an ad with this object as listener, and any exception
 * is reported to Crashlytics. Success is signalled when an impression is logged, not when the ad
 * loads. Both the error and impression paths call onComplete after their own callback. destroy
 * releases the AdView.
 */
package com.almetro.betsim.android.ui.ads

import android.content.Context
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Banner ad facebook.
 *
 */
class AdFacebookBannerLoader(
    context: Context,
    private val placementId: String,
    adSize: AdSize
) : AdListener {

    private val adView = AdView(
        context,
        placementId,
        adSize
    ).also { it.buildLoadAdConfig().withAdListener(this) }

    var onSuccess: () -> Unit = {}
    var onFailure: () -> Unit = {}
    private var onComplete: () -> Unit = {}

    fun setOnComplete(onComplete: () -> Unit) { this.onComplete = onComplete }

    fun load(container: ViewGroup?) {
        try {
            // Clearing first means a repeat load does not add the same AdView to the container
            // twice.
            container?.removeAllViews()
            container?.addView(adView)
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(this).build())
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun onError(ad: Ad?, error: AdError?) {
        onFailure.invoke()
        onComplete.invoke()
    }

    override fun onAdLoaded(ad: Ad?) {
    }

    override fun onAdClicked(ad: Ad?) {
    }

    /**
     * onAdLoaded does nothing, so onSuccess fires only once the impression is logged.
     */
    override fun onLoggingImpression(ad: Ad?) {
        onSuccess.invoke()
        onComplete.invoke()
    }

    fun destroy() {
        adView.destroy()
    }
}
