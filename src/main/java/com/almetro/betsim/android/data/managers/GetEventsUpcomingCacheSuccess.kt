/*
 * Builds events from a JSON response with the factory's builder, using GetEventsUpcomingJsonMapper
 * as the mapper, then passes the pre-processed list to the success callback.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Event

internal class GetEventsUpcomingCacheSuccess(
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>,
    private val factory: BetfairFactory<Event>
) : (JsonObject) -> Unit {
    override fun invoke(jsonResponse: JsonObject) {
        val events = factory.builder(jsonResponse, GetEventsUpcomingJsonMapper)
        callbackSuccess(preProcessor(events))
    }
}
