/*
 * Fills a two-sided stats row, in which two selections of one market face each other on a shared
 * balancer bar. The holder looks up its six text views and the bar once, at construction. A single
 * call to renderData then copies each selection's label, percentage and user count into its own
 * column. The same pair of progress values is also handed to the bar.
 */
package com.almetro.betsim.android.ui.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.ItemMarketStats
import com.almetro.betsim.android.extensions.format
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.custom.BalancerProgressView

class ItemProgressStatsBalancerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val textViewSelectionNameOne = view.findViewById<TextView>(R.id.textView_itemProgressStatsBalancer_textSelectionNameOne)
    private val textViewProgressLabelOne = view.findViewById<TextView>(R.id.textView_itemProgressStatsBalancer_textLabelProgressOne)
    private val textViewUsersCountOne = view.findViewById<TextView>(R.id.textView_itemProgressStatsBalancer_textCountUsersSelectionOne)

    private val textViewSelectionNameTwo = view.findViewById<TextView>(R.id.textView_itemProgressStatsBalancer_textSelectionNameTwo)
    private val textViewProgressLabelTwo = view.findViewById<TextView>(R.id.textView_itemProgressStatsBalancer_textLabelProgressTwo)
    private val textViewUsersCountTwo = view.findViewById<TextView>(R.id.textView_itemProgressStatsBalancer_textCountUsersSelectionTwo)

    private val balancerProgressView = view.findViewById<BalancerProgressView>(R.id.balancerProgressView_itemProgressStatsBalancer_balancerProgress)

    /**
     * Reads only the selections at indexes 0 and 1 from the stats, so any further selection in the
     * same market is not shown in this row.
     */
    fun renderData(itemMarketStats: ItemMarketStats) {
        val progressOne = itemMarketStats.getSelectionStatsProgress(0)
        val progressTwo = itemMarketStats.getSelectionStatsProgress(1)

        this.textViewSelectionNameOne.text = progressOne.label
        this.textViewSelectionNameTwo.text = progressTwo.label

        // Progress is treated as a fraction and scaled to a percentage before formatting. For
        // example, 0.375 becomes 37.5, which format() renders before the "%" sign is appended.
        this.textViewProgressLabelOne.text = "${(progressOne.progress * 100).format()}%"
        this.textViewProgressLabelTwo.text = "${(progressTwo.progress * 100).format()}%"

        // User counts go through Util.abbreviateValue, so the two columns show the abbreviated
        // form rather than the raw integer.
        this.textViewUsersCountOne.text = Util.abbreviateValue(progressOne.users)
        this.textViewUsersCountTwo.text = Util.abbreviateValue(progressTwo.users)

        // Both raw fractions go to the same bar, the first as its primary progress and the second
        // as its secondary, so the bar can draw both sides at once.
        this.balancerProgressView.setProgress(progressOne.progress)
        this.balancerProgressView.setProgressSecondary(progressTwo.progress)
    }

}
