/*
 * Edits the current user's name, last name and email. getUserBasicData hands the stored values to
 * a callback. requestUpdateUserBasicData sends new values to userProfileManager along with the
 * callback registered through onResponseUpdateUserProfile.
 */
package com.almetro.betsim.android.viewmodel.dialog

import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class EditProfileDialogFragmentViewModel(
    activity: ControllerApplicationActivity
) : BaseViewModel(activity) {
    private var onCallbackUpdateUserProfile: () -> Unit = {}

    fun getUserBasicData(callback: (name: String, lastname: String, email: String) -> Unit) {
        userProfileManager.currentUserAccount.let {
            callback(it.name, it.lastname, it.email)
        }
    }

    fun requestUpdateUserBasicData(name: String, lastname: String, email: String) {
        // The callback is passed by value at call time, so it must be registered before this call.
        // Registering later does not affect an update already sent.
        userProfileManager.updateUserProfileBasicData(
            name,
            lastname,
            email,
            onCallbackUpdateUserProfile
        )
    }

    fun onResponseUpdateUserProfile(onCallback: () -> Unit) {
        onCallbackUpdateUserProfile = onCallback
    }
}
