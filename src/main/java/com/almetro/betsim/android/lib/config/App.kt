package com.almetro.betsim.android.lib.config

import android.app.Activity
import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R

/**
 * App-wide helpers: the clock, the retry policy, the maintenance switch and device probes.
 */
object App {
    private const val MAX_ATTEMPTS = 3

    /**
     * Current time in seconds.
     */
    @get:JvmName("getTimestampServerValue")
    val timestampServer: Long
        get() = System.currentTimeMillis() / 1000

    fun getTimestampServer(): Long = timestampServer

    /**
     * Runs reApply again while attempts remain; the last failure (an exception or a database
     * error) is reported to Crashlytics.
     */
    fun newAttempt(error: Any, reApply: () -> Unit, currentAttempt: Int) {
        if (currentAttempt < MAX_ATTEMPTS) {
            reApply()
        } else {
            FirebaseCrashlytics.getInstance().recordException(if (error is Exception) error else Exception(error.toString()))
        }
    }

    /**
     * While maintenance is on, the activity shows a notice that only closes the app.
     */
    fun modeMaintenance(activity: Activity, enable: Boolean) {
        if (!enable || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.ui_label_warning)
            .setMessage(R.string.msg_error_system_request_try_again)
            .setCancelable(false)
            .setPositiveButton(R.string.ui_label_close) { _, _ -> activity.finishAffinity() }
            .show()
    }

    /**
     * Total device memory in MB.
     */
    fun getDeviceRAMSize(context: Context): Double {
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem / 1048576.0
    }

    fun isConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo?.isConnected == true
    }
}
