/*
 * Market-list callback that ignores its list, including an empty one.
 */
package com.almetro.betsim.android.ui.fragments

import com.almetro.betsim.android.data.network.models.betfair.Market

internal object MarketsLoadedCallback : (List<Market>) -> Unit {
    override fun invoke(it: List<Market>) {}
}
