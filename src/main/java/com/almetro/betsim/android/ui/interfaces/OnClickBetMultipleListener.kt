/*
 * Single-method callback that receives a clicked Bet.Multiple instead of a general Bet.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Bet

interface OnClickBetMultipleListener{
    fun onClick(bet: Bet.Multiple)
}
