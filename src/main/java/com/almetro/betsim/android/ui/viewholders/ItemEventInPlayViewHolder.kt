/*
 * Wraps one inflated event row, looks up its child views once in the constructor and lets a binder
 * fill them through separate render calls. Most setters only write text. The time and status
 * setters also call visible() on their enclosing layouts, and the two hide methods call gone() on
 * those same layouts. A binder therefore picks between the time block and the live block by which
 * of these calls it makes.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class ItemEventInPlayViewHolder(val view: View) {

    private val textViewEventName = view.findViewById<TextView>(R.id.litem_event_name)
    /**
     * The time view is looked up with an id from the alt R class, while every other id here comes
     * from the main R class.
     */
    private val textViewEventTime = view.findViewById<TextView>(com.almetro.betsim.android.alt.R.id.event_time)
    private val textViewEventScore = view.findViewById<TextView>(R.id.event_score)
    private val textViewEventStatus = view.findViewById<TextView>(R.id.event_status)
    private val textViewCompetitionName = view.findViewById<TextView>(R.id.litem_competition_name)
    private val iconCompetition = view.findViewById<ImageView>(R.id.litem_competition_icon)
    private val layoutContentTime = view.findViewById<LinearLayout>(R.id.content_time)
    private val layoutContentLive = view.findViewById<LinearLayout>(R.id.content_live)

    fun renderEventName(name: String) {
        textViewEventName.text = name
    }

    fun renderEventTime(time: String) {
        textViewEventTime.text = time
        layoutContentTime.visible()
    }

    fun renderEventScore(score: String) {
        textViewEventScore.text = score
    }

    fun renderEventStatus(status: String) {
        textViewEventStatus.text = status
        layoutContentLive.visible()
    }

    fun renderCompetitionName(name: String) {
        textViewCompetitionName.text = name
    }

    fun renderCompetitionIcon(icon: Int) {
        // visible() runs first so that a view hidden for an earlier item is shown again; for
        // android.R.color.transparent the gone() call comes last and wins, and setImageResource
        // still runs with that id in both cases.
        iconCompetition.visible()
        if (icon == android.R.color.transparent){
            iconCompetition.gone()
        }
        iconCompetition.setImageResource(icon)
    }

    fun hideContentLayoutTime() {
        layoutContentTime.gone()
    }

    fun hideContentLayoutLive() {
        layoutContentLive.gone()
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        view.setOnClickListener(onClickListener)
    }
}
