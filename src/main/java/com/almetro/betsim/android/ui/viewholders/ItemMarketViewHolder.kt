/*
 * Cell for a market with a name text and an inner selections list. The binder sets that list's
 * adapter and orientation through separate calls.
 */
package com.almetro.betsim.android.ui.viewholders

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R

class ItemMarketViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context

    private val textViewName = view.findViewById<TextView>(R.id.textViewMarketItemName)
    private val recyclerSelections = view.findViewById<RecyclerView>(R.id.recyclerMarketItemSelections)

    fun renderName(name: String) {
        textViewName.text = name
    }

    fun setAdapterSelections(adapter: RecyclerView.Adapter<*>) {
        recyclerSelections.adapter = adapter
    }

    fun setOrientationSelections(orientation: Int) {
        // Each call builds a new non-reversed LinearLayoutManager with the given orientation, such
        // as RecyclerView.HORIZONTAL. The inner list lays out no items until this has run at least
        // once.
        recyclerSelections.setHasFixedSize(true)
        recyclerSelections.layoutManager = LinearLayoutManager(view.context, orientation, false)
    }
}
