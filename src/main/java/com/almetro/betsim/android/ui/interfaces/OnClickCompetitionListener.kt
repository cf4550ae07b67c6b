/*
 * Single-method callback that hands a clicked Competition to its listener.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Competition

interface OnClickCompetitionListener{
    fun onClick(competition: Competition)
}
