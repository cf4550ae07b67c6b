/*
 * Shows up to three coloured bars, each sized as a fraction of the available width through its
 * ConstraintLayout percent-width parameter. The constructor inflates the bar layout into this
 * view. It then reads optional XML attributes for the three widths, the three colours and whether
 * to hide the third bar. Callers later resize single bars through the public setters, which all go
 * through the same width rule.
 */
package com.almetro.betsim.android.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.getColorListSafe
import com.almetro.betsim.android.extensions.getColorSafe
import com.almetro.betsim.android.extensions.gone

class BalancerProgressView : LinearLayout {
    /**
     * Resolved on first access, so the bars must not be read before the constructor inflates the
     * layout; the tertiary bar is bound to the progressTwo id and the secondary bar to
     * progressThree.
     */
    private val viewProgressPrimary: View by lazy {
        findViewById<View>(R.id.view_customViewBalancerProgress_progressOne)
    }
    private val viewProgressTertiary: View by lazy {
        findViewById<View>(R.id.view_customViewBalancerProgress_progressTwo)
    }
    private val viewProgressSecondary: View by lazy {
        findViewById<View>(R.id.view_customViewBalancerProgress_progressThree)
    }

    constructor(context: Context) : this(context,null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            inflate(R.layout.custom_view_balancer_progress, this@BalancerProgressView, true)
            attributeSet?.let {
                // Without an attribute set, the layout's own widths and colours remain.
                val typeArray = context.obtainStyledAttributes(it, R.styleable.BalancerProgressView, 0, 0)
                // Each width defaults to 0.33 when its attribute is absent, so an unstyled
                // instance splits roughly into thirds.
                val widthPercentViewPrimary = typeArray.getFloat(R.styleable.BalancerProgressView_widthPercentViewPrimary, 0.33f)
                val widthPercentViewSecondary = typeArray.getFloat(R.styleable.BalancerProgressView_widthPercentViewSecondary, 0.33f)
                val widthPercentViewTertiary = typeArray.getFloat(R.styleable.BalancerProgressView_widthPercentViewTertiary, 0.33f)

                val itemNoHidden = typeArray.getBoolean(R.styleable.BalancerProgressView_itemNoHidden, false)

                val colorViewPrimary = typeArray.getResourceId(R.styleable.BalancerProgressView_colorViewPrimary, R.color.colorPrimary)
                val colorViewSecondary = typeArray.getResourceId(R.styleable.BalancerProgressView_colorViewSecondary, R.color.colorAccent)
                val colorViewTertiary = typeArray.getResourceId(R.styleable.BalancerProgressView_colorViewTertiary, R.color.colorFourth)

                setItemWidthPercent(viewProgressPrimary, widthPercentViewPrimary)
                setItemWidthPercent(viewProgressTertiary, widthPercentViewTertiary)
                setItemWidthPercent(viewProgressSecondary, widthPercentViewSecondary)

                // The first two bars are tinted over their existing background, while the third
                // bar has its background replaced by a plain colour.
                viewProgressPrimary.backgroundTintList = context.getColorListSafe(colorViewPrimary)
                viewProgressSecondary.backgroundTintList = context.getColorListSafe(colorViewSecondary)
                viewProgressTertiary.setBackgroundColor(context.getColorSafe(colorViewTertiary))

                // A true itemNoHidden removes the third bar through hideProgressTertiary.
                if (itemNoHidden) {
                    hideProgressTertiary()
                }
                typeArray.recycle()
            }
        }
    }

    /**
     * The cast needs each bar to sit directly in a ConstraintLayout. For example, 1.0 or 2.0
     * becomes 0.9999999, while 0.5 and 0 pass through unchanged, and requestLayout then applies
     * the new fraction.
     */
    private fun setItemWidthPercent(view: View, width: Float) {
        // Whole positive values are kept just below a full width
        val widthPercent = if (width % 1 == 0F && width > 0) 0.9999999F else width
        (view.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentWidth = widthPercent
        view.requestLayout()
    }

    fun hideProgressTertiary() {
        viewProgressTertiary.gone()
    }

    /**
     * Resizes only the primary bar; the other bars keep their current fractions.
     */
    fun setProgress(widthPercent: Float) {
        setItemWidthPercent(viewProgressPrimary, widthPercent)
    }

    fun setProgressSecondary(widthPercent: Float) {
        setItemWidthPercent(viewProgressSecondary, widthPercent)
    }

    fun setProgressTertiary(widthPercent: Float) {
        setItemWidthPercent(viewProgressTertiary, widthPercent)
    }
}
