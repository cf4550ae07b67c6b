/*
 * Parses event statistics and joins them with known markets. Gson fills the cache flag, status,
 * message and a ResultStats tree. buildListItemMarketStats then walks that tree, tagging each
 * SelectionStats with its selection id and status and keying it by selection and status. Each
 * group is paired with the caller's matching Market.
 */
package com.almetro.betsim.android.data.network.models.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.network.models.analytics.ItemMarketStats
import com.almetro.betsim.android.data.network.models.analytics.ResultStats
import com.almetro.betsim.android.data.network.models.analytics.SelectionStats
import com.almetro.betsim.android.data.network.models.base.BaseResponse
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection

class EventStatsResponse : BaseResponse() {
    @Expose
    @SerializedName("is_cache")
    var isCache: Boolean = false

    @Expose
    @SerializedName("status")
    var status: Int = 200

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("result")
    var resultStats: ResultStats = ResultStats()

    // Collects the selection stats of each known market, keyed by "<selectionId>-<status>"
    fun buildListItemMarketStats(markets: List<Market>): List<ItemMarketStats> {
        val list = mutableListOf<ItemMarketStats>()
        // Output order follows the iteration order of resultStats.markets, and an empty map gives
        // an empty list.
        resultStats.markets.forEach { (marketId, statsBySelection) ->
            val selectionsStats = mutableMapOf<String, SelectionStats>()
            // Each SelectionStats is changed in place, and toInt throws if a selection id is not
            // numeric.
            statsBySelection.forEach { (selectionId, statsByStatus) ->
                statsByStatus.forEach { (statusName, selectionStats) ->
                    selectionStats.id = selectionId.toInt()
                    // valueOf throws unless statusName matches a Status name exactly.
                    selectionStats.status = Selection.Status.valueOf(statusName)
                    // Selection "12" with status name S gives key "12-S", since status.name equals
                    // the matched statusName.
                    selectionsStats["$selectionId-${selectionStats.status.name}"] = selectionStats
                }
            }
            // Only the first market with an equal id is used, and stats for ids absent from
            // markets are dropped.
            markets.find { it.id == marketId }?.let {
                list.add(ItemMarketStats(it, selectionsStats))
            }
        }
        return list
    }
}
