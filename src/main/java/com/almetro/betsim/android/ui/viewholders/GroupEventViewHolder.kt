/*
 * Holds the header views of an event group and colours them. The caller passes a color that tints
 * the header text, the date and expand icons through setColorFilter, and the two border strips
 * through their background. Each render call sets the drawable or text and its color together.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.almetro.betsim.android.R

class GroupEventViewHolder(val view: View) {
    private val textViewHeader: TextView =  view.findViewById(R.id.list_group_event_header_title)
    private val iconStatusExpand: ImageView = view.findViewById(R.id.icon_expand_status)
    private val iconStatusDate: ImageView = view.findViewById(R.id.icon_status_date)

    /**
     * Border strips are found by tag, not by id; the layout must contain views with these tags, or
     * the null result fails construction.
     */
    private val layoutBorderTop: LinearLayout = view.findViewWithTag("line_border_top")
    private val layoutBorderBottom: LinearLayout = view.findViewWithTag("line_border_bottom")

    fun renderBorders(color: Int) {
        layoutBorderTop.setBackgroundColor(color)
        layoutBorderBottom.setBackgroundColor(color)
    }

    fun renderHeader(text: String, color: Int) {
        textViewHeader.text = text
        textViewHeader.setTextColor(color)
    }

    fun renderIconStatusDate(drawable: Int, color: Int) {
        iconStatusDate.setImageResource(drawable)
        iconStatusDate.setColorFilter(color)
    }

    fun renderIconStatusExpand(drawable: Int, color: Int) {
        iconStatusExpand.setImageResource(drawable)
        iconStatusExpand.setColorFilter(color)
    }
}
