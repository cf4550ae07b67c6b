/*
 * Binds a competition list row: it sets the name text and sends clicks on the whole row to the
 * given listener.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R

class ItemCompetitionViewHolder(val view: View) {
    private val textViewName: TextView = view.findViewById(R.id.litem_competition_name)
    fun renderName(name: String) {
        textViewName.text = name
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
