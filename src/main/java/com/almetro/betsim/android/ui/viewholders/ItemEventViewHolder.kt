/*
 * Binds an event row held in a plain wrapper rather than a RecyclerView.ViewHolder. The name, time
 * and score are written as text, and time and score each pair a render call that calls visible()
 * with a hide call that calls gone(). The status strip gets a background color.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class ItemEventViewHolder(val view: View) {

    private val textViewName = view.findViewById<TextView>(R.id.litem_event_name)
    private val textViewTime = view.findViewById<TextView>(R.id.litem_event_time)
    private val textViewScore = view.findViewById<TextView>(R.id.litem_event_score)
    private val layoutStatus = view.findViewById<LinearLayout>(R.id.layout_state)

    fun hideTextScore() {
        textViewScore.gone()
    }

    fun hideTextTime() {
        textViewTime.gone()
    }

    fun renderTime(text: String) {
        textViewTime.text = text
        textViewTime.visible()
    }

    fun renderScore(text: String) {
        textViewScore.text = text
        textViewScore.visible()
    }

    fun renderName(name: String) {
        textViewName.text = name
    }

    /**
     * The argument goes straight to setBackgroundColor, so it must be a resolved ARGB color value,
     * not an R.color resource id.
     */
    fun renderBackgroundStatus(color: Int) {
        layoutStatus.setBackgroundColor(color)
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        view.setOnClickListener(onClickListener)
    }
}
