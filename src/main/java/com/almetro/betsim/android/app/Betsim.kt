/*
 * Holds process-wide state for the app: the instance itself, the signed-in account and a map of
 * remote settings. onCreate stores the instance, makes sure Firebase is set up, then reads the
 * database node once. Each child is copied into config, and syncConfigLiveData gets true, or false
 * through the second callback. getConfig looks in the fetched map first and falls back to
 * Config.DEFAULT_SETTINGS, so callers get defaults before the read ends. The companion's
 * initialize writes through the lateinit app, so it must run after onCreate.
 */
package com.almetro.betsim.android.app

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.services.firebase.AdminFirebaseDatabaseService
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

/**
 * The application: holds the logged-in user and the remote config, read once at start from the
 * admin database node "config".
 */
class Betsim : Application() {

    enum class Flag { REQUIRE_VERSION }

    companion object {
        @get:JvmName("getAppInstance")
        lateinit var app: Betsim
            private set

        fun getApp(): Betsim = app

        /**
         * False before onCreate has set app, and also until initialize has stored an account.
         */
        fun isAppInitialized(): Boolean = this::app.isInitialized && app.initialized

        fun initialize(userAccount: UserAccount) {
            app.userLoggedIn = userAccount
            app.initialized = true
        }
    }

    @get:JvmName("getUserLoggedInValue")
    var userLoggedIn: UserAccount = UserAccount()

    val syncConfigLiveData = MutableLiveData<Boolean>()
    private var initialized = false
    private val config = mutableMapOf<String, Any?>()
    private var previousActivity: AppCompatActivity? = null

    override fun onCreate() {
        super.onCreate()
        app = this
        // Sets up the default Firebase app only when none exists, so it is not set up twice.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this)
        // This is a single read, not a live listener, so later changes to the node are only seen
        // on the next start. Conversion example: 10000L is stored as Int 10000, while 3000000000L
        // stays Long because toInt() does not give back the same value.
        AdminFirebaseDatabaseService.reference.child("config").addListenerForSingleValueEvent(ValueEventResponse({ data: DataSnapshot ->
            // Whole numbers are kept as Int when they fit, as the callers cast them
            data.children.forEach { config[it.key!!] = it.value.let { value -> if (value is Long && value.toInt().toLong() == value) value.toInt() else value } }
            syncConfigLiveData.postValue(true)
        }, { syncConfigLiveData.postValue(false) }))
    }

    fun getUserLoggedIn(): UserAccount = userLoggedIn

    fun isUserLoggedIn(): Boolean = !userLoggedIn.isAnonymous

    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the value. A key
     * missing from both maps yields null.
     */
    fun <T> getConfig(name: String): T = (config[name] ?: Config.DEFAULT_SETTINGS[name]) as T

    fun setPreviousActivity(activity: AppCompatActivity) {
        previousActivity = activity
    }

    fun getPreviousActivity(): AppCompatActivity? = previousActivity
}
