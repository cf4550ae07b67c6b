/*
 * Builds one GameCompetitionFragment page per competition for a ViewPager2 and forwards a click on
 * any page to a single listener. setItems replaces the list and refreshes all pages. The listener
 * is read when a click happens, not when the fragment is built, so setting it after the pages
 * exist still takes effect.
 */
package com.almetro.betsim.android.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.ui.fragments.GameCompetitionFragment

class GameCompetitionPageAdapter(fragmentActivity: FragmentActivity): FragmentStateAdapter(fragmentActivity){

    private var items: List<GameCompetition> = emptyList()
    private var onClickItem: (GameCompetition) -> Unit = { _ -> }

    fun setItems(items: List<GameCompetition>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
    // Pages are known by competition id, so a new list replaces the pages of competitions it no
    // longer holds.
    override fun getItemId(position: Int): Long = items[position].id.toLong()
    override fun containsItem(itemId: Long): Boolean = items.any { it.id.toLong() == itemId }
    override fun createFragment(position: Int): Fragment {
        // An out-of-range position gets a blank Fragment rather than an exception.
        val item = items.getOrNull(position)
        return if(item != null) {
            val fragment = GameCompetitionFragment.create(item)
            fragment.setClickViewListener {
                onClickItem(item)
            }
            fragment
        } else Fragment()
    }

    /**
     * This replaces any earlier listener; the default listener does nothing.
     */
    fun setClickItemListener(callback: ((GameCompetition) -> Unit)) {
        onClickItem = callback
    }
}
