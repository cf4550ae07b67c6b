/*
 * Draws one selection's share as a progress bar with a tooltip that sits over the filled point.
 * The name, user count and progress are set by separate calls, so a caller binds each part on its
 * own. renderProgress moves a guideline to the progress fraction and then re-anchors the tooltip
 * image to that guideline. The tooltip's side and drawable depend on how close the value is to
 * either end.
 */
package com.almetro.betsim.android.ui.viewholders

import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView

import android.view.View

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.format
import com.almetro.betsim.android.lib.utils.Util

class ItemProgressStatsTooltipViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val textViewProgress = view.findViewById<TextView>(R.id.textView_itemProgressStatsTooltip_textProgress)
    private val textViewSelectionName = view.findViewById<TextView>(R.id.textView_itemProgressStatsTooltip_textSelectionName)
    private val textViewCountUsers = view.findViewById<TextView>(R.id.textView_itemProgressStatsTooltip_textCountUsers)

    private val progressBar = view.findViewById<ProgressBar>(R.id.progressBar_itemProgressStatsTooltip_progressBar)
    private val guideProgressPointer = view.findViewById<Guideline>(R.id.guide_itemProgressStatsTooltip_guideProgressPointer)

    private val imageTooltipProgress = view.findViewById<ImageView>(R.id.imageView_itemProgressStatsTooltip_imageTooltipProgress)

    fun renderSelectionName(name: String){
        this.textViewSelectionName.text = name
    }

    fun renderTextCountUsers(count: Int) {
        this.textViewCountUsers.text = Util.abbreviateValue(count)
    }

    fun renderProgress(progress: Float){
        // The guideline percent takes the raw fraction, so progress is expected within 0..1 for
        // the pointer to stay inside the layout.
        this.guideProgressPointer.setGuidelinePercent(progress)
        // Math.rint rounds halves to the even integer, so 0.375 gives 37.5 and then 38, while
        // 0.125 gives 12.5 and then 12.
        this.progressBar.progress = Math.rint((progress * 100).toDouble()).toFloat().toInt()

        this.textViewProgress.text = "${(progress * 100).format()}%"

        val progressValue = progress.toDouble()

        val imageTooltipProgressParams: ConstraintLayout.LayoutParams = imageTooltipProgress.layoutParams as ConstraintLayout.LayoutParams

        // Anchor the tooltip pointer to the left, center or right depending on the progress
        if (progressValue <= 0.1) {
            // At or below 0.1, only the left edge is pinned to the guideline and the right
            // constraint is cleared, so the tooltip hangs to the right of the pointer.
            imageTooltipProgressParams.leftToLeft = this.guideProgressPointer.id
            imageTooltipProgressParams.rightToRight = ConstraintLayout.LayoutParams.UNSET

            this.imageTooltipProgress.layoutParams = imageTooltipProgressParams
            this.imageTooltipProgress.setImageResource(R.drawable.ic_tooltip_stats_left)
        }else if (progressValue > 0.1 && progressValue < 0.9){

            // With both edges constrained to the guideline, the tooltip is centred on the pointer.
            imageTooltipProgressParams.leftToLeft = this.guideProgressPointer.id
            imageTooltipProgressParams.rightToRight = this.guideProgressPointer.id

            this.imageTooltipProgress.layoutParams = imageTooltipProgressParams
            this.imageTooltipProgress.setImageResource(R.drawable.ic_tooltip_stats_center)
        }else if (progressValue >= 0.9) {
            // Clearing the left constraint and pinning the right one makes the tooltip extend
            // leftward from the pointer. Reassigning layoutParams in each branch makes the view
            // lay out again.
            imageTooltipProgressParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
            imageTooltipProgressParams.rightToRight = this.guideProgressPointer.id

            this.imageTooltipProgress.layoutParams = imageTooltipProgressParams
            this.imageTooltipProgress.setImageResource(R.drawable.ic_tooltip_stats_right)
        }
    }

}
