/*
 * Receives the result of the rewarded interstitial ad request started by RewardedAdLoader. A
 * loaded ad is stored on the fragment for BonusRewardRunnable to show. A failure is only logged.
 */
package com.almetro.betsim.android.ui.fragments

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

internal class RewardedAdLoadCallback(private val loader: RewardedAdLoader) : RewardedInterstitialAdLoadCallback() {
    // Called when an ad is successfully received.
    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        // This replaces any ad stored earlier, so the latest successful load is the one shown.
        loader.fragment.rewardedInterstitialAd = ad;
        Log.e("RewardedInterstitialAd", "onAdLoaded")
    }
    // Called when an ad request failed.
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.e("RewardedInterstitialAd", "onAdFailedToLoad")
    }
}
