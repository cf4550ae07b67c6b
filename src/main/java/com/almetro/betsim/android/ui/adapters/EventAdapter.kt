/*
 * Shows events in an expandable list, grouped under string keys that map to event lists in
 * childrenItems. A key that parses to the integer id of R.string.ui_label_in_play marks the live
 * group. That group is shown with the resource's text, the colorFourth colour and a clock icon,
 * while every other key is shown as its own text. addEvent and removeEvent find groups by an
 * event's friendly date, and updateMatchScore refreshes a live event's match data in place. Group
 * and child views are reused through a view holder kept in the view's tag, and a child click
 * passes its event to the listener.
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
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.viewholders.GroupEventViewHolder
import com.almetro.betsim.android.ui.viewholders.ItemEventViewHolder

class EventAdapter(val context: Context) : BaseExpandableListAdapter() {
    private var onItemClickListener: OnClickEventListener? = null
    private var groupItems = ArrayList<String>()
    private var childrenItems = HashMap<String, ArrayList<Event>>()

    /**
     * The passed list and map are kept as references, not copies, so addEvent, removeEvent,
     * updateMatchScore and clear also change the caller's collections.
     */
    fun setItems(groupItems: ArrayList<String>, childrenItems: HashMap<String, ArrayList<Event>>) {
        this.groupItems = groupItems
        this.childrenItems = childrenItems

        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnClickEventListener) {
        onItemClickListener = listener
    }

    override fun getGroup(groupPosition: Int): String {
        return groupItems[groupPosition]
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A group key with no entry in the map counts as having no children.
        return childrenItems[groupItems[groupPosition]]?.size ?: 0
    }

    override fun getChild(groupPosition: Int, childPozition: Int): Event {
        return (childrenItems[groupItems[groupPosition]] ?: ArrayList<Event>())[childPozition]
    }

    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun getGroupCount(): Int {
        return groupItems.size
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        view: View?,
        parent: ViewGroup
    ): View {
        val groupItem = getGroup(groupPosition)
        // The isInteger check keeps toInt from running on date-style keys. Only a key equal to the
        // in-play resource id counts as the live group.
        val isInPlay = Util.isInteger(groupItem) && groupItem.toInt() == R.string.ui_label_in_play

        val viewHolder: GroupEventViewHolder

        var localView = view
        // A new view gets a new holder stored in its tag, while a reused view takes the holder
        // already stored there.
        if (localView == null) {
            localView = parent.inflateLayout(R.layout.list_group_event)
            viewHolder = GroupEventViewHolder(localView)
            localView.tag = viewHolder
        } else {
            viewHolder = localView.tag as GroupEventViewHolder
        }

        renderGroup(groupItem, isInPlay, isExpanded, viewHolder)

        return localView
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        view: View?,
        parent: ViewGroup
    ): View {
        val item = getChild(groupPosition, childPosition)
        val viewHolder: ItemEventViewHolder

        var localView = view
        if (localView == null) {
            localView = parent.inflateLayout(R.layout.list_item_event)
            viewHolder = ItemEventViewHolder(localView)
            localView.tag = viewHolder
        } else {
            viewHolder = localView.tag as ItemEventViewHolder
        }

        renderItem(item, viewHolder)

        // The listener is set on every bind because a reused row may have shown a different event.
        viewHolder.setOnClickListener(View.OnClickListener {
            onItemClickListener?.onClick(item)
        })

        return localView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    private fun renderGroup(
        groupItem: String,
        isInPlay: Boolean,
        isExpanded: Boolean,
        viewHolder: GroupEventViewHolder
    ) {
        val color = Util.getColor(
            context,
            if (isInPlay) R.color.colorFourth else R.color.colorPrimary
        )

        var groupName = groupItem
        if (isInPlay) {
            // The live group's key is a resource id in text form, so it is turned back into an Int
            // to load the label.
            groupName = context.resources.getString(groupItem.toInt())
        }

        viewHolder.renderBorders(color)
        viewHolder.renderHeader(groupName, color)
        viewHolder.renderIconStatusDate(
            if (isInPlay) R.drawable.ic_time else R.drawable.ic_event_date,
            color
        )
        viewHolder.renderIconStatusExpand(
            if (isExpanded) R.drawable.ic_expand_down else R.drawable.ic_expand_up,
            color
        )
    }

    private fun renderItem(event: Event, viewHolder: ItemEventViewHolder) {
        val isInPlay = event.status == Event.Status.IN_PLAY
        val eventName = event.getDisplayName(context)
        // Live events show no start time unless the soccer branch below supplies one.
        var hour = if (isInPlay) "" else event.date.getTimeString()
        val background = if (isInPlay) {
            Util.getColor(context, R.color.colorFourth)
        } else {
            Util.getColor(context, R.color.colorAccent)
        }

        // Score and time are hidden first, so a reused row shows a score only when the soccer
        // branch below renders one.
        viewHolder.hideTextScore()
        viewHolder.hideTextTime()

        if (event.eventType.isSport(EventType.Companion.Soccer()) && event.match != null) {
            // event.match is read into a local so it can be used as non-null. The elvis return
            // only exits if the value became null after the check above.
            val match = event.match ?: return

            if (match.inLive()) {
                // A live match shows its minute, for example 67', and any other match shows its
                // display status.
                hour = "${match.time!!.min}'"
            } else {
                hour = match.getDisplayStatus(context)
            }

            viewHolder.renderScore(
                "${match.scoreHome}-${match.scoreAway}"
            )
        }

        viewHolder.renderName(eventName)
        viewHolder.renderTime(hour)
        viewHolder.renderBackgroundStatus(background)
    }

    fun updateMatchScore(event: Event, match: Event.Match) {
        // Only the in-play group is searched, matching by event id, and the stored entry is
        // replaced by the passed event carrying the new match. The return inside the inline
        // forEachIndexed leaves the whole method after the first hit.
        val items = childrenItems[R.string.ui_label_in_play.toString()] ?: return
        items.forEachIndexed { index, item ->
            if (item.id == event.id) {
                event.match = match
                items[index] = event
                childrenItems[R.string.ui_label_in_play.toString()] = items
                notifyDataSetChanged()
                return
            }
        }
    }

    fun removeEvent(event: Event) {
        // Only the group keyed by the event's friendly date is touched, and nothing happens if
        // there is no such group.
        val items = childrenItems[event.date.getDateFriendly(context)] ?: return
        items.remove(event)
        childrenItems[event.date.getDateFriendly(context)] = items
        notifyDataSetChanged()
    }

    fun addEvent(event: Event) {
        // No group is created for a date that isn't already listed, and an event already present
        // by equals is not added again.
        val items = childrenItems[event.date.getDateFriendly(context)] ?: return
        if (items.contains(event)) return
        items.add(event)
        childrenItems[event.date.getDateFriendly(context)] = items
        notifyDataSetChanged()
    }

    fun clear() {
        // Empties the collections given to setItems, not copies of them.
        groupItems.clear()
        childrenItems.clear()
        notifyDataSetChanged()
    }
}
