/*
 * Cell that shows a market title above an inner vertical list of per-selection stats. The adapter
 * for that list is chosen each time stats are bound.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.ItemMarketStats
import com.almetro.betsim.android.ui.adapters.ProgressStatsBalancerAdapter
import com.almetro.betsim.android.ui.adapters.ProgressStatsTooltipAdapter

class ItemMarketStatsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    private val textViewTitle = view.findViewById<TextView>(R.id.textView_itemMarketStats_textTitle)
    private val recyclerViewSelectionStats = view.findViewById<RecyclerView>(R.id.recyclerView_itemMarketStats_recyclerViewSelectionStats)

    init {
        // The inner list runs top to bottom, not reversed, and keeps a fixed size. Nested
        // scrolling is off so the outer list carries the scroll.
        recyclerViewSelectionStats.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        recyclerViewSelectionStats.setHasFixedSize(true)
        recyclerViewSelectionStats.isNestedScrollingEnabled = false
    }

    fun renderTitle(title: String) {
        textViewTitle.text = title
    }

    fun renderMarketStats(itemMarketStats: ItemMarketStats) {
        // More than two selections use the tooltip adapter on listSelectionStatsProgress, while
        // two or fewer, including none, use the balancer adapter on the whole stats object: 3
        // selections give tooltips and 2 give the balancer. A new adapter is built on every call.
        if (itemMarketStats.market.selections.size > 2) {
            recyclerViewSelectionStats.adapter = ProgressStatsTooltipAdapter(itemMarketStats.listSelectionStatsProgress)
        } else {
            recyclerViewSelectionStats.adapter = ProgressStatsBalancerAdapter(itemMarketStats)
        }
    }
}
