/*
 * Builds and shows the event-screen tutorial. It reads the first selection of the first market to
 * fill the second step's text with odds and a currency amount. It then chains three highlighted
 * steps and marks the tutorial complete through TutorialCompleteCallback, which reaches the view
 * model via this object's fragment.
 */
package com.almetro.betsim.android.ui.fragments

import android.view.View
import android.widget.LinearLayout
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.helpers.TutorialMaker
import kotlin.math.ceil

internal class TutorialStep(
    val fragment: EventMarketsFragment,
    val markets: List<Market>,
    val marketTypeView: View?,
    val selectionView: View?
) : () -> Unit {
    override fun invoke() {
        val marketIterator = markets.listIterator()
        val marketStepNumber = 1
        val selections: ListIterator<Selection>?
        selections = if (marketIterator.hasNext()) marketIterator.next().selections.listIterator() else null
        // With no markets or no selections, odds stays empty and amount stays 0, so the
        // description still formats.
        var odds = ""
        var amount = 0L
        if (selections?.hasNext() == true) {
            val selection = selections.next()
            odds = Odds.getTypeDisplayFormat(selection.fee, fragment.oddsType)
            // The fee is rounded up, so a fee of 2.3 gives an amount of 3.
            amount = ceil(selection.fee).toLong()
        }
        // The rounded amount, narrowed to Int, picks the plural form of the currency text.
        val amountStr = fragment.resources.getQuantityString(R.plurals.currency_value, amount.toInt(), Util.formatValue(amount))
        // The tutorial is shown only when both highlight targets exist and the layout contains
        // event_content_date, which becomes the final, terminating step.
        if (marketTypeView != null && selectionView != null) {
            fragment.requireView().findViewById<LinearLayout>(R.id.event_content_date)?.apply {
                TutorialMaker(fragment.baseActivity, "ui_tuto_event_step")
                    .addStep(marketTypeView)
                    .addStep(
                        selectionView,
                        description = String.format(
                            fragment.getString(R.string.ui_tuto_event_step_2_description),
                            amountStr,
                            marketStepNumber,
                            odds,
                            amount
                        )
                    )
                    .addStep(this, R.style.BetsimGuide_Button_Terminate)
                    .setOnCompleteListener(TutorialCompleteCallback(this@TutorialStep))
                    .show()
            }
        }
    }
}
