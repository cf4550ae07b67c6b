package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.factory.BetfairFactory

/**
 * Passes the factory's build result straight to callbackSuccess; exceptions while parsing
 * propagate to the caller of invoke.
 */
private class GetCompetitionCacheSuccess(
    private val callbackSuccess: (Any) -> Unit,
    private val factory: BetfairFactory<*>
) : (JsonObject) -> Unit {
    /**
     * Build competition of one event from API response
     * @param jsonResponse: API response to parse
     * @return: success callback with competition of event
     */
    override fun invoke(jsonResponse: JsonObject) { callbackSuccess(factory.build(jsonResponse)) }
}
