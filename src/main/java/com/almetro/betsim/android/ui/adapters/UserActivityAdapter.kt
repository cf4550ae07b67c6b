/*
 * Backs a ListView with user activity entries, inflating a row once and keeping its view holder in
 * the view's tag so recycled rows skip the lookup. Each row shows the activity type's icon and
 * description plus a formatted date. Besides replacing the whole list, callers can append single
 * activities and ask whether an activity's key was appended before.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.ui.viewholders.ItemUserActivityViewHolder

class UserActivityAdapter(private val context: Context) : BaseAdapter() {

    private var items = arrayListOf<UserActivity>()
    /**
     * Keys are recorded only by add; setItems leaves this list untouched, so has answers only for
     * appended activities.
     */
    private val ids = ArrayList<String>()

    fun setItems(items: List<UserActivity>) {
        // Copies the list so that later add calls do not change the caller's list.
        this.items = ArrayList(items)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): UserActivity {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, viewConverted: View?, parent: ViewGroup): View {
        var view: View?
        val viewHolder: ItemUserActivityViewHolder
        val item = getItem(position)
        if (viewConverted == null) {
            view = parent.inflateLayout(R.layout.list_item_user_activity)
            viewHolder = ItemUserActivityViewHolder(view)
            view.tag = viewHolder
        } else {
            view = viewConverted
            viewHolder = viewConverted.tag as ItemUserActivityViewHolder
        }
        render(item, viewHolder)
        return view
    }

    private fun render(item: UserActivity, viewHolder: ItemUserActivityViewHolder) {
        val typeActivity = item.typeActivity
        val description = typeActivity.getDescription(context)
        viewHolder.renderIcon(typeActivity)
        viewHolder.renderTextDescription(description)
        // Any exception from date formatting leaves this dashes placeholder in place of the date.
        var textDate = "-------"
        try {
            textDate = item.date.getDateString("HH:mm a - dd MMMM yyyy")
        } catch (e: Exception) {
        }
        viewHolder.renderTextDate(textDate)
    }

    fun add(userActivity: UserActivity) {
        items.add(userActivity)
        ids.add(userActivity.keyId)
        notifyDataSetChanged()
    }

    fun has(activity: UserActivity): Boolean {
        return ids.contains(activity.keyId)
    }
}
