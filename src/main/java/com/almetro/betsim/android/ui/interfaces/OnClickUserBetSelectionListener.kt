/*
 * Callback pair for selecting and unselecting a UserBetSelection.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.lib.user.UserBetSelection

interface OnClickUserBetSelectionListener {
    fun onSelect(userBet: UserBetSelection)
    fun onUnselected(userBet: UserBetSelection)
}
