/*
 * Binds one multiple-bet row to its views, which are looked up once when the holder is built and
 * then reused on every bind. Each render method sets one part of the row, so the caller must call
 * all of them on each bind or a reused row keeps old content. renderCounterCanceled and
 * renderResultValue also switch visibility, so rows with no cancellations or an open result hide
 * those parts. The result badge gets its colour and signed amount from the selection status.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.ACTIVE
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.LOSER
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.REMOVED
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.WINNER
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util
import kotlin.math.ceil

class ItemBetMultipleViewHolder(val view: View) {
    private val textViewDate: TextView = view.findViewById(R.id.date)
    private val textViewName: TextView = view.findViewById(R.id.name)
    private val textViewValue: TextView = view.findViewById(R.id.value)
    private val textViewFee: TextView = view.findViewById(R.id.fee)
    private val textViewResultValue: TextView = view.findViewById(com.almetro.betsim.android.alt.R.id.result_value)
    private val textViewCounterWinners: TextView = view.findViewById(R.id.counter_winners)
    private val textViewCounterLosers: TextView = view.findViewById(R.id.counter_losers)
    private val textViewCounterCanceled: TextView = view.findViewById(R.id.counter_canceled)
    private val imageCanceledIcon: ImageView = view.findViewById(R.id.icon_canceled)

    fun renderDate(text: String) {
        textViewDate.text = text
    }

    fun renderName(text: String) {
        textViewName.text = text
    }

    fun renderValue(text: String) {
        textViewValue.text = text
    }

    fun renderFee(text: String) {
        textViewFee.text = text
    }

    fun renderCounterWinner(text: String) {
        textViewCounterWinners.text = text
    }

    fun renderCounterLosers(text: String) {
        textViewCounterLosers.text = text
    }

    /**
     * A count of zero hides both the icon and the number; any other count, even a negative one,
     * shows them with the count as text.
     */
    fun renderCounterCanceled(countCanceled: Int) {
        if (countCanceled == 0) {
            imageCanceledIcon.gone()
            textViewCounterCanceled.gone()
        } else {
            imageCanceledIcon.visible()
            textViewCounterCanceled.visible()
            textViewCounterCanceled.text = countCanceled.toString()
        }
    }

    /**
     * Visibility is set first, but the colour and text below are still written for ACTIVE, so the
     * hidden view holds the primary colour and "---".
     */
    fun renderResultValue(status: Selection.Status, value: Long, bonusRate: Int, revenue: Int) {
        if (status == ACTIVE) {
            textViewResultValue.gone()
        } else {
            textViewResultValue.visible()
        }
        textViewResultValue.setBackgroundResource(when(status) {
            WINNER -> R.color.colorSuccess
            LOSER -> R.color.colorDanger
            REMOVED -> R.color.textDarkSub
            else -> R.color.colorPrimary
        })
        textViewResultValue.text = when(status) {
            // Revenue plus the bonus percentage, rounded up
            WINNER -> "+" + Util.formatValue(revenue + ceil(revenue * (bonusRate.toDouble()/100)).toInt())
            // A loser shows the passed value, not the revenue, with a minus sign; REMOVED shows
            // the same value unsigned.
            LOSER -> "-" + Util.formatValue(value)
            REMOVED -> Util.formatValue(value)
            else -> "---"
        }
    }

    fun setOnClickListener(onClick: View.OnClickListener) {
        view.setOnClickListener(onClick)
    }
}
