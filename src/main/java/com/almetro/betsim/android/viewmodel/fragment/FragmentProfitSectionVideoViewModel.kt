/*
 * Backs a rewarded-video screen. It passes through the countdown manager's live data and duration,
 * scales a coin reward by the user's bank total, and credits a bonus through the bank manager. The
 * callback set with onResponseUserBankBonusAdded receives the amount and provider only after that
 * credit completes.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.almetro.betsim.android.viewmodel.BaseViewModel

class FragmentProfitSectionVideoViewModel(activity: AppCompatActivity): BaseViewModel(activity) {

    private var isCalledRequestUserBankAddBonus = false

    private var callbackUserBankBonusAdded: ((Long, String)->Unit) = { _, _ -> }
    fun onResponseUserBankBonusAdded(callback: (Long, String)->Unit) {
        callbackUserBankBonusAdded = callback
    }

    val countDownLiveData: LiveData<Long>
        get() { return getCountDownVideoManager().diffInSecsLiveData }

    val isFinishCountDownLiveData: LiveData<Boolean>
        get() = getCountDownVideoManager().isFinishLiveData

    val rewardVideoCalculated: Int
        get() {
            val userBankTotal = getUserProfileManager().getCurrentUserAccount().bank.total
            val maxRewardVideoConfig = (getConfig("reward_video_max") as Number).toDouble()
            val minRewardVideoConfig = (getConfig("reward_video_min") as Number).toDouble()
            // The reward grows linearly with the bank total, with 100000 as full scale, is rounded
            // up, and is clamped to [min, max] below. For example, with min 10 and max 110, a
            // total of 50000 gives ceil(100*0.5)+10 = 60, and a total of 200000 gives 210, which
            // is capped to 110.
            val rewardVideo = Math.ceil((maxRewardVideoConfig - minRewardVideoConfig) * (userBankTotal / 100000.0)) + minRewardVideoConfig
            val finalRewardVideo = if (rewardVideo < minRewardVideoConfig) { minRewardVideoConfig } else { rewardVideo }
            return (if (finalRewardVideo > maxRewardVideoConfig){ maxRewardVideoConfig } else { finalRewardVideo }).toInt()
        }

    /**
     *  Bonificación por reward video completado
     */
    fun requestUserBankAddBonus(bonusValue: Long, provider: String) {
        // Calls are ignored while a credit is pending. The flag clears only inside the addBonus
        // callback, so a credit that never calls back blocks every later one.
        if  (isCalledRequestUserBankAddBonus){ return }
        isCalledRequestUserBankAddBonus = true
        getUserBankManager().addBonus(bonusValue) {
            callbackUserBankBonusAdded(bonusValue, provider)
            isCalledRequestUserBankAddBonus = false
        }
    }

    fun validateDatetimeRangeBetweenVideoRewardedActivity(provider: String, onComplete: (newBalance: Boolean, diffTime: Int, disiredDiff: Boolean) -> Unit) {
        getUserActivityManager().validateDatetimeRangeBetweenVideoRewardedActivity(getConfigMinCountDown(), provider) { newBalance, diffTime, disiredDiff -> onComplete(newBalance, diffTime, disiredDiff) }
    }

    fun getConfigMinCountDown(): Int {
        return getCountDownVideoManager().timeCountDown
    }

    /**
     * The JVM getter is renamed because its default name, getConfigMinCountDown, would clash with
     * the function above.
     */
    @get:JvmName("configMinCountDown") val configMinCountDown get() = getConfigMinCountDown()

    fun resetCountDown() {
        getCountDownVideoManager().reset(activity)
    }

    val userKeyId: String get() {
        return getUserProfileManager().getUserKey() ?: ""
    }
}
