/*
 * Exposes the current user's key, read again from the profile manager on every access.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class FragmentProfitSectionOfferToroViewModel(
    activity: AppCompatActivity
): BaseViewModel(activity) {

    val userKeyId get() = userProfileManager.getUserKey()
}
