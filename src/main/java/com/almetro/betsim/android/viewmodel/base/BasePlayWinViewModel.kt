/*
 * Shows an interstitial ad on every Nth resume of the screen and loads Facebook native ads on
 * request. Each onResume lowers a countdown kept in userPreferencesManager rather than in this
 * object. When the countdown reaches zero, the ad is shown and the countdown is reset to the
 * configured interval. Loaded native ads go into a list, and callers read them back one at a time.
 */
package com.almetro.betsim.android.viewmodel.base

import androidx.appcompat.app.AppCompatActivity

import com.facebook.ads.NativeAd
import com.almetro.betsim.android.ui.ads.AdFacebookNativeLoader
import com.almetro.betsim.android.ui.helpers.Interstitial
import com.almetro.betsim.android.viewmodel.BaseViewModel

open class BasePlayWinViewModel(
    appCompatActivity: AppCompatActivity
) : BaseViewModel(appCompatActivity) {

    private var facebookAds = ArrayList<NativeAd>()

    fun loadFacebookNativeAd(placementId: String, onComplete: () -> Unit) {
        AdFacebookNativeLoader(activity, placementId).apply {
            // Each successful load appends to the list. The result is cast to NativeAd, so any
            // other type would throw here.
            setOnSuccess { facebookAds.add(it as NativeAd) }
            // The caller's callback is tied to completion rather than to success, so
            // getFacebookAds can still return null afterwards.
            setOnComplete { onComplete() }
        }.load()
    }

    /**
     * Returns the earliest loaded ad, or null when the list is empty.
     */
    fun getFacebookAds(): NativeAd? = facebookAds.getOrNull(0)

    private fun validateAndShowInterstitialIfApply() {
        val counterConfig = (getConfig("counter_interstitial_play_win") as Number).toInt()

        // Example with an interval of 5: a stored 3 becomes 2 and is saved. A stored 1 becomes 0,
        // the ad shows, and 5 is saved.
        var counterPlayWin = userPreferencesManager.getCounterInterstitialPlayWin(counterConfig) - 1

        if (counterPlayWin <= 0) {
            Interstitial(activity, "ca-app-pub-0000000000000000/0000000000").show()

            // Restart the countdown once the interstitial has been shown
            counterPlayWin = counterConfig
        }

        userPreferencesManager.updateCounterInterstitialPlayWin(counterPlayWin)
    }

    override fun onResume() {
        super.onResume()

        validateAndShowInterstitialIfApply()
    }
}
