/*
 * Supplies list rows for single bets, including bets that belong to a multiple. Rows come from
 * setItems or add, and clear empties the rows and the id list used by has; each change redraws the
 * list. getView recycles rows through a tagged ItemBetViewHolder and derives the bet's display
 * state from the event date, selection status and resolved flags. It then renders date, selection,
 * odds, market, event, icon and result, and passes taps to the listener set with
 * setOnClickItemListener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickBetListener
import com.almetro.betsim.android.ui.viewholders.ItemBetViewHolder

class BetSimpleAdapter(private val context: Context, private val oddsType: Odds.Type) : BaseAdapter() {
    private val ids = mutableListOf<String>()
    /**
     * Replaced by reference in setItems, so add and clear afterwards change the caller's list.
     */
    private var items = mutableListOf<Bet>()
    private var onClickBetListener: OnClickBetListener? = null

    fun setItems(items: ArrayList<Bet>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnClickItemListener(onClickBetListener: OnClickBetListener) {
        this.onClickBetListener = onClickBetListener
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Bet {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Positions serve as ids, so they are not stable across add or clear.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView
        val bet = getItem(position)

        val viewHolder: ItemBetViewHolder
        // Only inflates when nothing is recycled; the holder stored in the tag is reused on later
        // binds.
        if (mConvertView == null) {
            mConvertView = parent.inflateLayout(R.layout.list_item_bet)
            viewHolder = ItemBetViewHolder(mConvertView)
            mConvertView.tag = viewHolder
        } else {
            viewHolder = mConvertView.tag as ItemBetViewHolder
        }

        render(bet, viewHolder)

        // Rebound each time so a recycled row reports its current bet; the null check happens at
        // click time.
        viewHolder.setOnClickListener(View.OnClickListener {
            if (onClickBetListener != null) onClickBetListener!!.onClick(bet)
        })

        return mConvertView!!
    }

    private fun render(bet: Bet, viewHolder: ItemBetViewHolder) {
        // noResult is true once a fresh DateUtil()'s timestamp is past the event date's timestamp
        // while the selection is still ACTIVE.
        val noResult = DateUtil().timeStamp > bet.event.date.timeStamp
                && bet.selection.status == Selection.Status.ACTIVE
        val resolvedEvent = bet.event.inStatusDetermineBets()
        // Time comes before the friendly date here, the reverse of the multiple adapter's order.
        val dateTimeStr = bet.event.date.timeString + " - " + bet.event.date.getDateFriendly(context)

        // Same rounding-up rule as for multiples: value 20 at fee 1.5 gives 30 - 20 = 10.
        val netProfit = Math.ceil(bet.selection.value * bet.selection.fee - bet.selection.value).toInt()

        val status = bet.selection.status

        // Status, noResult, the bet's resolved flag and the event's resolved state together decide
        // how the date/result line is drawn.
        viewHolder.renderDateResult(dateTimeStr, status, noResult, bet.resolved, resolvedEvent)
        viewHolder.renderSelectionName(bet.selection.getDisplayName(context,
                bet.event.getHomeTeam(context),
                bet.event.getAwayTeam(context)))
        viewHolder.renderSelectionValue(Util.formatValue(bet.selection.value))
        viewHolder.renderSelectionFee(Odds.getTypeDisplayFormat(bet.selection.fee, oddsType), bet.isMultiple)
        viewHolder.renderMarketName(bet.market.getDisplayName(context, bet.eventType.id))
        viewHolder.renderEventName(bet.event.getDisplayName(context))
        viewHolder.renderEventTypeIcon(bet.eventType.icon)
        viewHolder.renderResultStatus(status, noResult, resolvedEvent)
        // bonus_rate is converted to Double because this view-holder call takes a Double.
        viewHolder.renderResultValue(bet.selection.value, bet.bonus_rate.toDouble(), netProfit, status, bet.resolved, bet.isMultiple)

        // For a bet inside a multiple, the value cell is overwritten with the odds, replacing the
        // stake written above; this must stay after renderSelectionValue or the stake would show
        // instead.
        if (bet.isMultiple) {
            viewHolder.renderSelectionValue(Odds.getTypeDisplayFormat(bet.selection.fee, oddsType))
        }

        viewHolder.renderStatusResolved(bet.resolved)
    }

    fun clear() {
        items.clear()
        ids.clear()
        notifyDataSetChanged()
    }

    fun add(bet: Bet) {
        items.add(bet)
        // ids is filled only here, so has() checks only bets added through add() since the last
        // clear().
        ids.add(bet.id)
        notifyDataSetChanged()
    }

    /**
     * Matches by id only, and only against bets added through add since the last clear.
     */
    fun has(bet: Bet): Boolean {
        return ids.contains(bet.id)
    }
}
