/*
 * Refreshes the live clock label on the UI thread. It shows the match time while the match is
 * live, and a dash placeholder otherwise.
 */
package com.almetro.betsim.android.ui.fragments

import android.widget.TextView
import com.almetro.betsim.android.R

internal class LiveTimeUpdater(private val task: LiveTimerTask) : Runnable {
    override fun run() {
        task.fragment.requireView().findViewById<TextView>(R.id.live_time)?.apply {
            text = if (task.match.inLive()) {
                task.match.time.toString()
            } else {
                "----"
            }
        }
    }
}
