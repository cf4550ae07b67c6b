/*
 * Keeps only markets that have at least one selection, in their original order, and returns a new
 * list, which is empty when none qualify.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Market

internal object GetMarketsPreprocessor : ((List<Market>) -> List<Market>) {

    override fun invoke(markets: List<Market>): List<Market> {
        val marketList: ArrayList<Market> = arrayListOf()

        markets.forEach {
            if (it.selections.isNotEmpty()) {
                marketList.add(it)
            }
        }

        return marketList

    }

}
