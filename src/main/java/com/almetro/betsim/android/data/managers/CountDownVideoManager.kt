/*
 * Runs a rewarded-video countdown against server time and keeps its end timestamp in Armadillo
 * encrypted preferences, so the end survives app restarts. start loads or creates the end and then
 * calls resume, which schedules a task every second; the countdown runnable posts the remaining
 * seconds or calls finish. pause and stop cancel and replace the Timer, and stop also clears the
 * started and finished flags. reset deletes the stored end, so the next start begins a new
 * countdown.
 */
package com.almetro.betsim.android.data.managers

import android.content.Context
import android.os.Handler

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import at.favre.lib.armadillo.Armadillo

import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil

import java.util.Timer
import java.util.concurrent.TimeUnit

object CountDownVideoManager: BaseManager() {
    private val keyFinish = "timestampFinish"
    internal var mutableDiffInSecsLiveData = MutableLiveData<Long>()

    val diffInSecsLiveData: LiveData<Long>
        get() = mutableDiffInSecsLiveData

    private val mutableIsFinishLiveData = MutableLiveData<Boolean>()

    val isFinishLiveData: LiveData<Boolean>
        get() = mutableIsFinishLiveData

    /**
     * Read when the object initialises and read again in each loadDateTimeFinish, so a config
     * change applies to the next new end.
     */
    private var countDownMinutes: Int = (getConfig("time_countdown_video_rewarded") as Number).toInt()

    private var timer = Timer()

    internal var datetimeInit: DateUtil = DateUtil(App.timestampServer)
    internal var datetimeFinish: DateUtil =
            DateUtil(App.timestampServer).addMinutes(countDownMinutes)
    private var isFinish: Boolean = false
    private var isStart: Boolean = false
    private var isPause: Boolean = true


    val timeCountDown: Int
        get() = countDownMinutes

    /**
     * A stored end always wins, so restarting the app continues the same countdown. Otherwise the
     * end is server now plus the countdown, and apply writes it asynchronously.
     */
    private fun loadDateTimeFinish(context: Context, currentTimestamp: Long) {
        countDownMinutes = (getConfig("time_countdown_video_rewarded") as Number).toInt()
        val encryptedSharedPreferences = Armadillo.create(context, "countdownVideo")
                .encryptionFingerprint(context)
                .build()

        val editor = encryptedSharedPreferences.edit()

        if (encryptedSharedPreferences.contains(keyFinish)) {
            datetimeFinish = DateUtil(encryptedSharedPreferences.getLong(keyFinish, currentTimestamp))
        } else {
            datetimeFinish = DateUtil(currentTimestamp).addMinutes(countDownMinutes)

            // An end further than one countdown from the local clock means the two clocks differ
            val diffInMinutes = DateUtil.getDiff(datetimeFinish, DateUtil(System.currentTimeMillis()), TimeUnit.MINUTES)
            // Example: countdown 10, server clock 30 minutes ahead of the device gives 40 > 10, so
            // the end becomes server now plus 10, as each tick compares it with the server clock.
            if (diffInMinutes > countDownMinutes) {
                datetimeFinish = DateUtil(currentTimestamp).addMinutes(countDownMinutes)
            }

            editor.putLong(keyFinish, datetimeFinish.timeStamp)
            editor.apply()
        }

    }

    /**
     * isStart is only cleared by stop, so after pause this returns at once and resume must restart
     * the ticks.
     */
    fun start(context: Context) {

        if (isStart) return

        val currentTimestamp = App.timestampServer
        datetimeInit = DateUtil(currentTimestamp)

        loadDateTimeFinish(context, currentTimestamp)
        resume()

    }

    /**
     * Example: an end 90 seconds after server now posts 90; at 0 or past the end it calls finish
     * instead. postValue is used because this can run off the main thread.
     */
    internal var countDownHandler = Runnable {

        val nowTimestamp = App.timestampServer

        val diffInSeconds =
                DateUtil.getDiff(datetimeFinish, DateUtil(nowTimestamp), TimeUnit.SECONDS)

        if (diffInSeconds <= 0 || datetimeFinish.beforeDate(DateUtil(nowTimestamp))) {
            finish()
            return@Runnable
        }

        mutableDiffInSecsLiveData.postValue(diffInSeconds)
    }

    /**
     * stop runs first because it resets isFinish to false; setting the flag afterwards keeps it
     * true.
     */
    internal fun finish() {
        stop()
        isFinish = true
        mutableIsFinishLiveData.postValue(true)
    }

    /**
     * The key is removed before start, so loadDateTimeFinish builds a fresh end instead of reusing
     * the old one.
     */
    fun reset(context: Context) {

        val encryptedSharedPreferences = Armadillo.create(context, "countdownVideo")
                .encryptionFingerprint(context)
                .build()
        val editor = encryptedSharedPreferences.edit()
        editor.remove(keyFinish)
        editor.apply()

        stop()
        start(context)

    }

    fun stop() {
        timer.cancel()
        timer.purge()
        // A cancelled Timer cannot schedule again, so each cancel is followed by a new Timer.
        timer = Timer()
        isStart = false
        isFinish = false
        isPause = true
    }

    fun pause() {
        timer.cancel()
        timer.purge()
        timer = Timer()
        isPause = true
    }

    fun resume() {
        // Skips a second schedule, so repeated resume calls do not stack ticking tasks.
        if (!isPause) return
        datetimeInit = DateUtil(App.timestampServer)
        // Handler() binds to the calling thread's Looper, so resume must run on a thread that has
        // one, such as the main thread.
        val handler = Handler()
        // No initial delay, then one run every 1000 ms.
        timer.schedule(CountDownTask(handler), 0, 1000)
        isFinish = false
        mutableIsFinishLiveData.postValue(false)
        isStart = true
        isPause = false
    }

}
