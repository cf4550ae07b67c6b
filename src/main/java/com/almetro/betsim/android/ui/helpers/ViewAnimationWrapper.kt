/*
 * Wraps a view whose parent is a LinearLayout and exposes its layout weight, alpha and visibility
 * as properties that ObjectAnimator drives by name. The weight and visibility functions each turn
 * on a hardware layer, animate one property from its current value to a target, and on end drop
 * the layer back to none before running the caller's callback. Weight changes take effect by
 * asking the parent to lay out again on every frame. Visibility is done as an alpha fade, and the
 * requested visibility is only applied once the fade has finished.
 */
package com.almetro.betsim.android.ui.helpers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.widget.LinearLayout

class ViewAnimationWrapper(view:View){

    private var view:View? = null

    /**
     * The check makes the LinearLayout.LayoutParams casts in the weight property safe. A view with
     * no layout params also fails it and throws.
     */
    init{
        if(view.layoutParams !is LinearLayout.LayoutParams)
            throw IllegalArgumentException("The view should have LinearLayout as parent");
        this.view = view
    }

    // Accessed by ObjectAnimator through the "weight" property name
    var weight:Float
        get() = (view!!.layoutParams as LinearLayout.LayoutParams).weight
        set(value) {
            (view!!.layoutParams as LinearLayout.LayoutParams).weight = value
            // Changing the weight field alone does not move anything; the parent must re-measure
            // so the new share of space shows up on each animation frame.
            view!!.parent.requestLayout()
        }

    var visibility:Int
        get() = view!!.visibility
        set(value) {
            view!!.visibility = value
        }

    // Accessed by ObjectAnimator through the "alpha" property name
    var alpha:Float
        get() = view!!.alpha
        set(value) {
            view!!.alpha = value
        }

    fun weight(value:Float,duration:Long = 1000,callBackComplete :()->Unit = fun(){}) {
        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Starts from the current weight, so calling weight(1f) on a view at weight 0 grows it
        // from 0 to 1 over the default 1000 ms.
        val anim = ObjectAnimator.ofFloat(this, "weight", weight, value)
        with(anim) {
            this.duration = duration
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view!!.setLayerType(View.LAYER_TYPE_NONE, null)
                    callBackComplete()
                }
            })
            start()
        }
    }

    /**
     * Both branches force VISIBLE so the fade can be seen. Hiding with GONE runs alpha 1 to 0, and
     * only then sets GONE in onAnimationEnd. Showing runs alpha 0 to 1.
     */
    fun visibility(value:Int,duration:Long = 1000,callBackComplete :()->Unit = fun(){}) {
        var displayValue:Float
        if(value == View.VISIBLE) {
            visibility = View.VISIBLE
            alpha = 0.0f
            displayValue = 1.0f
        }
        else{
            visibility = View.VISIBLE
            alpha = 1.0f
            displayValue = 0.0f
        }
        view?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // The start value is the alpha just set above, so the fade always begins at fully clear or
        // fully opaque, whatever the view showed before.
        ObjectAnimator.ofFloat(this, "alpha", alpha, displayValue).run {
            setDuration(duration)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    visibility = value
                    view!!.setLayerType(View.LAYER_TYPE_NONE, null)
                    callBackComplete()
                }
            })
            start()
        }
    }
}
