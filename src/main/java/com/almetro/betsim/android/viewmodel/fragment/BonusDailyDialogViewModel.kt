/*
 * Credits the daily bonus to the user's bank once per view model instance. It then records the
 * gain as a user activity and notifies the screen.
 */
package com.almetro.betsim.android.viewmodel.fragment

import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class BonusDailyDialogViewModel(
    activity: ControllerApplicationActivity
) : BaseViewModel(activity) {

    var isCalledRequestUserBankAddBonus = false
    var callbackUserBankBonusAdded: () -> Unit = {}

    fun onResponseUserBankBonusAdded(callback: () -> Unit) {
        callbackUserBankBonusAdded = callback
    }

    fun requestUserBankAddBonus(bonusValue: Long) {
        // The flag is set before the call and never cleared, so every later call returns here,
        // whether or not the first one completed.
        if (isCalledRequestUserBankAddBonus) return
        isCalledRequestUserBankAddBonus = true
        // The activity amount is the Long bonus converted to Int.
        userBankManager.addBonus(
            bonusValue = bonusValue,
            onComplete = {
                UserActivityFirestoreService.add(
                    UserActivity(
                        UserActivity.Type.ProfitCoinsByBonusDaily(
                            amount = bonusValue.toInt()
                        )
                    )
                )
                callbackUserBankBonusAdded.invoke()
            }
        )
    }
}
