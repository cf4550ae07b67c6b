/*
 * Builds events from a JSON response with the factory's buildList, runs that list through the
 * pre-processor and hands the result to the success callback, so callers only see pre-processed
 * data.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Event

internal class GetEventsCacheSuccess(
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>,
    private val factory: BetfairFactory<Event>
) : (JsonObject) -> Unit {

    override fun invoke(jsonResponse: JsonObject) {
        val events = factory.buildList(jsonResponse)
        callbackSuccess(preProcessor(events))
    }
}
