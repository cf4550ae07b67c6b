/*
 * Binds a competition reward row in a RecyclerView, showing a placement label and a reward amount.
 * A row shows either a single position (renderTextPosition) or a position range
 * (renderTextRangePosition). Both methods reset the background and left drawable of the shared
 * position view, so a recycled row does not keep the medal styling of an earlier row.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.buildStringId
import com.almetro.betsim.android.extensions.removeDrawable
import com.almetro.betsim.android.extensions.setDrawableLeft
import com.almetro.betsim.android.lib.utils.Util

class ItemCompetitionRewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val context = itemView.context
    private val textViewPosition = view.findViewById<TextView>(R.id.textView_itemCompetitionReward_textPosition)
    private val textViewReward = view.findViewById<TextView>(R.id.textView_itemCompetitionReward_textReward)

    fun renderTextPosition(position: Int) {
        // Positions outside 1 to 10 return early and leave whatever text and styling the recycled
        // view already had.
        if (position !in 1..10) return

        // Only the top three positions get a coin drawable and a gold, silver or bronze
        // background; positions 4 to 10 get no drawable and the dark primary colour.
        val idDrawable = when(position) {
            1 -> R.drawable.ic_coins_position_1
            2 -> R.drawable.ic_coins_position_2
            3 -> R.drawable.ic_coins_position_3
            else -> null
        }

        val idColor = when(position) {
            1 -> R.color.colorGold
            2 -> R.color.colorSilver
            3 -> R.color.colorBronze
            else -> R.color.colorPrimaryDark

        }

        // The label comes from buildStringId with the prefix and the position number, plus the
        // ui_text_expected string id.
        textViewPosition.text = context.buildStringId("attr_winner_position_", position.toString(), R.string.ui_text_expected)
        textViewPosition.setBackgroundResource(idColor)

        // Only one of these two lines acts: a null drawable id clears the icon, otherwise the coin
        // icon is set on the left.
        idDrawable ?: textViewPosition.removeDrawable()
        idDrawable?.let { textViewPosition.setDrawableLeft(it) }
    }

    fun renderTextRangePosition(from: Int, until: Int) {
        textViewPosition.removeDrawable()
        textViewPosition.setBackgroundResource(R.color.colorPrimaryDark)
        // The range is joined with a hyphen and put into the string format, so from 11 and until
        // 20 insert "11-20".
        textViewPosition.text =
            context.getString(R.string.attr_winners_position).format("$from-$until")
    }

    fun renderReward(reward: Int) {
        textViewReward.text = Util.formatValue(reward)
    }
}
