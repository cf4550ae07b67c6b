/*
 * Backs an expandable list of in-play events. Each group is an EventType, and its children are the
 * events stored under that type's id in a map. setItems replaces both collections. addEvent,
 * removeEvent, updateMatchScore and clear edit them in place, then call notifyDataSetChanged so
 * the list redraws. Group and child views are inflated once, keep their view holder in the view
 * tag, and are reused on later binds.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.viewholders.GroupEventInPlayViewHolder
import com.almetro.betsim.android.ui.viewholders.ItemEventInPlayViewHolder

class InPlayEventAdapter(val context: Context) : BaseExpandableListAdapter() {
    private var groupItems: ArrayList<EventType> = arrayListOf()
    /**
     * Keyed by EventType id, not by group position, so a group whose id has no entry shows no
     * children.
     */
    private var childrenItems: HashMap<Int, ArrayList<Event>> = hashMapOf()
    private var onClickItemEventListener: OnClickEventListener? = null

    fun setOnClickItemEventListener(listener: OnClickEventListener) {
        onClickItemEventListener = listener
    }

    /**
     * Keeps the given collections themselves, so later add, remove and clear calls also change the
     * caller's list and map.
     */
    fun setItems(groupItems: ArrayList<EventType>, childrenItems: HashMap<Int, ArrayList<Event>>) {
        this.groupItems = groupItems
        this.childrenItems = childrenItems
        notifyDataSetChanged()
    }

    override fun getGroup(groupPosition: Int): EventType {
        return groupItems[groupPosition]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childrenItems[groupItems[groupPosition].id]?.size ?: 0
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Event {
        // A missing list yields a blank Event rather than an exception. Since getChildrenCount
        // returns 0 for such groups, this path is not normally reached.
        return childrenItems[groupItems[groupPosition].id]?.get(childPosition) ?: Event()
    }

    override fun getGroupId(groupPosition: Int): Long {
        return getGroup(groupPosition).id.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return getChild(groupPosition, childPosition).id.toLong()
    }

    /**
     * Ids come from EventType and Event ids, so stability assumes these are unique within the
     * list.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupCount(): Int {
        return groupItems.size
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val item = getGroup(groupPosition)
        val view: View
        val viewHolder: GroupEventInPlayViewHolder
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_group_event_type)
            viewHolder = GroupEventInPlayViewHolder(view)
            // The holder is kept in the tag so a recycled view can be rebound without inflating
            // the layout again.
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as GroupEventInPlayViewHolder
        }

        with(viewHolder) {
            renderGroup(item, this, isExpanded)
        }

        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val item = getChild(groupPosition, childPosition)
        val view: View
        val viewHolder: ItemEventInPlayViewHolder
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_item_event_in_play)
            viewHolder = ItemEventInPlayViewHolder(view)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ItemEventInPlayViewHolder
        }

        with(viewHolder) {
            renderItem(item, this)

            // The listener is set on every bind so a recycled row reports the event it now shows,
            // not the one it was created for.
            setOnClickListener {
                onClickItemEventListener?.onClick(item)
            }
        }

        return view
    }

    private fun renderGroup(
        eventType: EventType,
        viewHolder: GroupEventInPlayViewHolder,
        isExpanded: Boolean
    ) {
        with(viewHolder) {
            renderTitle(eventType.getName(context))
            renderIconEventType(eventType.icon)
            // Expanded groups show the down arrow and collapsed ones the up arrow.
            renderIconExpandStatus(
                if (isExpanded) R.drawable.ic_expand_down
                else R.drawable.ic_expand_up
            )
        }
    }

    private fun renderItem(
        event: Event,
        viewHolder: ItemEventInPlayViewHolder
    ) {
        val ramSize = App.getDeviceRAMSize(context)
        val eventName = event.getDisplayName(context)
        val competitionName = event.competition.getDisplayName(context)
        // Low-memory devices skip loading the region drawables
        val competitionIcon = if (ramSize < 819.2) {
            android.R.color.transparent
        } else {
            event.competition.getResourceDrawableRegion(context)
        }

        with(viewHolder) {
            // Both layouts are hidden first, and only the soccer branch below renders match
            // details. This way non-soccer rows start from the hidden state even when the view is
            // recycled.
            hideContentLayoutLive()
            hideContentLayoutTime()

            if (event.eventType.isSport(EventType.Companion.Soccer()) && event.match != null) {
                val match = event.match ?: return
                if (match.inLive()) {
                    // A live match whose time has min 67 shows 67', and one with no time shows
                    // ---.
                    val formattedTime = match.time?.let { "${it.min}'" } ?: "---"
                    renderEventTime(formattedTime)
                }
                // A home score of 2 and an away score of 1 render as 2-1.
                renderEventScore("${match.scoreHome}-${match.scoreAway}")
                renderEventStatus(match.getDisplayStatus(context))
            }

            renderEventName(eventName)
            renderCompetitionName(competitionName)
            renderCompetitionIcon(competitionIcon)
        }
    }

    fun updateMatchScore(event: Event, match: Event.Match) {
        // Looks up the list by the event's type id, so an event whose type has no list is ignored.
        childrenItems[event.eventType.id]?.let { eventsList ->
            eventsList.forEachIndexed { index, item ->
                if (item.id == event.id) {
                    // The passed event, not the stored item, gets the new match and takes over the
                    // matching slot, so the list ends up holding the caller's object.
                    event.match = match

                    eventsList[index] = event
                    childrenItems[event.eventType.id] = eventsList
                    notifyDataSetChanged()
                    // Returns from updateMatchScore itself, so only the first event with that id
                    // is replaced and the redraw happens once.
                    return
                }
            }
        }
    }

    fun removeEvent(event: Event) {
        // Removal depends on Event equality, and no redraw happens when the type has no list.
        childrenItems[event.eventType.id]?.let { eventsList ->
            eventsList.remove(event)
            childrenItems[event.eventType.id] = eventsList
            notifyDataSetChanged()
        }
    }

    fun addEvent(event: Event) {
        childrenItems[event.eventType.id]?.let { eventsList ->
            if (!eventsList.contains(event)) {
                eventsList.add(event)
                childrenItems[event.eventType.id] = eventsList
                notifyDataSetChanged()
            }
        }
    }

    fun clear() {
        // Because setItems keeps the caller's collections, this empties those too.
        groupItems.clear()
        childrenItems.clear()
        notifyDataSetChanged()
    }
}
