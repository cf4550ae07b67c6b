/*
 * Credits a bonus earned through IronSource offers to the user's bank. It logs the credit as a
 * user activity with the reported credit total, then passes the amount to the screen's callback.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class FragmentProfitSectionOffersViewModel(
    activity: AppCompatActivity
): BaseViewModel(activity) {

    private var isCalledRequestUserBankAddBonus = false
    private var callbackUserBankBonusAdded: (Long) -> Unit = {}

    fun onResponseUserBankBonusAdded(callback: (Long) -> Unit) {
        callbackUserBankBonusAdded = callback
    }

    fun getUserKey() = userProfileManager.getUserKey()

    fun requestUserBankAddBonus(
        bonusValue: Long,
        ironSourceTotalCredits: Int
    ) {
        // Only one credit can be in flight at a time, and calls made while one is pending are
        // dropped, not queued. The flag is cleared only in onComplete, so a request that never
        // completes blocks every later one.
        if (isCalledRequestUserBankAddBonus) return
        isCalledRequestUserBankAddBonus = true
        userBankManager.addBonus(
            bonusValue = bonusValue,
            onComplete = {
                UserActivityFirestoreService.add(
                    UserActivity(
                        UserActivity.Type.ProfitCoinsByIronSource(
                            amount = bonusValue.toInt(),
                            total = ironSourceTotalCredits
                        )
                    )
                )
                callbackUserBankBonusAdded.invoke(bonusValue)
                isCalledRequestUserBankAddBonus = false
            }
        )
    }

}
