/*
 * Exposes the profile language lowercased with Locale.ROOT, so the result does not depend on the
 * device's locale.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel
import java.util.Locale

class GameCompetitionViewModel(appCompatActivity: AppCompatActivity): BaseViewModel(appCompatActivity) {

    val userLang: String
        get() = getUserProfileManager().getLang().lowercase(Locale.ROOT)

}
