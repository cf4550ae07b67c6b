/*
 * Loads one Facebook native ad and reports the outcome through callbacks. load requests the ad
 * with this loader as listener. On success the loaded ad goes to onSuccess, and on error onFailure
 * runs. Either way, onComplete runs last. The callbacks default to no-ops, so they must be set
 * before load for their results to be seen.
 */
package com.almetro.betsim.android.ui.ads

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

/**
 * Native ad facebook loader.
 *
 */
class AdFacebookNativeLoader(
    context: Context,
    placementId: String
) : NativeAdListener {

    private val nativeAd = NativeAd(
        context,
        placementId
    )

    private var onSuccess: (ad: Ad) -> Unit = {}
    var onFailure: () -> Unit = {}
    private var onComplete: () -> Unit = {}

    fun setOnSuccess(onSuccess: (ad: Ad) -> Unit) { this.onSuccess = onSuccess }
    fun setOnComplete(onComplete: () -> Unit) { this.onComplete = onComplete }

    override fun onError(ad: Ad?, error: AdError?) {
        onFailure.invoke()
        onComplete.invoke()
    }

    override fun onAdLoaded(ad: Ad) {
        // Detaches any views registered on this ad before the caller renders it again.
        nativeAd.unregisterView()
        onSuccess.invoke(ad)
        onComplete.invoke()
    }

    override fun onAdClicked(ad: Ad?) {
    }

    override fun onLoggingImpression(ad: Ad?) {
    }

    override fun onMediaDownloaded(ad: Ad?) {
    }

    fun load() {
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(this).build())
    }
}
