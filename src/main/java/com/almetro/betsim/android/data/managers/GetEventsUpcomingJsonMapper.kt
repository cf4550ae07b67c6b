/*
 * Maps a Gson JsonObject to an Event by delegating to BetfairManager.factoryConstructorEvent.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Event

internal object GetEventsUpcomingJsonMapper : (JsonObject) -> Event {
    override fun invoke(json: JsonObject) = BetfairManager.factoryConstructorEvent(json)
}
