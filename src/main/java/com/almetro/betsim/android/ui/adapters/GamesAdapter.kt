/*
 * Shows a growing feed that mixes native ads and games in one RecyclerView. addItems appends to
 * the end and announces only the inserted range, so existing rows stay in place. Each item's class
 * sets its view type. That type picks the layout in onCreateViewHolder and decides in
 * onBindViewHolder whether the item renders as an ad or as a game, and a game row's click goes to
 * the listener.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.ads.NativeAd
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.ui.viewholders.ItemGameViewHolder
import com.almetro.betsim.android.ui.viewholders.NativeAdListEventViewHolder

class GamesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val ITEM_AD = 0
        private const val ITEM_GAME = 1
    }

    private val items: MutableList<Any> = mutableListOf()

    /**
     * For example, with 10 items held and 4 added, rows 10 to 13 are reported as inserted. Every
     * item must be a NativeAd or a Game, since any other type is bound as a game.
     */
    fun addItems(items: List<Any>) {
        val positionStart = this.items.size
        this.items.addAll(items)
        val countInsert = items.size
        notifyItemRangeInserted(positionStart, countInsert)
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item is NativeAd) ITEM_AD else ITEM_GAME
    }

    /**
     * This default ignores clicks until setOnClickItemListener replaces it.
     */
    private var onClickItem: ((Game) -> Unit) = { _ -> }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_AD -> {
                NativeAdListEventViewHolder(
                    parent.inflateLayout(R.layout.ad_facebook_native)
                )
            }
            else -> {
                ItemGameViewHolder(
                    parent.inflateLayout(R.layout.item_game)
                )
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        val item = items.getOrNull(position)
        if (item != null) {
            when (itemType) {
                ITEM_AD -> {
                    (holder as NativeAdListEventViewHolder).render(item as NativeAd)
                }
                else -> {
                    val game = item as Game
                    val viewHolderGame = holder as ItemGameViewHolder
                    val earn = game.earnRatioDisplay
                    viewHolderGame.renderImage(game.image)
                    viewHolderGame.renderTitle(game.name)
                    viewHolderGame.renderReward(earn.first)
                    viewHolderGame.renderScore(earn.second)
                    // The click listener is set again on every bind, so a recycled row always
                    // reports the game it now shows, and onClickItem is read at click time.
                    viewHolderGame.itemView.setOnClickListener { onClickItem(game) }
                }
            }
        }
    }

    fun setOnClickItemListener(callback: ((Game) -> Unit)) {
        onClickItem = callback
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
