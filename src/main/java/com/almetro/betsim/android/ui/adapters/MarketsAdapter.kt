/*
 * Lists the betting markets of one event, each row showing that market's selections through its
 * own MarketSelectionsAdapter. setItems builds one BetMarketController per market and links each
 * selections adapter to the other markets' adapters. The select, unselect, lock and locker calls
 * find a controller by market and selection ids and forward to its adapter. In multiple-bet mode
 * one chosen selection disables all others across markets.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.ui.interfaces.OnClickMarketSelectionListener
import com.almetro.betsim.android.ui.interfaces.OnClickUserBetSelectionListener
import com.almetro.betsim.android.ui.viewholders.ItemMarketViewHolder

class MarketsAdapter(private val context: Context, private val event: Event, private val oddsType: Odds.Type) : RecyclerView.Adapter<ItemMarketViewHolder>() {

    private var onClickItemListener: OnClickUserBetSelectionListener? = null
    private var items: List<BetMarketController> = emptyList()
    /**
     * Holds the list last passed to setItems; it can be read from outside but is replaced only
     * there.
     */
    var markets: List<Market> = emptyList()
        private set
    private var isModeBetMultiple: Boolean = false

    fun setOnClickItemListener( listener: OnClickUserBetSelectionListener) {
        this.onClickItemListener = listener
    }

    /**
     * Switching on disables every selection of every market; switching off enables them all and
     * re-applies the current selections, see enableAllSelections.
     */
    fun setIsModeBetMultiple(value: Boolean) {
        isModeBetMultiple = value
        if (value) disableAllSelections() else enableAllSelections()
    }

    fun setItems(markets: List<Market>) {
        val controllers = markets.map { market: Market ->
            val isMarketVertical = !market.isType("Double Chance")
            val orientation =   if (isMarketVertical) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL
            val adapter = MarketSelectionsAdapter(context, event, market, oddsType, isMarketVertical)
            BetMarketController(market, isMarketVertical, orientation, adapter)
        }
        // Links each selections adapter to the adapter of every other market, compared by id, so
        // with three markets each adapter receives two linked adapters.
        controllers.forEach { controller ->
            controllers.forEach { itemToAdd ->
                if (controller.market.id != itemToAdd.market.id) {
                    controller.adapter.addLinkedAdapter(itemToAdd.adapter)
                }
            }
        }
        // Fresh controllers and adapters replace the old ones, so state held by the previous
        // selections adapters is dropped before the full rebind.
        this.items = controllers
        this.markets = markets
        notifyDataSetChanged()
    }

    /**
     * An unknown market or selection gives index -1, which getItem turns into null, so nothing
     * happens; in multiple mode the chosen selection stays the only enabled one.
     */
    fun selectBet(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let { controller ->
            controller.adapter.selectItem(userBetSelection.selection)
            if (isModeBetMultiple) {
                disableAllSelectionsExceptOne(userBetSelection)
            }
        }
    }

    /**
     * In multiple mode, unselecting enables every selection again, undoing
     * disableAllSelectionsExceptOne.
     */
    fun unselectBet(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let { controller ->
            controller.adapter.unselectItem(userBetSelection.selection)
            if (isModeBetMultiple) enableAllSelections()
        }
    }

    /**
     * Like applyLocker below, this only forwards to the matching market's selections adapter and
     * ignores selections it cannot find.
     */
    fun lockSelection(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let { controller ->
            controller.adapter.lockItem(userBetSelection.selection)
        }
    }

    fun applyLocker(userBetSelection: UserBetSelection) {
        getItem(getPositionItemByUserBetSelection(userBetSelection))?.let { controller ->
            controller.adapter.applyLockerBySelection(userBetSelection.selection)
        }
    }

    fun unselectAll() {
        items.forEach { controller ->
            controller.adapter.clean()
        }
        notifyDataSetChanged()
    }

    /**
     * Returns the index of the first controller whose market id matches and whose market lists the
     * selection id, or -1 when none does.
     */
    private fun getPositionItemByUserBetSelection(userBetSelection: UserBetSelection): Int {
        return items.indexOfFirst { controller ->
            controller.market.id == userBetSelection.market.id && controller.market.selections.any { it.id == userBetSelection.selection.id }
        }
    }

    private fun getItem(position: Int): BetMarketController? = items.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMarketViewHolder {
        return ItemMarketViewHolder(parent.inflateLayout(R.layout.market_item))
    }

    override fun getItemCount(): Int = items.size

    /**
     * Each bind names the row, sets the orientation stored in its controller and attaches that
     * controller's existing selections adapter, so selection state survives row recycling.
     */
    override fun onBindViewHolder(viewHolder: ItemMarketViewHolder, position: Int) {
        getItem(position)?.let {
            val market = it.market
            val adapterSelections = it.adapter
            val context = viewHolder.context
            viewHolder.renderName(market.getDisplayName(context, event.eventType.id))
            viewHolder.setOrientationSelections(it.orientation)
            renderSelections(market, viewHolder, adapterSelections)
        }
    }

    /**
     * Reloads the selections and replaces the click listener on every bind; taps are wrapped with
     * this row's market into a UserBetSelection and dropped when no listener is set.
     */
    private fun renderSelections(market: Market, viewHolder: ItemMarketViewHolder,
                                 adapterSelections: MarketSelectionsAdapter) {
        adapterSelections.setItems(market.selections)
        viewHolder.setAdapterSelections(adapterSelections)
        adapterSelections.setOnClickItemListener(object :
                OnClickMarketSelectionListener {
            override fun onSelect(selection: Selection) {
                val betSelection = UserBetSelection(market, selection)
                this@MarketsAdapter.onClickItemListener?.onSelect(betSelection)
            }

            override fun onUnselect(selection: Selection) {
                val betSelection = UserBetSelection(market, selection)
                this@MarketsAdapter.onClickItemListener?.onUnselected(betSelection)
            }
        })
    }

    private fun disableAllSelectionsExceptOne(userBetSelection: UserBetSelection) {
        items.forEach { controller ->
            controller.market.selections.forEach { selection ->
                if (userBetSelection.market.id != controller.market.id || userBetSelection.selection.id != selection.id) {
                    controller.adapter.disableItem(selection)
                }
            }
        }
    }

    private fun enableAllSelections() {
        items.forEach { controller ->
            controller.market.selections.forEach { selection ->
                controller.adapter.enableItem(selection)
            }
        }
        // After the enable pass, each selected item is unselected and selected again, re-running
        // the adapter's select handling on it.
        items.forEach { controller ->
            controller.adapter.getSelectedItems().forEach { selection ->
                controller.adapter.unselectItem(selection)
                controller.adapter.selectItem(selection)
            }
        }
    }

    private fun disableAllSelections() {
        items.forEach { controller ->
            controller.market.selections.forEach { selection ->
                controller.adapter.disableItem(selection)
            }
        }
    }

    /**
     * Ties one market to its list orientation and the selections adapter built for it; that
     * adapter keeps the row's selection state between binds.
     */
    private class BetMarketController(val market: Market, val isVertical: Boolean, val orientation: Int, val adapter: MarketSelectionsAdapter)
}
