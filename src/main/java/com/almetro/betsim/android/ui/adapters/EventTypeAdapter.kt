/*
 * Lists event types in a plain ListView adapter, one row per type with its name, a pluralised
 * event count and its icon. setItems and clear swap the backing list and redraw. Row views are
 * reused through a holder kept in the view tag, and a click on a row hands its EventType to the
 * listener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.interfaces.OnClickEventTypeListener
import com.almetro.betsim.android.ui.viewholders.EventTypeViewHolder

class EventTypeAdapter(private val context: Context) : BaseAdapter() {

    private var onClickEventTypeListener: OnClickEventTypeListener? = null
    private var items: List<EventType> = emptyList()

    fun setItems(items: List<EventType>) {
        this.items = items

        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: OnClickEventTypeListener) {
        onClickEventTypeListener = listener
    }

    fun clear() {
        // A new empty list is assigned rather than emptying the one passed to setItems, so the
        // caller's list is left unchanged.
        items = emptyList()

        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int) = items[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val item = items[position]
        val viewHolder: EventTypeViewHolder

        var localView = view
        if (localView == null) {
            localView = parent.inflateLayout(R.layout.list_item_event_type)
            viewHolder = EventTypeViewHolder(localView)
            localView.tag = viewHolder
        } else {
            viewHolder = localView.tag as EventTypeViewHolder
        }

        render(item, viewHolder)

        // Set on each bind because a reused row may have belonged to another event type.
        viewHolder.setOnClickListener(View.OnClickListener {
            onClickEventTypeListener?.onClick(item)
        })

        return localView
    }

    private fun render(eventType: EventType, viewHolder: EventTypeViewHolder) {
        viewHolder.renderName(eventType.getName(context))
        // eventCount both picks the plural form and fills the format argument, so in English a
        // count of 1 selects the "one" form with 1 inserted.
        viewHolder.renderDisplayEventCount(
            context.resources.getQuantityString(
                R.plurals.ui_msg_events,
                eventType.eventCount,
                eventType.eventCount
            )
        )
        viewHolder.renderIcon(eventType.icon)
    }
}
