/*
 * Holds the header views of an in-play event group, found once from the given view: a title, an
 * event-type icon and an expand-state icon. Unlike the competition header, the caller picks the
 * expand drawable itself and passes its resource id.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R

class GroupEventInPlayViewHolder(val view: View) {
    private val textViewTitle: TextView =  view.findViewById(R.id.list_group_event_type_header_title)
    private val icon: ImageView = view.findViewById(R.id.list_group_event_type_header_icon)
    private val iconExpandStatus: ImageView = view.findViewById(R.id.icon_expand_status)

    fun renderTitle(title: String) {
        textViewTitle.text = title
    }

    fun renderIconEventType(drawable: Int) {
        icon.setImageResource(drawable)
    }

    fun renderIconExpandStatus(drawable: Int) {
        iconExpandStatus.setImageResource(drawable)
    }
}
