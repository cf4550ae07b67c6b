/*
 * Turns per-selection user counts for one market into labelled shares. Each selection of the
 * market is matched to the stats by id, and its user count is divided by the total users over all
 * stats.
 */
package com.almetro.betsim.android.data.network.models.analytics

import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection

class ItemMarketStats(val market: Market, val stats: Map<String, SelectionStats>) {

    /**
     * Map keys are ignored; matching uses each SelectionStats id.
     */
    private val statsList = stats.values.toList()

    data class SelectionStatsProgress(
        val label: String,
        val users: Int,
        val progress: Float
    )

    fun getSelectionStatsProgress(index: Int): SelectionStatsProgress {
        val selection = market.selections[index]
        return SelectionStatsProgress(
            selection.name,
            getCountUsers(selection),
            getProgress(selection, statsList)
        )
    }

    val listSelectionStatsProgress: List<SelectionStatsProgress> get() {
        return market.selections.mapIndexed { index, _ ->
            getSelectionStatsProgress(index)
        }
    }

    private fun getProgress(selection: Selection, statsList: List<SelectionStats>): Float {
        val total = statsList.map {
            it.countUsers
        }.sum()
        val users = getCountUsers(selection)
        // Example: counts of 3 and 1 give 3 / 4 = 0.75; with no users the total is 0 and the Float
        // division yields NaN.
        return users.toFloat() / total
    }

    private fun getCountUsers(selection: Selection): Int {
        return statsList.filter {
            selection.id == it.id
        }.map {
            it.countUsers
        }.sum()
    }

}
