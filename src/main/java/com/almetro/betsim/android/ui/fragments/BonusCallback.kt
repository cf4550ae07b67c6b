/*
 * Takes a bonus amount for one bet selection and hands it to the UI thread, where
 * BonusRewardRunnable shows the rewarded ad.
 */
package com.almetro.betsim.android.ui.fragments

import com.almetro.betsim.android.lib.user.UserBetSelection

internal class BonusCallback(
    val fragment: EventMarketsFragment,
    val userBet: UserBetSelection
) : (Double) -> Unit {
    override fun invoke(bonus: Double) {
        fragment.baseActivity.runOnUiThread(
            BonusRewardRunnable(this, bonus)
        )
    }
}
