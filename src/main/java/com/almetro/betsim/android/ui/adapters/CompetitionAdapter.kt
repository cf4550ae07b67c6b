/*
 * Backs an expandable list in which each header string keys a list of competitions in a map, and
 * headers appear in the order of the header list. setItems installs both collections and refreshes
 * the list. The framework then asks for counts and views, and getChild resolves a position by
 * taking the header at groupPosition and indexing into that header's competitions. Header rows
 * take their title, expand icon and flag from the first competition in their group, not from the
 * header string. Child rows forward taps to the listener set through setOnItemClickListener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.ui.interfaces.OnClickCompetitionListener
import com.almetro.betsim.android.ui.viewholders.GroupCompetitionViewHolder
import com.almetro.betsim.android.ui.viewholders.ItemCompetitionViewHolder

/**
 * Custom class extended @see BaseExpandableListAdapter
 */
class CompetitionAdapter(val context: Context) : BaseExpandableListAdapter() {
    /**
     * list that will contain all headers of list
     */
    private var groupItems: ArrayList<String> = ArrayList()

    /**
     * list that will contain for each header his own list of teams
     */
    private var childrenItems: HashMap<String, ArrayList<Competition>> = HashMap()

    /**
     * Stays null until setOnItemClickListener is called, and taps on child rows do nothing until
     * then.
     */
    private var onClickListener: OnClickCompetitionListener? = null

    override fun getChild(groupPosition: Int, childPosition: Int): Competition? {
        // Any failure gives null so callers skip rendering instead of crashing: a group index out
        // of range, a header with no map entry (which makes !! throw), or a child index past the
        // end.
        return try {
            childrenItems[groupItems[groupPosition]]!![childPosition]
        } catch (e: Exception) {
            null
        }
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        if (groupPosition >= groupItems.size) {
            return groupItems.size - 1
        }
        // A header missing from the map counts as an empty group.
        val value = childrenItems[groupItems[groupPosition]]
        return value?.size ?: 0
    }

    override fun getGroup(pos: Int): String {
        // An out-of-range position returns a placeholder string instead of throwing.
        return if (pos in 0 until groupItems.size) {
            groupItems[pos]
        } else {
            "???"
        }
    }

    override fun getGroupCount(): Int {
        return groupItems.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        // The header is drawn from the group's first competition, so a group with no competitions
        // returns its view without rendering anything into it.
        val competition = getChild(groupPosition, 0)
        val viewHolder: GroupCompetitionViewHolder
        val view: View

        // A new view stores its holder in the tag, and a recycled view reads the holder back from
        // that tag.
        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_group_competition)
            viewHolder = GroupCompetitionViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as GroupCompetitionViewHolder
            view = convertView
        }
        if (competition != null) {
            renderGroup(competition, viewHolder, isExpanded)
        }
        return view
    }

    /**
     * Group and child ids are their positions, so an id names a slot rather than a particular
     * competition.
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup,
    ): View {
        val competition = getChild(groupPosition, childPosition)
        val viewHolder: ItemCompetitionViewHolder
        val view: View

        if (convertView == null) {
            view = parent.inflateLayout(R.layout.list_item_competition)
            viewHolder = ItemCompetitionViewHolder(view)
            view.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ItemCompetitionViewHolder
            view = convertView
        }

        if (competition != null) {
            renderItem(competition, viewHolder)
            // The listener is set again on every bind so a recycled row reports the competition it
            // now shows.
            viewHolder.setOnClickListener {
                onClickListener?.onClick(competition)
            }
        }

        return view
    }

    private fun renderItem(competition: Competition, viewHolder: ItemCompetitionViewHolder) {
        viewHolder.renderName(competition.getDisplayName(context))
    }

    private fun renderGroup(
        competition: Competition,
        viewHolder: GroupCompetitionViewHolder,
        isExpanded: Boolean,
    ) {
        viewHolder.renderTitle(competition.getRegionName(context))
        viewHolder.renderIconExpandStatus(isExpanded)

        // flags are only shown on devices with enough RAM
        if (App.getDeviceRAMSize(context) >= 819.2) {
            viewHolder.showFlag(competition.getResourceDrawableRegion(context))
        } else {
            viewHolder.hideFlag()
        }
    }

    /**
     * Add items to the adapter (clear all other items first if needed)
     *
     * @param groupItems headers of the list
     * @param childrenItems competitions for each header
     */
    fun setItems(groupItems: ArrayList<String>, childrenItems: HashMap<String, ArrayList<Competition>>) {
        // The given collections are stored without copying, so later changes by the caller and
        // clear() act on the same instances.
        this.groupItems = groupItems
        this.childrenItems = childrenItems
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnClickCompetitionListener) {
        onClickListener = listener
    }

    /**
     * clear adapter data
     */
    fun clear() {
        groupItems.clear()
        childrenItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Get the position of region/category item
     * @param region String
     * @return Int
     */
    fun getGroupPosition(region: String): Int {
        // Returns -1 when the header is not in the list.
        return groupItems.indexOf(region)
    }

}
