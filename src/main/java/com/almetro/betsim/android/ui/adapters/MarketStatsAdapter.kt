/*
 * Lists market stats for one event in a RecyclerView. setItems replaces the list and the event
 * together and redraws every row. Each row title is the market's display name for the event's type
 * id, and the view holder draws the stats themselves.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.ItemMarketStats
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.viewholders.ItemMarketStatsViewHolder

class MarketStatsAdapter : RecyclerView.Adapter<ItemMarketStatsViewHolder>() {
    private var items: List<ItemMarketStats> = emptyList()
    /**
     * Replaced by setItems together with items; onBindViewHolder reads its eventType id to build
     * row titles.
     */
    private var event: Event = Event()

    fun setItems(items: List<ItemMarketStats>, event: Event) {
        this.items = items
        this.event = event
        notifyDataSetChanged()
    }

    private fun getItem(position: Int): ItemMarketStats {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemMarketStatsViewHolder, position: Int) {
        val item = getItem(position)
        val market = item.market
        val context = holder.itemView.context
        // The title depends on the current event, so stats set with another event get titles for
        // that event's type.
        holder.renderTitle(market.getDisplayName(context, event.eventType.id))
        holder.renderMarketStats(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMarketStatsViewHolder {
        return ItemMarketStatsViewHolder(parent.inflateLayout(R.layout.item_market_stats))
    }
}
