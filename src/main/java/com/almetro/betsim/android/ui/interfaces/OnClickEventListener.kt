/*
 * Single-method callback that hands a clicked Event to its listener.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Event

interface OnClickEventListener{
    fun onClick(event: Event)
}
