/*
 * Binds the fields of one upcoming-event row in a RecyclerView list. Callers pass a name, a
 * countdown text and drawable resource ids through the render methods, plus a click listener for
 * the whole row. Each method writes only one widget, so callers can choose which ones to call on
 * each bind.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class UpcomingEventViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    private val iconEventType: ImageView = view.findViewById(R.id.event_type_icon)
    private val eventName: TextView = view.findViewById(R.id.ad_headline)
    private val countDown: TextView = view.findViewById(R.id.event_time_countdown)
    private val competitionName: TextView = view.findViewById(R.id.competition_name)
    private val competitionIcon: ImageView = view.findViewById(R.id.competition_icon)
    private val layoutStateColor: LinearLayout = view.findViewById(R.id.layout_state_color)

    fun renderEventName(name : String) {
        eventName.text = name
    }

    fun renderCompetitionName(name : String) {
        competitionName.text = name
    }

    fun renderCompetitionIcon(drawable : Int) {
        // The icon is made visible first because a recycled holder may still have it hidden from
        // an earlier row. For example, binding a real drawable after a transparent one shows the
        // icon again.
        competitionIcon.visible()
        competitionIcon.setImageResource(drawable)
        // A transparent drawable means there is no icon to show
        if (drawable == android.R.color.transparent) {
            competitionIcon.gone()
        }
    }

    fun renderEventTypeIcon(drawable : Int) {
        iconEventType.setImageResource(drawable)
    }

    fun renderCountDown(text : String) {
        countDown.text = text
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        view.setOnClickListener(onClickListener)
    }
}
