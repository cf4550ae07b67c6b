/*
 * Shows a ranked list of users with Facebook native ads mixed in, all kept in one untyped list.
 * getItemViewType picks the ad or rank type from each entry's runtime class. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder casts the entry and holder back to render
 * them. setItems replaces the whole list and redraws everything, while addItems appends and
 * notifies only the new range. The rank shown is startPosition plus the adapter index unless a
 * user carries a nonzero customPosition.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.UserRank
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.viewholders.ItemUserRankViewHolder
import com.almetro.betsim.android.ui.viewholders.NativeAdListEventViewHolder

/**
 * Adapter for [UserRank] objects mixed with native ads
 */
class UserRankAdapter(
    private val startPosition: Int = 1,
    val icon: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any entry that is not a NativeAd must be a UserRank, because onBindViewHolder casts every
     * non-ad entry to UserRank.
     */
    private var items = mutableListOf<Any>()

    companion object {
        private const val ITEM_AD = 0
        private const val ITEM_RANK = 1
    }

    fun addItems(items: List<Any>) {
        // The old size is read before appending so the notified range starts at the first new
        // entry; with 10 existing and 5 added, positions 10 to 14 are reported as inserted.
        val lastIndex = this.items.size
        this.items.addAll(items)
        notifyItemRangeInserted(lastIndex, items.size)
    }

    fun setItems(items: List<UserRank>) {
        // Copies into a new mutable list, so a later addItems appends to this copy and not to the
        // caller's list.
        this.items = items.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is NativeAd -> ITEM_AD
            else -> ITEM_RANK
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_AD -> {
                val view = parent.inflateLayout(R.layout.ad_facebook_native)
                NativeAdListEventViewHolder(view)
            }
            else -> {
                val view = parent.inflateLayout(R.layout.item_user_rank_default)
                ItemUserRankViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        // An out-of-range position leaves the holder unbound instead of throwing.
        val item = items.getOrNull(position) ?: return
        // With the default startPosition of 1, adapter position 0 shows rank 1 and position 4
        // shows rank 5.
        val pos = startPosition + position
        when (viewType) {
            ITEM_AD -> {
                val adHolder = holder as NativeAdListEventViewHolder
                adHolder.render(item as NativeAd)
            }
            else -> {
                val userRank = item as UserRank
                val rankHolder = holder as ItemUserRankViewHolder
                with(rankHolder) {
                    // A customPosition of 0 means none is set; a user with customPosition 42 shows
                    // 42 whatever its index.
                    renderPosition(if (userRank.customPosition != 0) userRank.customPosition else pos)
                    renderImageUserProfile(userRank.image)
                    renderTextUserName(userRank.name)
                    renderValue(userRank.total, icon)
                    // When the country code cannot be converted to ISO3, "XX" is passed to
                    // getCountryIcon instead.
                    renderUserCountry(
                        Util.getCountryIcon(
                            itemView.context,
                            Util.convertCountryISO2toISO3(userRank.country) ?: "XX"
                        )
                    )
                    renderIsCurrentUser(userRank.isCurrentUser)
                }
            }
        }
    }
}
