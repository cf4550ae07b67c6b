/*
 * Keeps the callbacks that the account screen registers and hands them to userActivityManager and
 * userProfileManager when a request is made. Results only come back through those callbacks, so
 * the screen must register them before calling the request methods. Each request passes the
 * callback held at that moment. The auth-type checks and the current profile are read from
 * userProfileManager on every call, and nothing is cached here.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserAccount.AuthType
import com.almetro.betsim.android.lib.user.UserActivity

class MyAccountViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    /**
     * Every callback starts as a no-op, so a request made before registration still runs but its
     * result is dropped.
     */
    private var onResponseGetUserActivities: (List<UserActivity>) -> Unit = {}

    private var onSuccessRemoveUserAuthType: (AuthType) -> Unit = {}
    private var onFailureRemoveUserAuthType: () -> Unit = {}

    private var onSuccessAddUserAuthType: (AuthType) -> Unit = {}
    private var onFailureAddUserAuthType: () -> Unit = {}

    fun onResponseGetUserActivities(callback: (List<UserActivity>) -> Unit) {
        onResponseGetUserActivities = callback
    }

    fun onSuccessRemoveAuthType(callback: (AuthType) -> Unit) {
        onSuccessRemoveUserAuthType = callback
    }

    fun onFailureRemoveAuthType(callback: () -> Unit) {
        onFailureRemoveUserAuthType = callback
    }

    fun onSuccessAddAuthType(callback: (AuthType) -> Unit) {
        onSuccessAddUserAuthType = callback
    }

    fun onFailureAddAuthType(callback: () -> Unit) {
        onFailureAddUserAuthType = callback
    }

    fun requestGetUserActivities() {
        // Reads the field now, so a callback registered later will not reach this request.
        userActivityManager.getUserActivities(onResponseGetUserActivities)
    }

    fun getUserAuthType(): Map<AuthType, String> {
        return userProfileManager.getAuthTypes()
    }

    val currentUserProfile: UserAccount get() {
        return userProfileManager.currentUserAccount
    }

    /**
     * Asks userProfileManager again on each call and checks only for the key; the String stored
     * for it is ignored.
     */
    fun isUserHasAuthType(authType: AuthType): Boolean {
        return getUserAuthType().containsKey(authType)
    }

    /**
     * Both outcome callbacks are read at call time, like in requestGetUserActivities.
     */
    fun requestAddUserAuthType(authType: AuthType, authId: String) {
        userProfileManager.addUserAuthType(
            authType,
            authId,
            onSuccessAddUserAuthType, onFailureAddUserAuthType
        )
    }

    fun requestRemoveUserAuthType(authType: AuthType) {
        userProfileManager.removeUserAuthType(
            authType,
            onSuccessRemoveUserAuthType, onFailureRemoveUserAuthType
        )
    }
}
