package com.almetro.betsim.android.data.managers

import android.os.Handler
import java.util.TimerTask

/**
 * Each tick posts the video countdown's update to the handler's thread.
 */
internal class CountDownTask(private val handler: Handler) : TimerTask() {
    override fun run() {
        handler.post(CountDownVideoManager.countDownHandler)
    }
}
