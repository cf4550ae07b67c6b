/*
 * Stores callbacks for redeeming invite and retribution codes and passes them, with the code, to
 * promoInviteManager. Callbacks should be registered before a purchase call, since each purchase
 * hands over whichever callbacks are stored at that moment. Until registered, the defaults do
 * nothing, so results are silently dropped.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.lib.user.UserAccount

class RedeemCodeViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {
    /**
     * No-op defaults let purchases run before any callback is registered.
     */
    private var onSuccessPurchaseInviteCode: (account: UserAccount, coins: Long) -> Unit = ({ _, _ -> })
    private var onSuccessPurchaseRetributionCode: (coins: Long) -> Unit = { }
    private var onFailurePurchaseInviteCode: (status: Int) -> Unit = { }
    private var onFailurePurchaseRetributionCode: (status: Int) -> Unit = { }
    fun onSuccessPurchaseInviteCode(callback: (localAccount: UserAccount, inviteCoins: Long) -> Unit) {
        this.onSuccessPurchaseInviteCode = callback
    }

    fun onSuccessPurchaseRetributionCode(callback: (coins: Long) -> Unit) {
        this.onSuccessPurchaseRetributionCode = callback
    }

    fun onFailurePurchaseInviteCode(callback: (status: Int) -> Unit) {
        this.onFailurePurchaseInviteCode = callback
    }

    fun onFailurePurchaseRetributionCode(callback: (status: Int) -> Unit) {
        this.onFailurePurchaseRetributionCode = callback
    }

    fun purchaseInvideCode(code: String) {
        // The callback values are passed as they are now; registering a new callback later does
        // not affect a request already made.
        promoInviteManager.purchaseInviteCode(code, onSuccessPurchaseInviteCode, onFailurePurchaseInviteCode)
    }

    fun purchaseRetributionCode(code: String) {
        promoInviteManager.purchaseRetributionCode(code, onSuccessPurchaseRetributionCode, onFailurePurchaseRetributionCode)
    }

    fun getUserProfileName() = userProfileManager.getCurrentUserAccount().name
}
