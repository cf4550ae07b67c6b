/*
 * Supplies a ViewPager2 with a caller-built list of fragments and hands back those same instances
 * rather than creating new ones. setFragments swaps the whole list and refreshes every page. Item
 * ids come from each fragment's hashCode, and containsItem checks them against the current list,
 * so pages dropped from it can be released.
 */
package com.almetro.betsim.android.ui.adapters

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class EventViewPagerAdapter(fragmentActivity: FragmentActivity)
    : FragmentStateAdapter(fragmentActivity) {

    private var fragments: List<Fragment> = emptyList()

    @SuppressLint("NotifyDataSetChanged")
    fun setFragments(fragments: List<Fragment>) {
        this.fragments = fragments
        // A full refresh is used because the new list may differ at any position.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    // Pages are known by fragment instance, so a new instance at a position replaces the old page.
    override fun getItemId(position: Int): Long = fragments[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = fragments.any { it.hashCode().toLong() == itemId }
}
