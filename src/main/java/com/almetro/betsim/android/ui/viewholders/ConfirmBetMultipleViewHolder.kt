/*
 * Binds one selection row of a multiple-bet confirmation list. It is a RecyclerView holder that
 * finds the market, selection, fee and event text views and a remove button once, at construction.
 * The adapter then pushes already formatted strings into those views and attaches a click listener
 * to the remove button. It holds no bet data itself; each render call only replaces the text of
 * one view.
 */
package com.almetro.betsim.android.ui.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R

class ConfirmBetMultipleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Throws at construction if the view has no context, so a holder never exists without one.
     */
    val context: Context = view.context ?: throw Exception("Context not attached in View!")

    private val textViewMarketName: TextView = view.findViewById(R.id.market_name)
    private val textViewSelectionName: TextView = view.findViewById(R.id.selection_name)
    private val textViewSelectionFee: TextView = view.findViewById(R.id.selection_fee)
    private val textViewEventName: TextView = view.findViewById(R.id.selection_event_name)

    private val buttonSelectionRemove: ViewGroup = view.findViewById(R.id.selection_btn_remove)

    fun renderMarketName(name: String) {
        textViewMarketName.text = name
    }
    fun renderSelectionName(name: String) {
        textViewSelectionName.text = name
    }
    fun renderSelectionFee(displayFee: String) {
        textViewSelectionFee.text = displayFee
    }
    fun renderEventName(name: String) {
        textViewEventName.text = name
    }

    fun setOnClickRemove(listener: View.OnClickListener) {
        buttonSelectionRemove.setOnClickListener(listener)
    }
}
