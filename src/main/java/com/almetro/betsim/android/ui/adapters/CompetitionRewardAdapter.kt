/*
 * Lists competition rewards, with each row showing a reward and the finishing positions it applies
 * to.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.playwin.RewardContract
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.viewholders.ItemCompetitionRewardViewHolder

class CompetitionRewardAdapter : RecyclerView.Adapter<ItemCompetitionRewardViewHolder>() {

    private var items: List<RewardContract> = emptyList()

    fun setItems(items: List<RewardContract>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemCompetitionRewardViewHolder {
        val layout = parent.inflateLayout(R.layout.item_competition_reward)
        return ItemCompetitionRewardViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: ItemCompetitionRewardViewHolder, position: Int) {
        // getOrNull leaves the row unbound if position is past the end of the list.
        items.getOrNull(position)?.let { item ->
            viewHolder.renderReward(item.reward)
            // winners comes in two shapes: a single Double position, or a list of Doubles giving a
            // range.
            val winners = item.winners
            // For example, 3.0 renders as position 3.
            if (winners is Double) {
                viewHolder.renderTextPosition(winners.toInt())
            }

            if (winners is java.util.ArrayList<*>) {
                // Every element must be a Double. With [4.0, 10.0] the row shows positions 4 to
                // 10, and a list with fewer than two entries shows no position.
                val winnersToPositionInt = winners
                    .map { it as Double }
                    .map { it.toInt() }
                winnersToPositionInt.getOrNull(0)?.let { fromPosition ->
                    winnersToPositionInt.getOrNull(1)?.let { toPosition ->
                        viewHolder.renderTextRangePosition(fromPosition, toPosition)
                    }
                }
            }
        }
    }
}
