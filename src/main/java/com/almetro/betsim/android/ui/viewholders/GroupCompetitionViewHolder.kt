/*
 * Holds the header views of an expandable competition group: its title, a region flag and an
 * expand-state arrow, all found once from the given view. The flag is set only through showFlag,
 * which makes it visible before loading the drawable, and is cleared through hideFlag.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible

class GroupCompetitionViewHolder(val view: View) {
    private val textViewTitle: TextView =  view.findViewById(R.id.list_group_competition_title)
    private val imageFlag: ImageView = view.findViewById(R.id.litem_competition_region)
    private val iconExpandStatus: ImageView = view.findViewById(R.id.icon_expand_status)

    private fun renderFlag(drawableFlag: Int) {
        imageFlag.setImageResource(drawableFlag)
    }

    fun renderTitle(text: String) {
        textViewTitle.text = text
    }

    /**
     * Expanded groups get ic_expand_down and collapsed groups get ic_expand_up.
     */
    fun renderIconExpandStatus(isExpanded: Boolean) {
        iconExpandStatus.setImageResource(
            if (isExpanded) R.drawable.ic_expand_down
            else R.drawable.ic_expand_up
        )
    }

    /**
     * Besides removing the view from the layout, this replaces its image with transparent, so the
     * previous flag drawable no longer stays set.
     */
    fun hideFlag() {
        imageFlag.gone()
        imageFlag.setImageResource(android.R.color.transparent)
    }

    fun showFlag(drawableFlag: Int) {
        imageFlag.visible()
        renderFlag(drawableFlag)
    }
}
