/*
 * Shows the selections of a multiple bet awaiting confirmation, one row per event with its chosen
 * market, selection and odds. setItems splits the event-to-selection map into two parallel lists
 * kept at matching indices, and both binding and removal rely on that. A row's remove button only
 * reports its pair to the hook listener. removeItem then drops the pair from both lists and calls
 * onEmpty when too few selections remain.
 */
package com.almetro.betsim.android.ui.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetMultipleAdapterListener
import com.almetro.betsim.android.ui.viewholders.ConfirmBetMultipleViewHolder

/**
 * oddsType defaults to decimal and decides how each selection's fee is formatted.
 */
class ConfirmBetMultipleAdapter(
    private val event: Event,
    private var oddsType: Odds.Type = Odds.Type.DECIMAL,

) : RecyclerView.Adapter<ConfirmBetMultipleViewHolder>() {
    private var userBetSelectionItems: ArrayList<UserBetSelection> = ArrayList()
    private var eventItems: ArrayList<Event> = ArrayList()
    private var onActionHookListener: OnActionHookConfirmBetMultipleAdapterListener? = null
    /**
     * This is taken from the constructor's event; each row names its market by its own event.
     */
    private val eventType = event.eventType

    fun setItems(items: Map<Event, UserBetSelection>) {
        val _userBetSelectionItems: ArrayList<UserBetSelection> = ArrayList()
        val _eventItems: ArrayList<Event> = ArrayList()

        // Rows follow the map's iteration order, and index i in both lists refers to the same
        // event and selection.
        for ((event, betSelection) in items) {
            _userBetSelectionItems.add(betSelection)
            _eventItems.add(event)
        }

        eventItems = _eventItems
        userBetSelectionItems = _userBetSelectionItems

        notifyDataSetChanged()
    }

    private fun getEventItem(position: Int): Event {
        return eventItems[position]
    }

    private fun getUserBetSelectionItem(position: Int): UserBetSelection {
        return userBetSelectionItems[position]
    }

    fun removeItem(event: Event, userBetSelection: UserBetSelection) {
        // Lookup uses the event alone, and the selection argument is not compared. An event that
        // is not in the list leaves the adapter unchanged.
        val index = eventItems.indexOf(event)
        if (index < 0) {
            return
        }

        eventItems.removeAt(index)
        userBetSelectionItems.removeAt(index)

        // a multiple bet needs at least two selections
        if (eventItems.size < 2) {
            // With three selections, removing one leaves two and makes no call. Removing another
            // leaves one and triggers onEmpty before the row removal is notified.
            onActionHookListener?.onEmpty()
        }

        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ConfirmBetMultipleViewHolder {
        return ConfirmBetMultipleViewHolder(
            parent.inflateLayout(R.layout.item_bet_multiple_selection),
        )
    }

    override fun getItemCount(): Int {
        return eventItems.size
    }

    override fun onBindViewHolder(viewHolder: ConfirmBetMultipleViewHolder, position: Int) {
        val itemEvent = getEventItem(position)
        val userBetSelection = getUserBetSelectionItem(position)

        val market = userBetSelection.market
        val selection = userBetSelection.selection
        val ctx = viewHolder.context

        // The market name depends on the row's own event type id, and the selection name depends
        // on that event's home and away teams.
        viewHolder.renderMarketName(market.getDisplayName(ctx, itemEvent.eventType.id))
        viewHolder.renderSelectionName(selection.getDisplayName(
            ctx,
            itemEvent.getHomeTeam(context = ctx),
            itemEvent.getAwayTeam(context = ctx),
        ))
        viewHolder.renderEventName(itemEvent.getDisplayName(ctx))
        viewHolder.renderSelectionFee(Odds.getTypeDisplayFormat(selection.fee, oddsType))
        // The row is not removed here; the listener receives the pair and decides whether to call
        // removeItem.
        viewHolder.setOnClickRemove {
            onActionHookListener?.onItemRemoved(itemEvent, userBetSelection)
        }
    }

    fun setOnActionHookListener(listener: OnActionHookConfirmBetMultipleAdapterListener) {
        onActionHookListener = listener
    }
}
