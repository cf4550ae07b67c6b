package com.almetro.betsim.android.ui.dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.lib.utils.Util

/**
 * Lists the country names of the device locales and hands the ISO code of the picked one on.
 */
class CountrySelectorDialog(private val activity: Activity) {
    private var onSelectCountry: (countryCode: String) -> Unit = {}

    fun onSelectCountry(callback: (countryCode: String) -> Unit): CountrySelectorDialog {
        this.onSelectCountry = callback
        return this
    }

    fun show() {
        val countries = Util.getCountriesNameArray()
        AlertDialog.Builder(activity)
            .setItems(countries) { _, which ->
                Util.getCountryCode(countries[which])?.let { onSelectCountry(it) }
            }
            .create()
            .show()
    }
}
