/*
 * Turns a JSON callback into a market-list callback: it builds Market objects from the response
 * with BetfairManager.buildList, passes them through the preprocessor, and hands the result to
 * onSuccess.
 */
package com.almetro.betsim.android.data.managers

import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.Market

internal class GetMarketsCallbackSuccess(
        private val onSuccess: (List<Market>) -> Unit,
        private val preprocessor: ((List<Market>) -> List<Market>)
) : (JsonObject) -> Unit {

    override fun invoke(jsonResponse: JsonObject) {
        onSuccess(
            preprocessor(
                BetfairManager.buildList(
                        Market::class.java,
                        jsonResponse
                )
            )
        )
    }

}
