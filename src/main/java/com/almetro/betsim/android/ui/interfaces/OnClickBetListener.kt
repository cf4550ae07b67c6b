/*
 * Single-method callback that hands a clicked Bet to its listener.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Bet

interface OnClickBetListener{
    fun onClick(bet: Bet)
}
