/*
 * Lists reward rows in a RecyclerView, where each pair gives a score and its reward, numbered by
 * place in the list. setItems swaps the list and redraws every row.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.viewholders.ItemGameTableRowRewardViewHolder

class GameTableRewardAdapter: RecyclerView.Adapter<ItemGameTableRowRewardViewHolder>() {

    private var items: List<Pair<Int, Int>> = emptyList()

    fun setItems(items: List<Pair<Int, Int>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ItemGameTableRowRewardViewHolder {
        return ItemGameTableRowRewardViewHolder(
            parent.inflateLayout(R.layout.item_game_table_reward)
        )
    }
    override fun onBindViewHolder(holder: ItemGameTableRowRewardViewHolder, position: Int) {
        // A missing item leaves the holder unchanged, still showing whatever it last displayed.
        val item = items.getOrNull(position)
        if (item != null) {
            // The shown number is one-based: position 0 renders as 1, and position 4 as 5.
            holder.renderNumber(position + 1)
            holder.renderScore(item.first)
            holder.renderReward(item.second)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
