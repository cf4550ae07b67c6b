/*
 * Shows the fragment's loaded rewarded ad, if there is one, and applies the bonus to the bet only
 * once the user earns the reward.
 */
package com.almetro.betsim.android.ui.fragments

internal class BonusRewardRunnable(private val callback: BonusCallback, private val bonus: Double) : Runnable {
    override fun run() {
        callback.fragment.rewardedInterstitialAd?.show(callback.fragment.baseActivity) {
            callback.fragment.onOddsBonusRewarded(callback.userBet, this.bonus)
        }
    }
}
