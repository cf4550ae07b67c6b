/*
 * Maps a Firebase DataSnapshot to an Event by delegating to
 * BetfairManager.factoryConstructorEvent.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.models.betfair.Event

internal object GetEventsInPlayFailureMapper : (DataSnapshot) -> Event {
    override fun invoke(snapshot: DataSnapshot) = BetfairManager.factoryConstructorEvent(snapshot)
}
