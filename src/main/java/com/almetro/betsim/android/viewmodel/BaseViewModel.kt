/*
 * Provides a base for view models tied to one activity. It makes sure Firebase is initialised,
 * keeps references to the app's manager singletons, and starts authentication and transactions
 * with that activity and the stored user key. Subclasses reach the managers through the protected
 * fields and override the empty lifecycle hooks. Construction order matters, because init blocks
 * and field initialisers run from top to bottom.
 */
package com.almetro.betsim.android.viewmodel

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.google.firebase.FirebaseApp
import com.almetro.betsim.android.data.managers.AdminManager
import com.almetro.betsim.android.data.managers.AnalyticsManager
import com.almetro.betsim.android.data.managers.AuthenticationManager
import com.almetro.betsim.android.data.managers.BetfairManager
import com.almetro.betsim.android.data.managers.CountDownVideoManager
import com.almetro.betsim.android.data.managers.LoginManager
import com.almetro.betsim.android.data.managers.PromoInviteManager
import com.almetro.betsim.android.data.managers.PromoManager
import com.almetro.betsim.android.data.managers.TransactionManager
import com.almetro.betsim.android.data.managers.UserActivityManager
import com.almetro.betsim.android.data.managers.UserBankManager
import com.almetro.betsim.android.data.managers.UserBetManager
import com.almetro.betsim.android.data.managers.UserBetMultipleManager
import com.almetro.betsim.android.data.managers.UserPreferencesManager
import com.almetro.betsim.android.data.managers.UserProfileManager

open class BaseViewModel(
    val activity: AppCompatActivity
) {
    // Firebase must be ready before the managers below are first touched
    init {
        if (FirebaseApp.getApps(activity).isEmpty()) {
            FirebaseApp.initializeApp(activity)
        }
    }

    /**
     * These fields are assigned after the Firebase check and before the second init block reads
     * them.
     */
    protected val adminManager = AdminManager
    protected val betfairManager = BetfairManager
    protected val userProfileManager = UserProfileManager
    protected val userBankManager = UserBankManager
    protected val userBetManager = UserBetManager
    protected val userBetMultipleManager = UserBetMultipleManager
    protected val userActivityManager = UserActivityManager
    protected val transactionManager = TransactionManager
    protected val authenticationManager = AuthenticationManager
    protected val loginManager = LoginManager
    protected val promoInviteManager = PromoInviteManager
    protected val promoManager = PromoManager
    protected val countDownVideoManager = CountDownVideoManager
    /**
     * Unlike the other fields, this one is built for each view model from the activity, and it is
     * public.
     */
    val userPreferencesManager = UserPreferencesManager.createInstance(activity)
    protected val analyticsManager = AnalyticsManager

    @JvmName("userProfileManager") protected fun getUserProfileManager() = userProfileManager
    @JvmName("userBankManager") protected fun getUserBankManager() = userBankManager
    @JvmName("userBetMultipleManager") protected fun getUserBetMultipleManager() = userBetMultipleManager
    @JvmName("userActivityManager") protected fun getUserActivityManager() = userActivityManager
    @JvmName("countDownVideoManager") protected fun getCountDownVideoManager() = countDownVideoManager
    @JvmName("userPreferencesManager") fun getUserPreferencesManager() = userPreferencesManager

    /**
     * This block must stay below the fields, because placed earlier it would find
     * authenticationManager and transactionManager still null. With no stored user key, the
     * transaction manager gets an empty string.
     */
    init {
        authenticationManager.initialize(activity)
        transactionManager.initialize(userProfileManager.getUserKey() ?: "")
    }

    /**
     * These are no-op defaults for subclasses to override.
     */
    open fun onResume() {

    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onPause() {

    }

    open fun onDestroy() {

    }

    /**
     * T is chosen by the caller, and this method adds no type check of its own.
     */
    fun <T> getConfig(name: String) : T {
        return adminManager.getConfig(name)
    }

    fun getSyncConfigResult(
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // The activity is the lifecycle owner, so callbacks stop once it is destroyed. Null values
        // are skipped, and each call adds another observer, so repeated calls run every registered
        // pair.
        adminManager.getSyncConfigLiveData().observe(activity, Observer {
            it?.also {
                if (it)
                    onSuccess.invoke()
                else
                    onFailure.invoke()
            }
        })
    }
}
