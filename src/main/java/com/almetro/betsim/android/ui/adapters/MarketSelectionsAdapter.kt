/*
 * Shows the selections of one betting market as a list and tracks, by selection id, which are
 * selected, disabled or locked. A row click goes to the listener as an onSelect or onUnselect
 * request. selectItem and unselectItem change the state and then run a rule set, chosen by market
 * type in controlEnabler, that disables or enables selections here and in linked adapters. A Match
 * Odds adapter with a linked Double Chance adapter, or the reverse, blocks combinations whose
 * names do not overlap. While the locker flag is set, each disable becomes a lock, which clean,
 * enableItem and unselectItem all leave in place.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.ui.interfaces.OnClickMarketSelectionListener
import com.almetro.betsim.android.ui.viewholders.ItemMarketSelectionViewHolder

import java.util.Locale

class MarketSelectionsAdapter(
    private val context: Context,
    private val event: Event,
    private val market: Market,
    private val oddsType: Odds.Type,
    private val isVertical: Boolean
) : RecyclerView.Adapter<ItemMarketSelectionViewHolder>() {
    /**
     * Sorted copy of the last list given to setItems; RecyclerView positions index into it.
     */
    private var items = listOf<Selection>()
        private set
    /**
     * Ids the user picked; onBindViewHolder draws these as selected and sends their clicks to
     * onUnselect.
     */
    private var selectedItems = arrayListOf<Int>()
    /**
     * Ids greyed out by the market rules; enableItem removes one id and clean removes all of them.
     */
    private var disabledItems = arrayListOf<Int>()
    /**
     * Ids that disableItem locked while locker was set. Nothing here removes them; they render
     * disabled and ignore select, unselect, enable and disable.
     */
    private var lockedItems = arrayListOf<Int>()
    /**
     * Ids added by applyLockerBySelection, each once, as a bet is locked again on every load of the
     * markets. They count toward the Match Odds selection limit but are not in selectedItems, so
     * they never render as selected.
     */
    private var selectedHideItems = arrayListOf<Int>()
    /**
     * Set only while applyLockerBySelection runs; the Match Odds and Double Chance rules copy it
     * onto linked adapters.
     */
    private var locker = false
    /**
     * Adapters of other markets whose selections the Match Odds and Double Chance rules disable,
     * enable, clean or select.
     */
    private var linkedAdapters = arrayListOf<MarketSelectionsAdapter>()
    private var onClickItemListener: OnClickMarketSelectionListener? = null

    private fun setEnableLocker(enable: Boolean) {
        locker = enable
    }

    fun addLinkedAdapter(adapter: MarketSelectionsAdapter) {
        linkedAdapters.add(adapter)
    }

    fun setOnClickItemListener(listener: OnClickMarketSelectionListener) {
        this.onClickItemListener = listener
    }

    fun setItems(selections: List<Selection>) {
        // Names missing from the sortBy list get index -1, so they come first; the sort is stable,
        // so they keep their given order among themselves.
        items = selections.sortedWith(sortBy)
        notifyDataSetChanged()
    }

    fun getSelectedItems(): List<Selection> {
        val selections = mutableListOf<Selection>()
        items.forEach {
            if (isItemSelected(it)) {
                selections.add(it)
            }
        }
        return selections
    }

    private fun isItemSelected(selection: Selection): Boolean {
        return selection.id in selectedItems
    }

    private fun isItemEnabled(selection: Selection): Boolean {
        return selection.id !in disabledItems
    }

    private fun isItemLocked(selection: Selection): Boolean {
        return selection.id in lockedItems
    }

    private fun getItem(position: Int): Selection {
        return items[position]
    }

    /**
     * Refused for a disabled, already selected or locked selection. The id is added before
     * controlEnabler runs, so the rules count the new pick; with three Match Odds items, a second
     * pick disables the third.
     */
    fun selectItem(selection: Selection) {
        val position = items.indexOf(selection)
        var canSelect = isItemEnabled(selection)
        canSelect = canSelect && selection.id !in selectedItems
        canSelect = canSelect && !isItemLocked(selection)
        if (canSelect) {
            selectedItems.add(selection.id)
            notifyItemChanged(position)
            controlEnabler(selection, true)
        }
    }

    /**
     * Only a lock blocks this. The rules run with isSelect false even if the id was not selected,
     * which re-enables items they had disabled.
     */
    fun unselectItem(selection: Selection) {
        val position = items.indexOf(selection)
        if (isItemLocked(selection)) {
            return
        }
        selectedItems.remove(selection.id)
        notifyItemChanged(position)
        controlEnabler(selection, false)
    }

    /**
     * A selected item is never greyed out, so a pick stays visible; under the locker the item is
     * locked instead of disabled.
     */
    fun disableItem(selection: Selection) {
        val position = items.indexOf(selection)
        val selected = isItemSelected(selection)
        val disabled = selection.id in disabledItems
        val locked = isItemLocked(selection)
        if (selected || disabled || locked) {
            return
        }
        if (locker) {
            lockItem(selection)
            return
        }
        disabledItems.add(selection.id)
        notifyItemChanged(position)
    }

    /**
     * Selected and locked items are left as they are.
     */
    fun enableItem(selection: Selection) {
        val position = items.indexOf(selection)
        val selected = isItemSelected(selection)
        val locked = isItemLocked(selection)
        if (selected || locked) {
            return
        }
        disabledItems.remove(selection.id)
        notifyItemChanged(position)
    }

    fun lockItem(selection: Selection) {
        val locked = isItemLocked(selection)
        if (locked) {
            return
        }
        lockedItems.add(selection.id)
        // Rebinds every row, so the locked item shows as disabled and loses its click listener.
        notifyDataSetChanged()
    }

    /**
     * Clears picks and disables but keeps lockedItems and selectedHideItems, so locks survive a
     * reset.
     */
    fun clean() {
        disabledItems.clear()
        selectedItems.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemMarketSelectionViewHolder {
        val layoutRes = if (isVertical) {
            R.layout.market_selection_item_vertical
        } else {
            R.layout.market_selection_item_horizontal
        }
        val view = parent.inflateLayout(layoutRes)
        if (isVertical) {
            // Vertical rows share the parent's measured width equally, e.g. 900 px over three
            // selections gives 300 px each.
            view.layoutParams.width = parent.measuredWidth / itemCount
        }
        return ItemMarketSelectionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(viewHolder: ItemMarketSelectionViewHolder, position: Int) {
        val context = viewHolder.context
        val selection = getItem(position)
        val eventHomeName = event.getHomeTeam(context)
        val eventAwayName = event.getAwayTeam(context)
        val isItemLocked = isItemLocked(selection)
        val isItemSelected = isItemSelected(selection)
        // A lock overrides the enabled state, so locked rows get no click listener.
        val isItemEnabled = isItemEnabled(selection) && !isItemLocked
        viewHolder.renderName(selection.getDisplayName(context, eventHomeName, eventAwayName))
        viewHolder.renderValue(Odds.getTypeDisplayFormat(selection.fee, oddsType))

        viewHolder.renderIsEnabled(isItemEnabled)
        viewHolder.renderIsSelected(isItemSelected)
        viewHolder.renderAnimationPowerUp(selection.bonusFee > 0)

        if (!isItemEnabled) {
            viewHolder.removeOnClickListener()
        } else {
            // isItemSelected is captured at bind time; selectItem and unselectItem call
            // notifyItemChanged, so the row is rebound and the next click matches the new state.
            viewHolder.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (isItemSelected) {
                        onClickItemListener?.onUnselect(selection)
                    } else {
                        onClickItemListener?.onSelect(selection)
                    }
                }
            })
        }
    }

    /**
     * Runs the select rules for a selection without adding it to selectedItems, so it is not drawn
     * as selected, and each item those rules would disable here or in linked adapters is locked
     * instead. Afterwards locker is switched off here and on every linked adapter, since the Match
     * Odds and Double Chance rules copied it onto them.
     */
    fun applyLockerBySelection(selection: Selection) {
        setEnableLocker(true)
        if (selection.id !in selectedHideItems) selectedHideItems.add(selection.id)
        controlEnabler(selection, true)
        setEnableLocker(false)
        linkedAdapters.forEach { it.setEnableLocker(false) }
    }

    /**
     * Any market that is neither Match Odds nor Double Chance is treated as single choice.
     */
    private fun controlEnabler(selection: Selection, isSelect: Boolean) {
        when {
            market.isType("Match Odds") -> controlSelectionMarketTypeMatchOdds(selection, isSelect)
            market.isType("Double Chance") -> controlSelectionMarketTypeDoubleChance(selection, isSelect)
            else -> controlSelectionMarketTypes(selection, isSelect)
        }
    }

    /**
     * Works in two passes: first each linked Double Chance adapter, then this adapter's own items.
     */
    private fun controlSelectionMarketTypeMatchOdds(selection: Selection, isSelect: Boolean) {
        val eventHomeName = event.getHomeTeam(context)
        val eventAwayName = event.getAwayTeam(context)
        val currentSelectionName = selection.getDisplayName(context, eventHomeName, eventAwayName).uppercase(Locale.getDefault())
        var adapter: MarketSelectionsAdapter?
        var adapterSelection: Selection?
        for (i in 0 until linkedAdapters.size) {
            adapter = linkedAdapters[i]
            // Linked adapters keep this locker value until applyLockerBySelection turns it off.
            adapter.setEnableLocker(locker)
            // Each Double Chance selection whose uppercased display name does not contain this
            // selection's name is disabled on select and enabled on unselect; if this name is
            // DRAW, every entry containing DRAW is left untouched.
            if (adapter.market.isType("Double Chance")) {
                // An unselect while the Double Chance market still has picks returns at once and
                // skips everything after, including this market's own items.
                if (!adapter.selectedItems.isNullOrEmpty() && !isSelect) {
                    return
                }
                for (item in 0 until adapter.market.selections.size) {
                    adapterSelection = adapter.market.selections[item]
                    val adapterSelectionName = adapterSelection.getDisplayName(context, eventHomeName, eventAwayName).uppercase(Locale.getDefault())
                    if (!adapterSelectionName.contains(currentSelectionName) && isSelect) {
                        adapter.disableItem(adapterSelection)
                    }
                    if (!adapterSelectionName.contains(currentSelectionName) && !isSelect) {
                        adapter.enableItem(adapterSelection)
                    }
                }
            }
        }

        var selectedCount: Int
        for (i in 0 until items.size) {
            val cursorSelection = items[i]
            // Counts picks plus hidden bets. When the selection is itself hidden and being
            // selected, as from applyLockerBySelection, only the hidden ones count.
            selectedCount = selectedItems.size + selectedHideItems.size
            if (selection.id in selectedHideItems && isSelect) {
                selectedCount -= selectedItems.size
            }
            // Once n - 1 of n items are selected, every unselected item is disabled; with n = 3,
            // two picks disable the third.
            val overSelection = !(isItemSelected(cursorSelection)) && isSelect && selectedItems.size > itemCount - 2
            // Applies the same limit with hidden bets counted, and skips hidden ids. With three
            // items, two of them hidden, and applyLockerBySelection running, the count is 2, which
            // is above 1, so the third item is locked.
            val overHiddenSelection = isSelect && !(isItemSelected(cursorSelection)) && cursorSelection.id !in selectedHideItems && selectedCount > itemCount - 2
            val isDisabling = overSelection || overHiddenSelection
            if (isDisabling) {
                disableItem(cursorSelection)
            } else if (!isSelect) {
                enableItem(cursorSelection)
            }
        }
    }

    private fun controlSelectionMarketTypeDoubleChance(selection: Selection, isSelect: Boolean) {
        val eventHomeName = event.getHomeTeam(context)
        val eventAwayName = event.getAwayTeam(context)
        val currentSelectionName = selection.getDisplayName(context, eventHomeName, eventAwayName).uppercase(Locale.getDefault())
        var adapter: MarketSelectionsAdapter?
        var adapterSelection: Selection?
        for (i in 0 until linkedAdapters.size) {
            adapter = linkedAdapters[i]
            adapter.setEnableLocker(locker)
            // With a linked Match Odds adapter, an unselect does nothing when that adapter has two
            // picks. With exactly one pick, unselecting resets both adapters and selects that pick
            // again, so the Match Odds rules run again from a clean state.
            if (adapter.market.isType("Match Odds")) {
                if (adapter.selectedItems.size == 2 && !isSelect) {
                    return
                }
                for (item in 0 until adapter.market.selections.size) {
                    adapterSelection = adapter.market.selections[item]
                    when {
                        adapter.selectedItems.size == 1 && !isSelect -> {
                            if (adapter.isItemSelected(adapterSelection)) {
                                clean()
                                adapter.clean()
                                adapter.selectItem(adapterSelection)
                                return
                            }
                        }
                        else -> {
                            val adapterSelectionName = adapterSelection.getDisplayName(context, eventHomeName, eventAwayName).uppercase(Locale.getDefault())
                            // Otherwise, each Match Odds entry whose name is not part of this
                            // Double Chance name is disabled on select and enabled on unselect;
                            // for the name A OR DRAW, A and DRAW stay open and B is disabled.
                            if (!currentSelectionName.contains(adapterSelectionName) && isSelect) {
                                adapter.disableItem(adapterSelection)
                            }
                            if (!currentSelectionName.contains(adapterSelectionName) && !isSelect) {
                                adapter.enableItem(adapterSelection)
                            }
                        }
                    }
                }
            }
        }

        // Double Chance itself is single choice: selecting one disables every other, and
        // unselecting offers all of them to enableItem.
        for (i in 0 until items.size) {
            val cursorSelection = items[i]
            val isDisabling = cursorSelection.id != selection.id && isSelect
            val isEnabling = !isSelect
            when {
                isDisabling -> disableItem(cursorSelection)
                isEnabling -> enableItem(cursorSelection)
            }
        }
    }

    /**
     * Every other item is disabled on select; on unselect all go to enableItem, which leaves
     * selected and locked ones alone.
     */
    private fun controlSelectionMarketTypes(selection: Selection, isSelect: Boolean) {
        for (i in 0 until items.size) {
            val cursorSelection = items[i]
            val isDisabling = cursorSelection.id != selection.id && isSelect
            val isEnabling = !isSelect
            when {
                isDisabling -> disableItem(cursorSelection)
                isEnabling -> enableItem(cursorSelection)
            }
        }
    }

    // Orders selections by their position in a fixed list of known selection names
    private val sortBy = Comparator<Selection> { that, other ->
        val order = listOf(
            event.getHomeTeam(context).lowercase(Locale.getDefault()),
            "draw",
            "the draw",
            event.getAwayTeam(context, false).lowercase(Locale.getDefault()),
            "home or draw",
            "draw or away",
            "home or away",
            "yes",
            "no"
        )
        // The order list is rebuilt on each comparison, and names are matched after lowercasing
        // both sides.
        order.indexOf(that.name.lowercase(Locale.getDefault())).compareTo(order.indexOf(other.name.lowercase(Locale.getDefault())))
    }
}
