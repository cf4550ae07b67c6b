/*
 * An activity-scoped view model that passes screen requests to managers inherited from
 * BaseViewModel. These cover a video countdown timer, the user bank, the profile, promos and bets.
 * The countdown starts at construction and is paused and resumed with the lifecycle. Most methods
 * delegate directly, but loadUserAccountBonusRate and refreshUserBankExposure are asynchronous and
 * report through callbacks. Exposure adds the single bets' selection values to one fetched value
 * per distinct multiple key. onSuccess is called from the last multiple response, or right away
 * when there are no multiples.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.promo.CompleteInvitesResult
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserAccount
import org.json.JSONObject

class ControllerViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    init { countDownVideoManager.start(activity) }

    fun getIsFinishCountDownVideoLiveData(): LiveData<Boolean> = countDownVideoManager.isFinishLiveData

    fun getCountDownVideoLiveData(): LiveData<Long> = countDownVideoManager.diffInSecsLiveData

    /**
     * timeCountDown is multiplied by 60, so it is read as minutes; a value of 5 returns 300
     * seconds.
     */
    fun getTimeCountDownInSecondsVideo(): Int = countDownVideoManager.timeCountDown * 60

    override fun onResume() {
        super.onResume()
        countDownVideoManager.resume()
    }

    override fun onPause() {
        super.onPause()
        countDownVideoManager.pause()
    }

    fun getConfigMinVersion(): Pair<String, Int> {
        // The config value must be a JSON object string with "name" and "code"; if it is malformed
        // or a key is missing, JSONObject throws JSONException.
        val requireVersion = JSONObject(getConfig<String>("require_min_android_version"))
        return Pair(requireVersion.getString("name"), requireVersion.getInt("code"))
    }

    fun onChangeUserBank(callback: (bank: Bank) -> Unit) {
        // The observer is bound to the activity lifecycle and skips null banks; each call adds
        // another observer, so repeated calls fire several callbacks.
        userBankManager.userBankLiveData.observe(activity, { bank -> bank?.let { callback(it) } })
    }

    private var onCallbackInviteCodeRedeemed: (inviteCodeRedeemedMessage: String) -> Unit = {}
    /**
     * If no callback is registered before the invites response arrives, the default does nothing
     * and the message is dropped.
     */
    fun onResponseInviteCodeRedeemed(callback: (inviteCodeRedeemedMessage: String) -> Unit) {
        onCallbackInviteCodeRedeemed = callback
    }

    fun loadUserAccountBonusRate() {
        val resultGetCompletedInvites = ResponseLiveData<CompleteInvitesResult>()
        // The observer is attached before the request below is made, so the response cannot
        // arrive unobserved.
        resultGetCompletedInvites.observeSuccess(activity) { result ->
            if (result.hasComplete) {
                // A null message is passed on as an empty string.
                onCallbackInviteCodeRedeemed(result.message ?: "")
            }
            // The bonus rates are written to the cached account on every successful response,
            // whether or not an invite was completed.
            userProfileManager.currentUserAccount.bonus_rate.current = result.bonusRateCurrent
            userProfileManager.currentUserAccount.bonus_rate.max = result.bonusRateMax
        }
        promoManager.getCompleteInvites(resultGetCompletedInvites)
    }

    fun getCurrentUserProfile(): UserAccount {
        return userProfileManager.currentUserAccount
    }

    fun getCurrentUserLang(): String {
        return userProfileManager.lang
    }

    fun setUserBank(bank: Bank) {
        userBankManager.setUserBank(bank)
    }

    fun resetBank(onSuccess: () -> Unit, onFailure: () -> Unit) {
        userBankManager.resetUserBank(onSuccess, onFailure)
    }

    fun refreshUserBankExposure(onSuccess: (exposure: Long) -> Unit, onFailure: () -> Unit) {
        val bank = getCurrentUserProfile().bank

        val keysMultiple = mutableListOf<String>()
        val keysMultipleProcessed = mutableListOf<String>()
        // This count is captured by every multiple callback and compared with keysMultiple.size to
        // detect the last response.
        var countMultipleAnswered = 0
        val callbackGetBetsSuccess = { bets: List<Bet> ->
            try {
                var exposure = 0L

                // Collects the distinct multiple keys first. An empty list means every bet is
                // single and the total is reported after the loops.
                for (bet in bets)
                    if (bet.isMultiple) {
                        // A multiple bet with a null refKeyMultiple throws here, which falls
                        // through to the catch below.
                        val refKeyMultiple = bet.refKeyMultiple!!
                        if (!keysMultiple.contains(refKeyMultiple))
                            keysMultiple.add(refKeyMultiple)
                    }

                for (bet in bets) {
                    if (bet.isMultiple) {
                        val refKeyMultiple = bet.refKeyMultiple!!
                        if (!keysMultipleProcessed.contains(refKeyMultiple)) {
                            // keysMultiple is fully built before any request is sent, so with two
                            // distinct keys the second response to arrive makes the count 2 and
                            // triggers onSuccess.
                            val callbackGetBetMultipleSuccess = { betMultiple: Bet.Multiple ->
                                exposure += betMultiple.value
                                if (++countMultipleAnswered == keysMultiple.size)
                                    onSuccess(exposure)
                            }

                            userBetMultipleManager.getBetMultiple(refKeyMultiple, callbackGetBetMultipleSuccess, onFailure)

                            // Marking the key here ensures several bets that share a multiple
                            // produce only one request.
                            keysMultipleProcessed.add(refKeyMultiple)
                        }

                        continue
                    }
                    // Singles with a zero or negative selection value add nothing.
                    if (bet.selection.value > 0)
                        exposure += bet.selection.value
                }

                // Without multiples, no response will ever call onSuccess, so it is called here.
                if (keysMultiple.size == 0)
                    onSuccess(exposure)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                // On any exception, the bank's exposure read at the start is reported as a
                // success.
                onSuccess(bank.exposure)
            }
        }

        // onFailure is handed to the bets request and to every multiple request, so it may be
        // called more than once.
        userBetManager.getBetsInProgress(callbackGetBetsSuccess, onFailure)
    }

    fun updateUserBankExposure(exposure: Long, onSuccess: () -> Unit, onFailure: () -> Unit) {
        userBankManager.updateUserBankExposure(exposure, onSuccess, onFailure)
    }
}
