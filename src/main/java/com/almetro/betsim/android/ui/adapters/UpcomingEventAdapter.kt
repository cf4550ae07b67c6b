/*
 * Feeds a RecyclerView with a mixed list of Facebook NativeAd objects and events, using each
 * item's class to choose between two row types. Ad rows are only rendered. Event rows get a click
 * listener that reports the event, and they show its name, competition, event-type icon and a
 * countdown in minutes. removeItem drops one event with an animated removal, and events filters
 * the events out of the mixed list.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.viewholders.NativeAdListEventViewHolder
import com.almetro.betsim.android.ui.viewholders.UpcomingEventViewHolder

import java.util.concurrent.TimeUnit

class UpcomingEventAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Expected to hold only NativeAd and Event objects: anything that is not an ad is treated as
     * an event and cast to Event when bound.
     */
    private var items = arrayListOf<Any>()
    /**
     * Because this is lateinit, setOnClickItemListener must run before any event row is tapped, or
     * the tap throws UninitializedPropertyAccessException.
     */
    private lateinit var listener: OnClickEventListener

    companion object {
        private const val ITEM_AD = 0
        private const val ITEM_EVENT = 1
    }

    fun setItems(items: ArrayList<Any>) {
        // Keeps the given list itself rather than a copy, so removeItem also changes the caller's
        // list.
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnClickItemListener(listener: OnClickEventListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return if (items[position] !is NativeAd) ITEM_EVENT else ITEM_AD
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): Any? {
        return if (position in 0 until items.size) {
            items[position]
        } else null
    }

    /**
     * Does nothing when the event is absent; the index is taken before removing so that
     * notifyItemRemoved gets the old position.
     */
    fun removeItem(event: Event) {
        val index = items.indexOf(event)
        if (index < 0) return
        items.remove(event)
        notifyItemRemoved(index)
    }

    val events: List<Event>
        get() = items.filterIsInstance<Event>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        items.getOrNull(position)?.let { item ->
            if (type == ITEM_AD) {
                val viewHolderAd = holder as NativeAdListEventViewHolder
                viewHolderAd.render(item as NativeAd)
            } else {
                val event: Event = item as Event
                val viewHolderEvent = holder as UpcomingEventViewHolder
                viewHolderEvent.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener.onClick(event)
                    }
                })
                render(event, viewHolderEvent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        if (viewType == ITEM_AD) {
            view = parent.inflateLayout(R.layout.ad_facebook_native)
            return NativeAdListEventViewHolder(view)
        }
        view = parent.inflateLayout(R.layout.list_item_event_upcoming)
        return UpcomingEventViewHolder(view)
    }

    private fun render(event: Event, viewHolder: UpcomingEventViewHolder) {
        val ram = App.getDeviceRAMSize(context)
        val seconds = DateUtil.getDiff(event.date, DateUtil(), TimeUnit.SECONDS)
        // Rounds the seconds up to whole minutes, so 90 seconds gives 2 and 60 gives 1, shown as
        // 2' or 1'.
        val countDown = Math.ceil(seconds / 60.toDouble()).toInt()
        // When App.getDeviceRAMSize returns less than 819.2, the competition icon is replaced by a
        // transparent color resource.
        val competitionIcon: Int = if (ram < 819.2) {
            android.R.color.transparent
        } else {
            event.competition.getResourceDrawableRegion(context)
        }
        viewHolder.renderEventName(event.getDisplayName(context))
        viewHolder.renderCompetitionName(event.competition.getDisplayName(context))
        viewHolder.renderCompetitionIcon(competitionIcon)
        viewHolder.renderEventTypeIcon(event.eventType.icon)
        val textCountDown: String = when (countDown) {
            else -> "$countDown'"
        }
        viewHolder.renderCountDown(textCountDown)
    }
}
