/*
 * Builds a guided tour of showcase overlays, one per step, and plays them in the order they were
 * added. addStep turns a target view and texts into a configured builder and queues it. show
 * deploys the first builder, and the listener on each built overlay deploys the next, until none
 * is left and the completion listener runs.
 */
package com.almetro.betsim.android.ui.helpers

import android.app.Activity
import android.view.View
import com.github.amlcurran.showcaseview.ShowcaseView
import com.github.amlcurran.showcaseview.targets.ViewTarget
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnCompleteTutorialListener
import com.almetro.betsim.android.ui.listeners.ShowcaseViewOnHide
import java.util.LinkedList

class TutorialMaker(val activity: Activity, val sufixString: String) {

    protected var steps: LinkedList<ShowcaseView.Builder> = LinkedList()
    protected var onCompleteTutorialListener: OnCompleteTutorialListener? = null

    fun setOnCompleteListener(onCompleteTutorialListener: OnCompleteTutorialListener): TutorialMaker {
        this.onCompleteTutorialListener = onCompleteTutorialListener

        return this
    }

    fun setOnCompleteListener(onComplete: () -> Unit): TutorialMaker {
        return setOnCompleteListener(
            object : OnCompleteTutorialListener {
                override fun onComplete() {
                    onComplete.invoke()
                }
            }
        )
    }

    /**
     * Looks up a string by name; for example, sufixString "home", step 2 and type "title" give
     * home_2_title. A missing name makes getIdentifier return 0, getString then throws, and an
     * empty string comes back instead.
     */
    private fun getString(countStep: Int, type: String): String {
        return try {
            activity.resources.getString(
                activity.resources.getIdentifier(
                    "${sufixString}_${countStep}_$type",
                    "string",
                    activity.packageName
                )
            )
        } catch (e: Exception) {
            ""
        }
    }

    private fun getTitle(countStep: Int): String {
        return getString(countStep, "title")
    }

    private fun getDescription(countStep: Int): String {
        return getString(countStep, "description")
    }

    fun addStep(
        targetView: View? = null, style: Int = R.style.BetsimGuide, title: String? = null,
        description: String? = null
    ): TutorialMaker {
        // Steps are numbered from 1 in the order added, so the third addStep call reads the
        // resources for step 3.
        val step = steps.size + 1
        val titleString = title ?: getTitle(step)
        val descriptionString = description ?: getDescription(step)

        val builder = ShowcaseView.Builder(activity)
            .withNewStyleShowcase()
            .withMaterialShowcase()
            .blockAllTouches()
            .setStyle(style)

        // An empty title or description, as from a missing resource, is left off the overlay.
        if (titleString.isNotEmpty()) {
            builder.setContentTitle(Util.getHtmlString("$titleString<br/>"))
        }

        if (descriptionString.isNotEmpty()) {
            builder.setContentText(descriptionString)
        }

        if (targetView != null) {
            builder.setTarget(ViewTarget(targetView))
                .setShowcaseDrawer(
                    DrawlerRectangleShowCase(
                        activity,
                        targetView.width.toFloat(), targetView.height.toFloat(), Util.getColor(activity, R.color.colorOverlightTutorial)
                    )
                )
        }

        steps.add(builder)

        return this
    }

    private fun deploy(builder: ShowcaseView.Builder?) {
        builder
            ?.setShowcaseEventListener(ShowcaseViewOnHide {
                // Each builder is removed from the list before it is built, so the list holds only
                // the steps still to come; once it is empty, null reaches the elvis branch and the
                // tour completes.
                deploy(if (steps.size > 0) steps.removeFirst() else null)
            })
            ?.build() ?: onCompleteTutorialListener?.onComplete()

    }

    fun show() {
        // At least one step must be added first, because removeFirst on an empty LinkedList throws
        // NoSuchElementException.
        deploy(steps.removeFirst())
    }
}
