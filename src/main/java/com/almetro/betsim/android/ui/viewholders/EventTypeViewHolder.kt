/*
 * Holds the views of one event-type list item, found once from the given view. It fills in the
 * name, a preformatted event count and an icon drawable resource, and setOnClickListener attaches
 * the listener to the whole item view. It is a plain holder, not a RecyclerView.ViewHolder.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R

class EventTypeViewHolder(val view: View) {
    private val textViewName: TextView = view.findViewById(R.id.litem_event_type_name)
    private val textViewEventCount: TextView = view.findViewById(R.id.litem_event_type_count)
    private val imageIcon: ImageView = view.findViewById(R.id.litem_event_type_icon)

    fun renderName(name: String) {
        textViewName.text = name
    }

    fun renderDisplayEventCount(displayText: String) {
        textViewEventCount.text = displayText
    }

    fun renderIcon(icon: Int) {
        imageIcon.setImageResource(icon)
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
