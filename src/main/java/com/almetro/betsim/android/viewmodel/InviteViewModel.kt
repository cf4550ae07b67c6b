/*
 * Exposes the current user account's invite code from userProfileManager.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity

class InviteViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {

    fun getInviteCode() = userProfileManager.currentUserAccount.invite_code

}
