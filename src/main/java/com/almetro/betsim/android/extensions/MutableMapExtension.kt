/*
 * Reports whether any map key shares the event's id, scanning keys linearly instead of using key
 * equality.
 */
package com.almetro.betsim.android.extensions

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.user.UserBetSelection

fun Map<Event, UserBetSelection>.containsEvent(event: Event): Boolean {
    this.forEach {
        if (it.key.id == event.id) {
            return true
        }
    }
    return false
}
