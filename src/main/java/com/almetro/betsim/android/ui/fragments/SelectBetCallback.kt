/*
 * Wraps a bet-selection function as a callback object and passes each selection straight to it.
 */
package com.almetro.betsim.android.ui.fragments

import com.almetro.betsim.android.lib.user.UserBetSelection

internal class SelectBetCallback(private val selectBet: (userBet: UserBetSelection) -> Unit) : (UserBetSelection) -> Unit {
    override fun invoke(it: UserBetSelection) {
        selectBet(it)
    }
}
