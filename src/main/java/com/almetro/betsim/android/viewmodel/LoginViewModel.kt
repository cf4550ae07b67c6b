/*
 * Runs the login screen. On each resume it syncs the remote config, then checks the Play Store
 * update info against a minimum version read from that config. From that check it either starts an
 * in-app update flow, blocks the screen for a manual update, or marks the screen ready and quietly
 * logs in again any user still in session. Completing a Facebook, Google or Twitter sign-in hands
 * uid, account and provider to the view, and loginUser then logs that user into the app's backend,
 * registering them first when the backend reports USER_NOT_EXISTS. loginInProgress is shared
 * between the sign-in methods, onActivityResult and the update check, and it holds back status
 * messages and the ready signal.
 */
package com.almetro.betsim.android.viewmodel

import android.app.Activity.RESULT_OK
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.almetro.betsim.android.R
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.enums.miscellaneous.AppUpdateStatus.NO_REQUIRE
import com.almetro.betsim.android.data.enums.miscellaneous.AppUpdateStatus.REQUIRE_UPDATE_AUTO
import com.almetro.betsim.android.data.enums.miscellaneous.AppUpdateStatus.REQUIRE_UPDATE_MANUAL
import com.almetro.betsim.android.data.enums.miscellaneous.AppUpdateStatus.SUGGEST_UPDATE
import com.almetro.betsim.android.data.enums.miscellaneous.AppUpdateStatus.UPDATE_IN_PROGRESS
import com.almetro.betsim.android.data.exceptions.AuthenticationException.Code
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserAccount.AuthType
import com.almetro.betsim.android.lib.user.UserAccount.AuthType.Facebook
import com.almetro.betsim.android.lib.user.UserAccount.AuthType.Google
import com.almetro.betsim.android.lib.user.UserAccount.AuthType.Twitter
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.user.UserActivity.Type
import com.almetro.betsim.android.viewmodel.io.activities.LoginViewIO

import org.json.JSONObject

class LoginViewModel(loginViewIO: LoginViewIO) : BaseViewModel(loginViewIO as AppCompatActivity) {

    private val viewIO = loginViewIO

    /**
     * Built from the activity that BaseViewModel holds. The listener is registered in init and
     * unregistered only in the no-update branch of onCompleteCheckAppUpdate.
     */
    private val appUpdateManager = AppUpdateManagerFactory.create(activity)

    /**
     * Passes each install state reported by the update manager to the view unchanged.
     */
    private val appUpdateInstallListener = object : InstallStateUpdatedListener
    { override fun onStateUpdate(it: InstallState) {
        viewIO.onAppUpdateInProgress(it)
    } }

    /**
     * Set to true by each sign-in method and cleared only when an update flow returns a result
     * other than OK. While it is true, onResume and onCompleteCheckAppUpdate post no status text
     * and no ready signal.
     */
    var loginInProgress: Boolean = false

    init {
        // Registered once for the life of the view model and shared by all three providers. The
        // view gets the same uid, account and provider values that loginUser takes.
        authenticationManager.onCompleteAuthentication { uid, user, authType ->
            viewIO.onResponseAuthenticationMethodSuccess(uid, user, authType)
        }
        appUpdateManager.registerListener(appUpdateInstallListener)
    }

    fun initializeUserAccountObserver(userAccount: UserAccount) {
        userBankManager.initializeUserBankLiveDataObserver(userAccount.uid)
    }

    /**
     * Facebook and Twitter sign-ins take a failure callback. signInGoogle takes none, so in this
     * class the only failure path for Google is the callback passed in onActivityResult.
     */
    fun signInFacebook() {
        loginInProgress = true
        viewIO.onResponseProcessIsRunning(R.string.ui_login_state_login_facebook)

        authenticationManager.signInFacebook {
            authenticationException -> viewIO.onResponseAuthenticationFailure(authenticationException)
        }
    }

    fun signInGoogle() {
        loginInProgress = true
        viewIO.onResponseProcessIsRunning(R.string.ui_login_state_login_google)
        authenticationManager.signInGoogle()
    }

    fun signInTwitter() {
        loginInProgress = true
        viewIO.onResponseProcessIsRunning(R.string.ui_login_state_login_twitter)

        authenticationManager.signInTwitter {
            authenticationException -> viewIO.onResponseAuthenticationFailure(authenticationException)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Update flows started in onCompleteCheckAppUpdate come back with these request codes. A
        // result other than OK clears the flag and shows the screen as ready, while OK just
        // returns. Every other request code is treated as an authentication result.
        if (requestCode == SUGGEST_UPDATE.requestCode || requestCode == REQUIRE_UPDATE_AUTO.requestCode) {
            if (resultCode != RESULT_OK) {
                loginInProgress = false
                viewIO.onResponseIsReady()
            }
            return
        }

        viewIO.onResponseProcessIsRunning(R.string.ui_login_state_load_session)

        authenticationManager.onActivityResult(requestCode, resultCode, data) {
            authenticationException -> viewIO.onResponseAuthenticationFailure(authenticationException)
        }
    }

    /**
     * onSuccess is shared by login and registration, so both paths record a login activity and
     * notify the view. On USER_NOT_EXISTS the uid is written into the given account, which is then
     * registered with the instanceId from the failure callback. Any other code is reported as a
     * failure.
     */
    fun loginUser(uid: String, userAccount: UserAccount, authType: AuthType) {
        val onSuccess = { loginUser: UserAccount ->
            registerActivityLoginUser(loginUser.uid, authType)
            viewIO.onResponseLoginSuccess(loginUser, authType)
        }

        loginManager.loginUser(activity, uid, onSuccess) { authenticationException, instanceId ->
            if (authenticationException.code == Code.USER_NOT_EXISTS) {
                userAccount.uid = uid
                loginManager.registerUser(activity, instanceId, userAccount, onSuccess)
            }
            else {
                viewIO.onResponseAuthenticationFailure(authenticationException)
            }
        }

        viewIO.onResponseProcessIsRunning(R.string.ui_login_state_login_betsim)
    }

    fun logoutUser(authType: AuthType) {
        authenticationManager.logout(authType)
    }

    /**
     * Called only from the no-update branch. isUserInSession yields a uid or null, and null does
     * nothing. The view receives a null provider, and no login activity is recorded on this path.
     */
    private fun refreshLoginUserInSession() {
        if (!existsInternetConnection()) return

        val uid = authenticationManager.isUserInSession()

        uid?.let {
            viewIO.onResponseProcessIsRunning(R.string.ui_login_state_refresh_session)
            loginManager.loginUser(activity, uid, { loginUser ->
                viewIO.onResponseLoginSuccess(loginUser, null)
            }) { authenticationException, instanceId ->

                if (authenticationException.code == Code.USER_NOT_EXISTS) {
                    // The provider session is cleared before the failure is reported, so the view
                    // sees no lingering session.
                    authenticationManager.removeAuthFailedWithUniqueProviderAndUserNotExists()
                }

                viewIO.onResponseAuthenticationFailure(authenticationException)
            }
        }
    }

    /**
     * Also reports the connection status to the view on every call, even when the caller then
     * returns early.
     */
    private fun existsInternetConnection(): Boolean {
        val isConnected = App.isConnected(activity)
        viewIO.onResponseInternetConnectionStatus(isConnected)

        return isConnected
    }

    override fun onResume() {
        super.onResume()

        // The same lambda is passed as both the success and failure callback, so the update check
        // runs whether or not the config sync worked.
        val onCompleteSyncConfig: () -> Unit = {
            if (!loginInProgress) viewIO.onResponseProcessIsRunning(R.string.ui_login_state_check_updates)

            appUpdateManager.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                onCompleteCheckAppUpdate(appUpdateInfo)
            }.addOnFailureListener {
                // Failing to get update info falls through to the check with null info, so the
                // decision rests only on the config.
                onCompleteCheckAppUpdate()
            }
        }

        if (!loginInProgress) viewIO.onResponseProcessIsRunning(R.string.ui_login_state_sync_config)
        getSyncConfigResult(onCompleteSyncConfig, onCompleteSyncConfig)
    }

    /**
     * Example: config code 360, store offers 360 with UPDATE_AVAILABLE, IMMEDIATE allowed and
     * channel "auto", which starts the immediate flow. With channel "manual" the auto and suggest
     * cases are false, and 360 > 350 picks the manual branch. With null info and config code 350
     * the ready branch runs.
     */
    private fun onCompleteCheckAppUpdate(appUpdateInfo: AppUpdateInfo? = null) {
            val isMandatoryUpdateInProgress = appUpdateInfo != null && appUpdateInfo.updateAvailability() == DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            val isOptionalUpdateAvailable = appUpdateInfo != null && appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE

            // The 350 fallback makes every "350 < availableVersionCode" test false when there is
            // no update info.
            val availableVersionCode = appUpdateInfo?.availableVersionCode() ?: 350
            val minVersionCode = getConfigMinVersion().second
            // A missing channel key defaults to "manual", which turns off both in-app flows.
            val isUpdateSelected = getConfigMinVersion().third != "manual"

            //Immediate update: the config requires a newer version, the store offers one and the channel is not manual
            val requireAutoAppUpdate = (
                    350 < minVersionCode
                        &&
                    350 < availableVersionCode && isOptionalUpdateAvailable
                        &&
                    appUpdateInfo?.isUpdateTypeAllowed(IMMEDIATE) == true && isUpdateSelected
                    )


            //Flexible update offered when the store has a newer version
            val requireSuggestUpdate = 350 < availableVersionCode
                    && appUpdateInfo?.isUpdateTypeAllowed(FLEXIBLE) == true && isUpdateSelected

            //The config requires a newer version that can't be installed from the app
            val requireUpdateManual = 350 < minVersionCode && !requireAutoAppUpdate

            if ( requireAutoAppUpdate || isMandatoryUpdateInProgress ) {
                viewIO.onResponseProcessIsRunning(R.string.ui_login_state_app_updating)
                viewIO.onRequireAppUpdate(if (isMandatoryUpdateInProgress) UPDATE_IN_PROGRESS else SUGGEST_UPDATE)
                // The immediate flow's result returns through onActivityResult with the
                // REQUIRE_UPDATE_AUTO request code.
                appUpdateInfo?.let { appUpdateManager.startUpdateFlowForResult(it, IMMEDIATE, activity, REQUIRE_UPDATE_AUTO.requestCode) }
            }
            else if (requireSuggestUpdate) {
                viewIO.onRequireAppUpdate(SUGGEST_UPDATE)
                appUpdateInfo?.let { appUpdateManager.startUpdateFlowForResult(it, FLEXIBLE, activity, SUGGEST_UPDATE.requestCode) }
            }
            else if (requireUpdateManual) {
                viewIO.onResponseProcessIsRunning(R.string.ui_login_state_require_update_mandatory)
                viewIO.onRequireAppUpdate(REQUIRE_UPDATE_MANUAL)
            }
            else {
                // Only this branch removes the listener, so install states keep reaching the view
                // whenever an update branch is taken.
                appUpdateManager.unregisterListener(appUpdateInstallListener)
                viewIO.onRequireAppUpdate(NO_REQUIRE)
                if (!loginInProgress) {
                    viewIO.onResponseIsReady()
                }

                // Runs even while a sign-in is in progress; only the ready signal above is held
                // back.
                refreshLoginUserInSession() //Logs in again the user kept in session
            }
    }

    /**
     * Play Core's completeUpdate installs a flexible update that has finished downloading and
     * restarts the app.
     */
    fun onCompleteAppUpdate() { appUpdateManager.completeUpdate() }


    private fun registerActivityLoginUser(uid: String, authType: AuthType) {
        // The when must cover every AuthType, so a new provider needs a branch here.
        val activityType = when (authType) {
            Facebook -> Type.UserLogInFacebook()
            Google -> Type.UserLogInGoogle()
            Twitter -> Type.UserLogInTwitter()
        }

        // The write's outcome is not checked here, and login success is reported to the view
        // regardless.
        UserActivityFirestoreService.add(UserActivity(activityType), uid)
    }


    fun getConfigMinVersion(): Triple<String, Int, String> {
        // A config value that is not a String throws ClassCastException, and malformed JSON throws
        // JSONException. Each missing key falls back to its own default.
        val minVersion = JSONObject(getConfig("require_min_android_version") as String)
        val versionName = if (minVersion.has("name")) minVersion.getString("name") else "2.7.0"
        val versionCode = if (minVersion.has("code")) minVersion.getInt("code") else 350
        val channel = if (minVersion.has("channel")) minVersion.getString("channel") else "manual"

        return Triple(versionName, versionCode, channel)
    }

    fun setPreviousActivity() { Betsim.app.setPreviousActivity(activity) }

    fun requestGetEvent(eventTypeId: Int, competitionId: Int, eventId: Int,
                        onCallbackSuccess: (Event) -> Unit, onCallbackFailure: () -> Unit) {

        // Both callbacks are passed through unchanged, so the caller handles success and failure
        // itself.
        betfairManager.getEventWithCompetitionAndEventTypeLinked(activity,
                                                                 eventTypeId, competitionId, eventId,
                                                                 onCallbackSuccess, onCallbackFailure)
    }

}
