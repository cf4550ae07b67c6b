/*
 * Timer task that advances a match clock by one second each time it runs, then posts
 * LiveTimeUpdater to the UI thread. Matches without a time are skipped.
 */
package com.almetro.betsim.android.ui.fragments

import com.almetro.betsim.android.data.network.models.betfair.Event
import java.util.TimerTask

internal class LiveTimerTask(
    val fragment: EventMarketsFragment,
    val match: Event.Match
) : TimerTask() {
    override fun run() {
        if (match.time == null) return
        match.time.addSecond(1)
        fragment.baseActivity.runOnUiThread(
            LiveTimeUpdater(this)
        )
    }
}
