/*
 * Cell for one selection of a market. It shows a name and a value, colors them by enabled and
 * selected state, runs a Lottie power-up animation and wraps the caller's click listener. Colors
 * are resolved through Util.getColor with the context taken from the view.
 */
package com.almetro.betsim.android.ui.viewholders

import android.content.Context
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showOrHide
import com.almetro.betsim.android.lib.utils.Util

class ItemMarketSelectionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val context: Context = view.context

    private val cardViewContent = view.findViewById<CardView>(R.id.cardViewMarketSelectionItemContent)
    private val textViewName = view.findViewById<TextView>(R.id.textViewMarketSelectionItemName)
    private val textViewValue = view.findViewById<TextView>(R.id.textViewMarketSelectionItemValue)
    private val animationPowerUp = view.findViewById<LottieAnimationView>(R.id.animationPowerUp)

    fun renderName(name: String) {
        textViewName.text = name
    }

    fun renderValue(value: String) {
        textViewValue.text = value
    }

    /**
     * showOrHide gets the same flag; the animation is then played when true or paused at its
     * current frame when false.
     */
    fun renderAnimationPowerUp(isEnable: Boolean) {
        animationPowerUp.showOrHide(isEnable)
        if (isEnable) {
            animationPowerUp.playAnimation()
        } else {
            animationPowerUp.pauseAnimation()
        }
    }

    fun renderIsEnabled(isEnable: Boolean) {
        textViewName.setBackgroundColor(Util.getColor(context,if (isEnable) R.color.colorAccent else R.color.colorAccentDark))
        textViewValue.setTextColor(Util.getColor(context,if (isEnable) R.color.textDark else R.color.textDarkSub))
    }

    /**
     * Only true changes anything: false leaves the name background set by renderIsEnabled or by an
     * earlier item, so renderIsEnabled must run before this or it overwrites the selected color.
     */
    fun renderIsSelected(isSelected: Boolean) {
        if (isSelected) {
            textViewName.setBackgroundColor(Util.getColor(context,R.color.colorAccentLight))
        }
    }

    fun setOnClickListener(listener: View.OnClickListener) {
        // The wrapper starts the touch_vibrate animation on the clicked card, then forwards that
        // same view to the caller's listener.
        cardViewContent.setOnClickListener {
            it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.touch_vibrate))
            listener.onClick(it)
        }
    }

    fun removeOnClickListener() {
        cardViewContent.setOnClickListener(null)
    }
}
