/*
 * Shows FAQ topics as an expandable list in which each item is a group: its header shows the
 * item's name, and its single child shows the item's description rendered as HTML. Both row types
 * reuse a recycled view through a holder kept in the view's tag, so findViewById runs only when a
 * row is first inflated.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.lib.utils.Util

class FaqAdapter(val context: Context,
                 val items: ArrayList<TopicFAQ.Item>)
    : BaseExpandableListAdapter() {

    /**
     * The child is the group's own item, since each group has exactly one child; childPosition
     * selects nothing.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): TopicFAQ.Item {
        return items[groupPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val description = getChild(groupPosition, childPosition).description
        var view = convertView
        val holder: ViewHolderItem
        if (view == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.list_item_faq, parent, false)
            holder = ViewHolderItem()
            holder.txv_description = view!!.findViewById(R.id.description)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolderItem
        }
        holder.txv_description.text = Util.getHtmlString(description)
        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Positions past the end yield no child instead of failing; for example, with 3 items,
        // group 3 reports 0 children.
        return if (groupPosition < items.size) 1 else 0
    }

    override fun getGroup(pos: Int): TopicFAQ.Item {
        return items[pos]
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view = convertView
        val holder: ViewHolderGroup
        if (view == null) {
            view = parent.inflateLayout(R.layout.list_group_faq)
            holder = ViewHolderGroup()
            holder.txv_header = view.findViewById(R.id.title)
            holder.icon_expand_status = view.findViewById(R.id.icon_expand_status)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolderGroup
        }
        holder.txv_header.text = getGroup(groupPosition).name
        // The arrow follows the expanded flag on every bind, so a recycled header never keeps
        // another group's arrow.
        holder.icon_expand_status.setImageResource(if (isExpanded) R.drawable.ic_expand_down else R.drawable.ic_expand_up)
        return view
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Because items is the list passed in, clearing it also empties the caller's list before the
     * view redraws.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    private class ViewHolderGroup {
        lateinit var txv_header: TextView
        lateinit var icon_expand_status: ImageView
    }

    private class ViewHolderItem {
        lateinit var txv_description: TextView
    }
}
