package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Competition

private class GetCompetitionsCacheSuccess(
    private val callbackSuccess: (Any) -> Unit,
    private val preProcessor: (Any) -> ArrayList<Competition>,
    private val factory: BetfairFactory<*>
) : (JsonObject) -> Unit {
    /**
     * Build list of competitions for an event type from API response
     * @param jsonResponse: API response to parse
     * @return: success callback with list of competitions for event type
     */
    override fun invoke(jsonResponse: JsonObject) {
        // The preprocessor runs before callbackSuccess, so the callback gets its output rather
        // than the raw list; an empty result is still a success.
        callbackSuccess(preProcessor(factory.buildList(jsonResponse)))
    }
}
