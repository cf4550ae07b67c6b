package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.EventType

private class GetEventTypesCacheSuccess(
    private val callbackSuccess: (Any) -> Unit,
    private val preProcessor: (Any) -> ArrayList<EventType>,
    private val factory: BetfairFactory<*>
) : (JsonObject) -> Unit {
    /**
     * Build list of event types from API response
     * @param jsonResponse: API response to parse
     * @return: success callback with list of event types
     */
    override fun invoke(jsonResponse: JsonObject) {
        // The preprocessor runs before callbackSuccess, so the callback gets its output; an empty
        // result is still a success.
        callbackSuccess(preProcessor(factory.buildList(jsonResponse)))
    }
}
