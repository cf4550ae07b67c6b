/*
 * Context callback that requests a rewarded interstitial ad with a default ad request. The result
 * arrives asynchronously in RewardedAdLoadCallback, which holds this loader so it can reach the
 * fragment.
 */
package com.almetro.betsim.android.ui.fragments

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd

internal class RewardedAdLoader(val fragment: EventMarketsFragment) : (Context) -> Unit {
    override fun invoke(context: Context) {
        RewardedInterstitialAd.load(
            context,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            AdRequest.Builder().build(),
            RewardedAdLoadCallback(this)
        )
    }
}
