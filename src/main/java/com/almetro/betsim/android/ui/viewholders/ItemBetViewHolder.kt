/*
 * Binds one single-bet row: a status label, a background colour, a resolved marker, a fee and a
 * result amount. The views are looked up once when the holder is built. The render methods take
 * the same flags (status, inPlay, isBetResolved, inDetermineStatus), and each works out its part
 * of the row from them. An in-play bet overrides status in both the label and the colour. The
 * result amount is hidden for open unresolved bets and for any bet that is part of a multiple.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.ACTIVE
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.LOSER
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.REJECTED
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.REMOVED
import com.almetro.betsim.android.data.network.models.betfair.Selection.Status.WINNER
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util
import kotlin.math.ceil

class ItemBetViewHolder(val view: View) {
    private val textViewDateResult: TextView = view.findViewById(R.id.date_result)
    private val textViewSelectionName: TextView = view.findViewById(R.id.selection_name)
    private val textViewSelectionValue: TextView = view.findViewById(R.id.bet_value)
    private val textViewSelectionFee: TextView = view.findViewById(R.id.bet_fee)
    private val textViewMarketName: TextView = view.findViewById(R.id.market_name)
    private val textViewEventName: TextView = view.findViewById(R.id.ad_headline)
    private val textViewResultValue: TextView = view.findViewById(com.almetro.betsim.android.alt.R.id.result_value)
    private val imageStatusResolved: ImageView = view.findViewById(R.id.status_resolved)
    private val imageEventTypeIcon: ImageView = view.findViewById(R.id.event_type_icon)
    private val layoutResultStatus: RelativeLayout = view.findViewById(com.almetro.betsim.android.alt.R.id.result_state)

    fun renderDateResult(
        displayDate: String,
        status: Selection.Status,
        inPlay: Boolean,
        isBetResolved: Boolean,
        inDetermineStatus: Boolean
    ) {
        // In-play wins over every status; inDetermineStatus only chooses between the "determining"
        // label and the plain in-play label.
        if (inPlay) {
            textViewDateResult.text = view.resources.getString(
                if (inDetermineStatus) R.string.ui_label_determining_bets else R.string.ui_label_in_play
            )
        } else {
            // A settled status that is not yet resolved gets an "in process" label; REJECTED has
            // no such case here and falls to the generic in-process label.
            if (!isBetResolved && status != ACTIVE) {
                textViewDateResult.text = when (status) {
                    WINNER -> view.resources.getString(R.string.ui_label_bet_winner_in_process)
                    LOSER -> view.resources.getString(R.string.ui_label_bet_loser_in_process)
                    REMOVED -> view.resources.getString(R.string.ui_label_bet_canceled_in_process)
                    else -> view.resources.getString(R.string.ui_label_bet_in_process)
                }
            } else {
                // This branch covers resolved bets and any ACTIVE bet. ACTIVE, and any status not
                // listed, shows the passed displayDate instead of a result label.
                textViewDateResult.text = when (status) {
                    WINNER -> view.resources.getString(R.string.ui_label_bet_winner)
                    LOSER -> view.resources.getString(R.string.ui_label_bet_loser)
                    REMOVED -> view.resources.getString(R.string.ui_label_bet_canceled)
                    REJECTED -> view.resources.getString(R.string.ui_label_bet_rejected)
                    else -> displayDate
                }
            }
        }
    }

    fun renderSelectionName(text: String) {
        textViewSelectionName.text = text
    }

    fun renderSelectionValue(text: String) {
        textViewSelectionValue.text = text
    }

    fun renderSelectionFee(text: String, isBetMultiple: Boolean) {
        textViewSelectionFee.text = text
        // Multiple bets hide the fee; a recycled row shows it again for a single bet.
        if (isBetMultiple) textViewSelectionFee.gone() else textViewSelectionFee.visible()
    }

    fun renderMarketName(text: String) {
        textViewMarketName.text = text
    }

    fun renderEventName(text: String) {
        textViewEventName.text = text
    }

    fun renderEventTypeIcon(drawable: Int) {
        imageEventTypeIcon.setImageResource(drawable)
    }

    fun renderResultStatus(status: Selection.Status, inPlay: Boolean, inDetermineStatus: Boolean) {
        // While in play the colour ignores status: accent normally, and the third primary palette
        // colour while the bet is being determined.
        if (inPlay) {
            layoutResultStatus.setBackgroundResource(
                if (!inDetermineStatus) R.color.colorAccent else R.color.colorPrimaryPalette3
            )
        } else {
            layoutResultStatus.setBackgroundResource(
                when (status) {
                    WINNER -> R.color.colorSuccess
                    LOSER -> R.color.colorDanger
                    REMOVED -> R.color.colorFifth
                    REJECTED -> R.color.colorRed
                    // Statuses not listed fall back to the same colour that in-play determining
                    // uses.
                    ACTIVE -> R.color.colorPrimaryPalette1
                    else -> R.color.colorPrimaryPalette3
                }
            )
        }
    }

    /**
     * The resolved flag is shown as a checked or unchecked radio-button icon.
     */
    fun renderStatusResolved(isBetResolved: Boolean) {
        imageStatusResolved.setImageResource(
            if (isBetResolved) R.drawable.ic_radio_button_checked
            else R.drawable.ic_radio_button_unchecked
        )
    }

    /**
     * Unlike the multiple-bet holder, bonusRate is a Double here, so fractional rates work. Both
     * terms are widened to Long before they are added.
     */
    fun renderResultValue(
        value: Long,
        bonusRate: Double,
        revenue: Int,
        status: Selection.Status,
        isBetResolved: Boolean,
        isBetMultiple: Boolean
    ) {
        textViewResultValue.text = when (status) {
            // Revenue plus the bonus percentage, rounded up
            WINNER -> "+" + Util.formatValue(revenue.toLong() + ceil(revenue * (bonusRate / 100)).toLong())
            LOSER -> "-" + Util.formatValue(value)
            REMOVED -> Util.formatValue(value)
            else -> "---"
        }
        // The text is always set first, then hidden. A resolved ACTIVE bet stays visible and shows
        // "---", as does REJECTED.
        if ((status == ACTIVE && !isBetResolved) || isBetMultiple) {
            textViewResultValue.gone()
        } else {
            textViewResultValue.visible()
        }
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        view.setOnClickListener(listener)
    }
}
