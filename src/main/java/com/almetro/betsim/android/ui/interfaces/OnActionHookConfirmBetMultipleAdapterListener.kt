/*
 * Callback contract for a multiple-bet confirmation list: reports each removed selection with its
 * event, and an emptied list.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.user.UserBetSelection

interface OnActionHookConfirmBetMultipleAdapterListener{
    fun onItemRemoved(event: Event, userBetSelection: UserBetSelection)
    fun onEmpty()
}
