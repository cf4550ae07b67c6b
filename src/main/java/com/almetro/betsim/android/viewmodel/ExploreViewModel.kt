/*
 * A view model for the explore screen that offers the daily bonus only after the "MAIN" tutorial
 * is shown and the terms are accepted. A bonus already stored as pending is reused before the
 * promo service is asked. The service result reaches liveDataBonusDaily, whose observer, attached
 * in init, stores a non-zero bonus as pending and forwards it to onBonusDaily. The retribution
 * amount kept in NotificationType is credited once and recorded as user activity. Each profile
 * change is followed by an update call so it is persisted.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.app.NotificationType
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.network.models.promo.BonusDailyResult
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.lib.user.UserActivity

class ExploreViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {
    private val tutorialTag = "MAIN"

    private var onBonusDaily: (bonusDeliver: Long, daysPendingBonus: Int) -> Unit = { _, _ -> }
    fun onResponseGetBonusDaily(callback: (bonusDeliver: Long, daysPendingBonus: Int) -> Unit) {
        onBonusDaily = callback
    }

    fun getUserCountry(): String? {
        return userProfileManager.currentUserAccount.country
    }

    /**
     * This must be declared above the init block, because Kotlin runs initializers in order and
     * init observes this field.
     */
    private var liveDataBonusDaily = ResponseLiveData<BonusDailyResult>()

    init {
        liveDataBonusDaily.observeSuccess(activity, { result ->
            // Callback Response
            if (result.bonusDeliver == 0) return@observeSuccess
            // Storing the bonus as pending lets later requests be answered locally until
            // removePendingBonusDaily is called.
            transactionManager.setPendingBonusDaily(result.bonusDeliver.toLong(), result.historyDays)
            onBonusDaily(result.bonusDeliver.toLong(), result.historyDays)
        })
    }

    fun updateUserCountry(countryCode: String) {
        userProfileManager.setUserCountry(countryCode)
        userProfileManager.updateUserProfile()
    }

    fun isShowedTutorial(): Boolean {
        return userProfileManager.isShowedTutorial(tutorialTag)
    }

    private fun isNotShowedTutorial(): Boolean {
        return !isShowedTutorial()
    }

    fun completeTutorial() {
        userProfileManager.addTutorialTag(tutorialTag)
        userProfileManager.updateUserProfile()
    }

    fun acceptTerms() {
        userProfileManager.acceptTerms()
        userProfileManager.updateUserMetadata()
    }

    fun isUserAcceptTerms(): Boolean {
        return userProfileManager.isAcceptTerms()
    }

    private fun isUserNotAcceptTerms(): Boolean {
        return !isUserAcceptTerms()
    }

    fun getUserKeyId(): String {
        return userProfileManager.getUserKey() ?: ""
    }

    // Others

    fun removePendingBonusDaily() {
        transactionManager.removePendingBonusDaily()
    }

    fun requestGetBonusDaily() {
        // Nothing is requested until both the tutorial has been seen and the terms accepted.
        if (isNotShowedTutorial() || isUserNotAcceptTerms()) return

        // Determinar si tiene bonus daily
        if (transactionManager.hasPendingBonusDaily()) {
            val bonusDaily = transactionManager.getPendingBonusDaily()
            // A pending flag with no stored pair ends the request without a callback or a network
            // call.
            if (bonusDaily != null) onBonusDaily(bonusDaily.first, bonusDaily.second)
            return
        }

        promoManager.getBonusDailyStatus(liveDataBonusDaily)
    }

    fun getCurrentUserLang(): String {
        return userProfileManager.lang
    }

    fun processNotificationTypeRetribution(onComplete: (value: Long) -> Unit) {
        // A value of zero means there is no retribution to credit.
        if (NotificationType.Retribution.value == 0) return

        val retribution = NotificationType.Retribution.value
        // Clearing the value before the asynchronous credit stops a second call from crediting it
        // again while the first is still running.
        NotificationType.Retribution.value = 0

        userBankManager.addBonus(retribution.toLong()) {
            // Agregar registro de transaccion user firebase storage
            val type = UserActivity.Type.ProfitCoins(retribution)

            // The activity is saved under an empty key when the user has no key.
            UserActivityFirestoreService.add(UserActivity(type), getUserKeyId())

            onComplete(retribution.toLong())
        }
    }
}
