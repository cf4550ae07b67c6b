/*
 * Reads offer-wall settings from remote config and the user's country from the current account.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class ProfitCoinsViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {
    fun getConfigCountries(): List<String> {
        val countryCode = (getConfig("offerwall_offertoro_countries") as String)

        return when {
            // Checked first so an empty setting yields no countries instead of one empty entry.
            countryCode.isEmpty() -> emptyList()
            else -> countryCode.uppercase(Locale.getDefault()).replace(" ", "").split(",")
        }
    }

    fun getUserCountry(): String {
        // "XX" stands in when the account has no country.
        return userProfileManager.getCurrentUserAccount().country ?: "XX"
    }

    fun isNotEnableOfferWalls() =
        !(getConfig("feature_offerwalls") as Boolean)
}
