/*
 * Supplies list rows for multiple bets. The list is filled by replacing it with setItems or by
 * appending with add. clear empties both the rows and the id list that has consults, and every
 * change calls notifyDataSetChanged so the widget redraws. getView reuses recycled rows through a
 * view holder kept in the view's tag. It then renders the bet's name, stake, odds in oddsType,
 * date, counters and result, and forwards taps to the listener given to setOnClickItemListener.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnClickBetMultipleListener
import com.almetro.betsim.android.ui.viewholders.ItemBetMultipleViewHolder

class BetMultipleAdapter(private val context: Context, private val oddsType: Odds.Type) : BaseAdapter() {
    /**
     * setItems stores the caller's list itself, not a copy, so later add and clear calls change
     * that same list.
     */
    private var items = mutableListOf<Bet.Multiple>()
    private val ids = mutableListOf<String>()
    private var onClickBetMultipleListener: OnClickBetMultipleListener? = null

    fun setItems(items: ArrayList<Bet.Multiple>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun setOnClickItemListener(listener: OnClickBetMultipleListener) {
        this.onClickBetMultipleListener = listener
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Bet.Multiple {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they change whenever rows are added or cleared.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var mConvertView = convertView
        val multiple = getItem(position)

        val viewHolder: ItemBetMultipleViewHolder
        // A new row is inflated only when no recycled view is offered; its holder goes into the
        // tag so a recycled row can skip building one again.
        if (mConvertView == null) {
            mConvertView = parent.inflateLayout(R.layout.list_item_bet_multiple)
            viewHolder = ItemBetMultipleViewHolder(mConvertView)
            mConvertView.tag = viewHolder
        } else {
            viewHolder = mConvertView.tag as ItemBetMultipleViewHolder
        }

        render(multiple, viewHolder)

        // Set again on every bind so a recycled row reports the bet it now shows. The listener is
        // read at click time, so one set after binding still receives taps.
        viewHolder.setOnClickListener(View.OnClickListener { view ->
            if (onClickBetMultipleListener != null) onClickBetMultipleListener!!.onClick(multiple)
        })

        return mConvertView!!
    }

    private fun render(multiple: Bet.Multiple, viewHolder: ItemBetMultipleViewHolder) {
        val countWinners = multiple.counters.countSelection
        // Profit is stake times odds minus stake, rounded up: value 10 at fee 1.85 gives 18.5 - 10
        // = 8.5, shown as 9.
        val netProfit = Math.ceil(multiple.value * multiple.fee - multiple.value).toInt()
        // A multiple with a null timestamp throws here.
        val dateUtil = DateUtil(multiple.timestamp!!)

        // The label is the display text for the selection count followed by the count, e.g. "(3)"
        // appended when countSelection is 3.
        viewHolder.renderName(Bet.Multiple.CREATOR.getDisplayCount(context, countWinners) + "(" + countWinners + ")")
        viewHolder.renderValue(Util.formatValue(multiple.value))
        viewHolder.renderFee(Odds.getTypeDisplayFormat(multiple.fee, oddsType))
        viewHolder.renderDate(dateUtil.getDateFriendly(context) + " - " + dateUtil.timeString)

        viewHolder.renderCounterWinner(multiple.counters.winners.toString())
        viewHolder.renderCounterLosers(multiple.counters.losers.toString())
        viewHolder.renderCounterCanceled(multiple.counters.canceled)

        // The result cell gets the raw stake and bonus rate together with the rounded profit
        // computed above.
        viewHolder.renderResultValue(multiple.status, multiple.value, multiple.bonus_rate, netProfit)
    }

    fun clear() {
        items.clear()
        ids.clear()
        notifyDataSetChanged()
    }

    fun add(bet: Bet.Multiple) {
        items.add(bet)
        // Every added multiple must have a non-null id. ids is filled only here, so has() knows
        // only bets added through add() since the last clear().
        ids.add(bet.id!!)
        notifyDataSetChanged()
    }

    fun has(bet: Bet.Multiple): Boolean {
        return ids.contains(bet.id)
    }

}
