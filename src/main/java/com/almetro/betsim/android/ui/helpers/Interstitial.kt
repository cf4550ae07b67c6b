/*
 * Loads an interstitial ad for the given unit and shows it as soon as it arrives, then runs the
 * caller's continuation when the ad is closed, fails to show or fails to load. Each show call
 * starts a fresh load, and the loaded ad is kept only so its full-screen callback can be attached
 * before it is displayed.
 */
package com.almetro.betsim.android.ui.helpers

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class Interstitial(
        private val context: Activity,
        private val unitId: String
) {

    private lateinit var advertising: InterstitialAd
    private var onComplete: () -> Unit = {}

    fun show(onComplete: () -> Unit = {}) {

        this.onComplete = onComplete

        InterstitialAd.load(context, unitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A load failure skips the ad, so the continuation runs right away.
                onComplete()
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                advertising = interstitialAd

                // This is attached before show, so that a dismiss or a display failure hands
                // control back to the caller.
                advertising.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdFailedToShowFullScreenContent(error: AdError) {
                        super.onAdFailedToShowFullScreenContent(error)
                        onComplete()
                    }

                    override fun onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent()
                        onComplete()
                    }
                }

                advertising.show(context)

            }

        })

    }

}
