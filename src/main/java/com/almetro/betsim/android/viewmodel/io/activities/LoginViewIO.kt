/*
 * Callbacks that report login progress, connectivity, authentication outcome and app-update state
 * to an implementer of ViewIO.
 */
package com.almetro.betsim.android.viewmodel.io.activities

import com.google.android.play.core.install.InstallState
import com.almetro.betsim.android.data.enums.miscellaneous.AppUpdateStatus
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.viewmodel.io.ViewIO

interface LoginViewIO : ViewIO {
    fun onResponseIsReady()
    fun onResponseProcessIsRunning(state:Int)
    fun onResponseInternetConnectionStatus(connectionExists: Boolean)
    /**
     * Here authType may be null, while the authentication-method success callback below requires a
     * non-null authType along with a uid.
     */
    fun onResponseLoginSuccess(userAccount: UserAccount, authType: UserAccount.AuthType?)
    fun onResponseAuthenticationFailure(authenticationException: AuthenticationException)
    /**
     * InstallState comes from the Play Core in-app update library.
     */
    fun onAppUpdateInProgress(installState: InstallState)
    fun onRequireAppUpdate(status: AppUpdateStatus)
    fun onResponseAuthenticationMethodSuccess(uid: String, userAccount: UserAccount, authType: UserAccount.AuthType)
}
