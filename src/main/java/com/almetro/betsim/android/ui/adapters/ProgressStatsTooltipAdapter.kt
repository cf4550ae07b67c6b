/*
 * Lists one row per selection progress entry, in the order of the given list, each showing its
 * label, user count and progress value.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.ItemMarketStats
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.viewholders.ItemProgressStatsTooltipViewHolder

class ProgressStatsTooltipAdapter(private val items: List<ItemMarketStats.SelectionStatsProgress>) : RecyclerView.Adapter<ItemProgressStatsTooltipViewHolder>() {

    /**
     * Indexes the list directly, so a position outside 0 until items.size throws
     * IndexOutOfBoundsException; RecyclerView only binds positions below getItemCount.
     */
    private fun getItem(position: Int): ItemMarketStats.SelectionStatsProgress = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemProgressStatsTooltipViewHolder {
        return ItemProgressStatsTooltipViewHolder(parent.inflateLayout(R.layout.item_progress_stats_tooltip))
    }

    override fun getItemCount(): Int = items.size

    /**
     * The list is fixed at construction, so the rows change only when a new adapter is created.
     */
    override fun onBindViewHolder(holder: ItemProgressStatsTooltipViewHolder, position: Int) {
        val item = getItem(position)
        holder.renderSelectionName(item.label)
        holder.renderTextCountUsers(item.users)
        holder.renderProgress(item.progress)
    }
}
