/*
 * Credits IronSource offerwall bonuses to the user's bank and records each one as a user activity
 * once the bank update returns. A flag ignores new requests until the pending callback runs, and
 * then the registered callback receives the amount.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class OfferwallViewModel(activity: AppCompatActivity): BaseViewModel(activity) {

    private var isCalledRequestUserBankAddBonus = false

    private var callbackUserBankBonusAdded: ((Long)->Unit) = { }
    fun onResponseUserBankBonusAdded(callback: (Long)->Unit) {
        callbackUserBankBonusAdded = callback
    }

    val userKey: String?
        get() = getUserProfileManager().getUserKey()

    /**
     *  Bonificación por créditos de IronSource
     */
    fun requestUserBankAddBonusByIronSource(bonusValue: Long, ironSourceTotalCredits: Int) {
        if  (isCalledRequestUserBankAddBonus){ return }

        isCalledRequestUserBankAddBonus = true
        getUserBankManager().addBonus(bonusValue) {
            // The bonus is narrowed to Int for the activity record, so values above Int.MAX_VALUE
            // wrap in the record while the bank receives the full Long.
            val userActivity = UserActivity(UserActivity.Type.ProfitCoinsByIronSource(bonusValue.toInt(), ironSourceTotalCredits))
            UserActivityFirestoreService.add(userActivity)

            callbackUserBankBonusAdded(bonusValue)
            isCalledRequestUserBankAddBonus = false
        }
    }
}
