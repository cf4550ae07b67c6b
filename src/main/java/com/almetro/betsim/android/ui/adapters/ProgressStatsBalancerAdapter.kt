/*
 * Wraps one ItemMarketStats in a RecyclerView adapter that always shows exactly one row.
 * getItemCount is fixed at 1, and onBindViewHolder ignores the position and hands the same stats
 * object to the view holder, which does all the drawing.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.ItemMarketStats
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.viewholders.ItemProgressStatsBalancerViewHolder

class ProgressStatsBalancerAdapter(val itemMarketStats: ItemMarketStats) : RecyclerView.Adapter<ItemProgressStatsBalancerViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemProgressStatsBalancerViewHolder {
        return ItemProgressStatsBalancerViewHolder(parent.inflateLayout(R.layout.item_progress_stats_balancer))
    }

    override fun onBindViewHolder(holder: ItemProgressStatsBalancerViewHolder, position: Int) {
        holder.renderData(itemMarketStats)
    }

    override fun getItemCount(): Int = 1
}
