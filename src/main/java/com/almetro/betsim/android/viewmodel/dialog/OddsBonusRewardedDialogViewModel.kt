/*
 * Runs an eight-step, one-second countdown for a rewarded odds-bonus dialog, then hands the
 * registered callback a bonus looked up from a config range table. The timer starts in init, so
 * the callback and oddsTarget must be set while it is already running. oddsTarget is read only
 * when the countdown ends, so it may be assigned after construction.
 */
package com.almetro.betsim.android.viewmodel.dialog

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.config.data.OddsRewardedConfig
import com.almetro.betsim.android.viewmodel.BaseViewModel
import org.json.JSONArray
import java.util.Timer
import java.util.TimerTask

class OddsBonusRewardedDialogViewModel(
    activity: AppCompatActivity,
) : BaseViewModel(activity) {

    private val timeCountDown = MutableLiveData<Int>()
    private var onFinish: ((Double) -> Unit) = {}
    private val timer = Timer()
    var oddsTarget = 0.0

    init {
        val task = object : TimerTask() {
            // Runs on the Timer's background thread, hence postValue, and onFinish is called from
            // that thread too. Starting at 8, the ticks post 7 down to 0, and the first tick that
            // reads 0 cancels the task and fires onFinish.
            override fun run() {
                var time = timeCountDown.value ?: 0
                if (time > 0) {
                    timeCountDown.postValue(--time)
                } else {
                    cancel()
                    onFinish.invoke(getOddsBonus(oddsTarget))
                }
            }
        }
        timeCountDown.value = TIME_COUNTDOWN
        timer.schedule(task, 0, 1000)
    }

    fun getOddsType(): Odds.Type = userProfileManager.getCurrentUserAccount().odds_type

    fun getOddsBonus(oddsTarget: Double): Double {
        // Ranges are half-open and the first match wins: for an entry with min 1.5 and max 2.0,
        // odds of 2.0 fall outside it, and no match gives 0.0.
        val config = getOddsRewardedConfig().firstOrNull {
            oddsTarget >= it.min && oddsTarget < it.max
        }
        return config?.bonus ?: 0.0
    }

    fun getTimeCountDownLiveData(): LiveData<Int> = timeCountDown

    fun setOnFinish(callback: ((Double) -> Unit)) {
        onFinish = callback
    }

    /**
     * Stops the countdown, so if this runs before zero is reached, onFinish never fires.
     */
    fun cancel() {
        timer.purge()
        timer.cancel()
    }

    private fun getOddsRewardedConfig(): List<OddsRewardedConfig> {
        try {
            if (oddsRewardedConfig == null) {
                val jsonArray = JSONArray(getConfig("odds_rewarded") as String)
                val list = mutableListOf<OddsRewardedConfig>()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val limit = OddsRewardedConfig(
                        min = jsonObject.getDouble("min"),
                        max = jsonObject.getDouble("max"),
                        bonus = jsonObject.getDouble("bonus")
                    )
                    list.add(limit)
                }
                // The list is stored only after every entry parses. A failed parse is logged to
                // Crashlytics, caches nothing, and is retried on the next call.
                oddsRewardedConfig = list
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return oddsRewardedConfig ?: emptyList()
    }

    companion object {
        /**
         * Held in the companion, so one parsed table is shared by every instance.
         */
        private var oddsRewardedConfig: List<OddsRewardedConfig>? = null
        private const val TIME_COUNTDOWN = 8
    }

}
