/*
 * Wraps a bet-unselection function as a callback object and passes each selection straight to it.
 */
package com.almetro.betsim.android.ui.fragments

import com.almetro.betsim.android.lib.user.UserBetSelection

internal class UnselectBetCallback(private val unselectBet: (userBet: UserBetSelection) -> Unit) : (UserBetSelection) -> Unit {
    override fun invoke(it: UserBetSelection) {
        unselectBet(it)
    }
}
