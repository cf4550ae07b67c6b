/*
 * Adapts OnShowcaseEventListener to one lambda, run only from onShowcaseViewHide; the other three
 * events do nothing.
 */
package com.almetro.betsim.android.ui.listeners

import android.view.MotionEvent
import com.github.amlcurran.showcaseview.OnShowcaseEventListener
import com.github.amlcurran.showcaseview.ShowcaseView

class ShowcaseViewOnHide(val onViewHide: () -> Unit): OnShowcaseEventListener {
    /**
     * Left empty; the lambda fires on onShowcaseViewHide, not on this did-hide event.
     */
    override fun onShowcaseViewDidHide(showcaseView: ShowcaseView?) {

    }

    override fun onShowcaseViewShow(showcaseView: ShowcaseView?) {

    }

    override fun onShowcaseViewTouchBlocked(motionEvent: MotionEvent?) {

    }

    override fun onShowcaseViewHide(showcaseView: ShowcaseView?) {
        onViewHide.invoke()
    }

}
