/*
 * Row of a reward table with three text cells. The position number is shown as its plain decimal
 * string, so 3 becomes "3". Score and reward both pass through Util.formatValue, so they share one
 * number format.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util

class ItemGameTableRowRewardViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val textViewNumber = view.findViewById<TextView>(R.id.textView_itemGameTableReward_textNumber)
    private val textViewScore = view.findViewById<TextView>(R.id.textView_itemGameTableReward_textScore)
    private val textViewReward = view.findViewById<TextView>(R.id.textView_itemGameTableReward_textReward)

    fun renderNumber(n: Int) {
        textViewNumber.text = n.toString()
    }

    fun renderScore(score: Int) {
        textViewScore.text = Util.formatValue(score)
    }

    fun renderReward(reward: Int) {
        textViewReward.text = Util.formatValue(reward)
    }
}
