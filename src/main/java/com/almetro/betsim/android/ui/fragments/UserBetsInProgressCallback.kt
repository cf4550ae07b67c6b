/*
 * Callback for the in-progress bet list that ignores whatever list it receives.
 */
package com.almetro.betsim.android.ui.fragments

import com.almetro.betsim.android.lib.user.UserBetSelection

internal object UserBetsInProgressCallback : (List<UserBetSelection>) -> Unit {
    override fun invoke(list: List<UserBetSelection>) {}
}
