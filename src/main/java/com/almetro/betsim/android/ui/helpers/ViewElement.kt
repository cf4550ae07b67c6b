/*
 * Static factory helpers that build views and LinearLayout.LayoutParams in code, plus a slide-out
 * animation. getLinearLayout takes its params from getLayoutParamsMatchWrap by default. The three
 * params helpers differ only in their width and height mode. Each one applies the same pixel
 * margins and weight. deployMessageNotData builds a full-size tinted box holding a centred text
 * line and places it into a given ViewGroup, clearing that group first unless told otherwise.
 */
package com.almetro.betsim.android.ui.helpers

import android.animation.Animator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.lib.utils.Util

class ViewElement {

    companion object {
        @Deprecated("")
        fun getProgressBar(context:Context,left:Int = 200,top:Int = 200,right:Int = 200,bottom:Int = 200):ProgressBar {
            val progress = ProgressBar(context)
            // The bar fills its FrameLayout parent, inset by the margins. These are in pixels and
            // default to 200 on every side, so a 1080-pixel-wide parent leaves the bar 680 pixels
            // wide.
            progress.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT).apply {
                setMargins(left,top, right, bottom)
            }
            return progress
        }

        fun getLinearLayout(context:Context,orientation:Int = LinearLayout.VERTICAL,layoutParams:LinearLayout.LayoutParams = getLayoutParamsMatchWrap()):LinearLayout{
            return LinearLayout(context).apply {
                setOrientation(orientation)
                setLayoutParams(layoutParams)
            }
        }

        /**
         * The message parameter is a string resource id. The two colour parameters are color
         * resource ids resolved through Util.getColor.
         */
        @Deprecated("")
        fun deployMessageNotData(context:Context, viewGroup:ViewGroup, message:Int = R.string.exception_no_data, backgroundColor:Int = R.color.backgroundNotData,textColor:Int = R.color.textDarkSub, removeViews:Boolean = true) {
            var root = LinearLayout(context).apply {
                // MATCH_PARENT in both directions together with centre gravity keeps the text in
                // the middle of the whole ViewGroup.
                layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                background = ColorDrawable(Util.getColor(context, backgroundColor))
                gravity = Gravity.CENTER
            }
            var textView = TextView(context).apply {
                setText(message)
                setTextColor(Util.getColor(context, textColor))
                // The single-float form of setTextSize is read in scaled pixels (sp), so the text
                // follows the user's font scale.
                setTextSize(20F)
                gravity = Gravity.CENTER
            }
            root.addView(textView)

            // When removeViews is false, the box is added after the existing children. In a
            // FrameLayout it is drawn over them.
            if(removeViews)
                viewGroup.removeAllViews()

            viewGroup.addView(root)
        }

        // Layout Params Helper methods :)
        fun getLayoutParamsMatchWrap(left:Int = 0,top:Int = 0,right:Int = 0,bottom:Int = 0,weight:Float = 0F):LinearLayout.LayoutParams{
            // The weight defaults to 0, so the view gets no share of the parent's spare space
            // unless a weight is passed in.
            return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(left,top,right,bottom)
                this.weight = weight
            }
        }

        fun getLayoutParamsWrapWrap(left:Int = 0,top:Int = 0,right:Int = 0,bottom:Int = 0,weight:Float = 0F):LinearLayout.LayoutParams{
            return LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(left,top,right,bottom)
                this.weight = weight
            }
        }

        fun getLayoutParamsMatchMatch(left:Int = 0,top:Int = 0,right:Int = 0,bottom:Int = 0,weight:Float = 0F):LinearLayout.LayoutParams{
            return LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT).apply {
                setMargins(left,top,right,bottom)
                this.weight = weight
            }
        }


        /**
         * Moves the view left by its own width: a 300-pixel-wide view ends at translationX -300,
         * fully left of where it was laid out. At the end it is passed to the gone() extension.
         * The width is read when the call is made, so a view that has not been measured yet moves
         * by 0.
         */
        fun animateViewRightToLeft(view:View,duration:Long = 1000){
            view.animate()
                .translationX((view.width * -1).toFloat())
                .setDuration(duration)
                .setListener(object: Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator) {
                        view.gone()
                    }
                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                    override fun onAnimationStart(animation: Animator?) {}
                })
                .start()
        }
    }
}
