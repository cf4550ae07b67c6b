/*
 * Redeems two kinds of promo codes for the signed-in user and credits the resulting bonus. Each
 * redemption is a chain of asynchronous callbacks: look the code up, check that the user has not
 * used it, record the purchase through UserPromoFirestoreService, add the bonus through
 * UserBankManager, log a UserActivity, and only then call onSuccess. Every rejection reaches
 * onFailure as a string resource id, so callers only need to show the message. The invite bonus
 * amount comes from remote config.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.data.network.services.firestore.UserPromoFirestoreService
import com.almetro.betsim.android.lib.admin.code.RetributionPromoCode
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity

object PromoInviteManager : BaseManager() {

    private val service = UserPromoFirestoreService

    private val userBankManager = UserBankManager
    private val userProfileManager = UserProfileManager

    private val adminManager = AdminManager

    /**
     * Fails at once with the retry message when no user key is available. A code that matches no
     * profile fails as invalid before the per-user purchase check runs.
     */
    fun purchaseInviteCode(code: String, onSuccess: (inviter: UserAccount, bonusBalance: Long) -> Unit, onFailure: (msgResId: Int) -> Unit) {
        val userKey = getUserKey()
        if (userKey != null) {
            userProfileManager.getUserProfileByInviteCode(
                code,
                onSuccess = { inviter ->
                    service.userIsPurchasedInvite(
                        userProfileManager.getCurrentUserAccount(),
                        onComplete = { result ->
                            // Only one invite per user, and never the user's own invite code
                            if (!result && userKey != inviter.uid) {
                                // The same Int is recorded with the purchase and the activity, and
                                // it is widened to Long for the bank and for onSuccess, so all of
                                // them see one amount.
                                val bonus = getConfigInviteBonus()
                                service.purchaseInvite(
                                    inviter,
                                    userKey,
                                    bonus,
                                    onComplete = {
                                        userBankManager.addBonus(bonus.toLong()) {
                                            // onSuccess runs only inside the addBonus callback,
                                            // after the activity has been logged.
                                            UserActivityFirestoreService.add(UserActivity(UserActivity.Type.PurchaseInvite(bonus, inviter.uid)))
                                            onSuccess(inviter, bonus.toLong())
                                        }
                                    }
                                )
                            } else {
                                onFailure(R.string.msg_error_promo_code_invite_reuse)
                            }
                        }
                    )
                },
                onFailure = { onFailure(R.string.msg_error_promo_code_invalid) }
            )
        } else onFailure(R.string.msg_error_system_request_try_again)
    }

    /**
     * Checks run in this order: disabled, then usage limit, then per-user reuse. The first check
     * that applies picks the failure message.
     */
    fun purchaseRetributionCode(code: String, onSuccess: (bonusBalance: Long) -> Unit, onFailure: (msgResId: Int) -> Unit) {
        adminManager.getPromoCode(
            RetributionPromoCode::class,
            code,
            onSuccess = { rCode ->
                when {
                    !rCode.isEnable -> onFailure(R.string.msg_error_promo_code_disabled)
                    // With a limit of 10, a quantityUse of 9 still passes and a quantityUse of 10
                    // is rejected.
                    rCode.quantityUse >= rCode.limit -> onFailure(R.string.msg_error_promo_code_limit_reached)
                    else -> {
                        service.userIsPurchasedCode(
                            userProfileManager.getCurrentUserAccount(),
                            code,
                            onComplete = { result ->
                                when {
                                    !result -> {
                                        val cUserAccount = userProfileManager.getCurrentUserAccount()
                                        // The promo type and a map holding the code's value are
                                        // stored with the purchase record.
                                        service.purchaseCode(
                                            cUserAccount,
                                            code,
                                            rCode.type,
                                            mutableMapOf("value" to rCode.value),
                                            onComplete = {
                                                userBankManager.addBonus(rCode.value.toLong()) {
                                                    UserActivityFirestoreService.add(UserActivity(
                                                        UserActivity.Type.PurchasePromoCodeRetribution(cUserAccount.uid, code, rCode.value)
                                                    ))
                                                    // The use count is raised only after the bank
                                                    // callback, on the rCode object fetched here.
                                                    rCode.increaseQuantityUse()
                                                    onSuccess(rCode.value.toLong())
                                                }
                                            }
                                        )
                                    }
                                    else -> onFailure(R.string.msg_error_promo_code_reuse)
                                }
                            }
                        )
                    }
                }
            },
            onFailure = { onFailure(R.string.msg_error_promo_code_invalid) }
        )
    }

    /**
     * The config value must be numeric: a missing or non-numeric invite_bonus makes the cast
     * throw. A fractional value is truncated by toInt, so 2.9 becomes 2.
     */
    internal fun getConfigInviteBonus() = (getConfig("invite_bonus") as Number).toInt()
}
