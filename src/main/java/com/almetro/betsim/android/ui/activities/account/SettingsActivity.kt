/*
 * Shows the user's language, time zone, odds format and input type, lets each one be changed
 * through a single-choice dialog, and offers a confirmed reset of the user's bank. onViews builds
 * one shared dialog builder and renders the current values. Each click handler reuses that builder
 * and passes the chosen value to SettingsViewModel. The view model then fires the callbacks
 * registered in onResponse, which dismiss the loader and re-render the values, restart the screen
 * or show feedback. The builder is lateinit, so onViews must run before any dialog opens.
 */
package com.almetro.betsim.android.ui.activities.account

import android.content.DialogInterface
import android.os.Build
import android.content.res.Resources
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Language
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.helpers.Interstitial
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.viewmodel.SettingsViewModel

@RequireViewModel(SettingsViewModel::class)
class SettingsActivity : BaseActivity<SettingsViewModel>(
    R.layout.content_settings,
    R.id.menu_main_item_settings,
    R.string.ui_item_menu_settings
) {
    // Components for Action
    private lateinit var alertDialogBuilder: AlertDialog.Builder

    override fun onViews() {
        // Cancel
        val listenerNegativeButton = { _: DialogInterface, _: Int -> }
        alertDialogBuilder = AlertDialog.Builder(this).apply {
            setNegativeButton(R.string.ui_action_cancel, listenerNegativeButton)
        }

        // Render values
        renderSettingsData()
    }

    override fun onListeners() {
    }

    /**
     * Links each view model result to a handler below; a language change restarts the screen,
     * while any other settings change only re-renders the values.
     */
    override fun onResponse() {
        viewModel.apply {
            onChangeUserLang { onChangeUserLang() }
            onChangeUserSettings { onChangeSettings() }
            onFailureResetUserBank { onFailureResetUserBank() }
            onSuccessResetUserBank { onSuccessUserResetBank() }
        }
    }

    /**
     * Reads every value from the view model each time it runs, so calling it after a change shows
     * the stored values; the labels are resolved using the current lang.
     */
    private fun renderSettingsData() {
        val settings = viewModel.userSettings

        findViewById<TextView>(R.id.setting_language_value).apply {
            text = Language.getName(this@SettingsActivity, viewModel.lang)
        }

        findViewById<TextView>(R.id.setting_timezone_value).apply {
            text = DateUtil.getDisplayNameTimeZone(viewModel.timezone)
        }

        findViewById<TextView>(R.id.setting_odds_type_value).apply {
            text = Odds.getNameType(this@SettingsActivity, viewModel.oddsType, viewModel.lang)
        }

        findViewById<TextView>(R.id.setting_input_type_value).apply {
            text =
                InputType.getNameType(this@SettingsActivity, settings.inputType, viewModel.lang)
        }
    }

    /**
     * Relaunching with the same intent and finishing this instance rebuilds the screen, so its
     * texts load in the newly chosen language.
     */
    private fun onChangeUserLang() {
        // Dismiss progress
        dismissDialogLoader()

        // Refresh Activity
        startActivity(intent)
        finish()
    }

    private fun onChangeSettings() {
        // Dismiss loader
        dismissDialogLoader()

        // Render data
        renderSettingsData()
    }

    private fun onSuccessUserResetBank() {
        // The loader is cleared and the confirmation modal shown only inside the block passed to
        // show, which runs after the interstitial step ends.
        Interstitial(
            this,
            "ca-app-pub-0000000000000000/0000000000"
        ).show {
            // Clear loader
            dismissDialogLoader()

            // Feedback
            Notify.modal(
                message = getString(R.string.msg_modal_title_reset_bank),
                context = this,
                title = getString(R.string.ui_label_warning)
            )
        }
    }

    /**
     * Clears the loader that was shown by the confirm action, so the screen can be used again
     * after a failed reset.
     */
    private fun onFailureResetUserBank() {
        // Feedback
        showToast(R.string.msg_error_system_request_try_again)

        // Dismiss progress
        dismissDialogLoader()
    }

    /*
     * EVENTS
     */

    fun onClickSettingLanguage(view: View) {
        showDialogLanguageSelector()
    }

    fun onClickSettingTimeZone(view: View) {
        showDialogTimezoneSelector()
    }

    fun onClickSettingOddsType(view: View) {
        showDialogOddsTypeSelector()
    }

    fun onClickSettingInputType(view: View) {
        showDialogInputTypeSelector()
    }

    /**
     * Only the keep action of the confirm modal shows the loader and calls resetUserBank, so
     * cancelling the modal sends no request.
     */
    fun onClickActionResetBank(view: View) {
        // Init & value formated
        val initBank = (viewModel.getConfig("bank_init") as Number).toLong()
        val initBankQuantity = initBank.toInt()

        // Message
        val message = String.format(
            getString(R.string.msg_modal_confirm_description_action_reset_bank),
            resources.getQuantityString(
                R.plurals.currency_value,
                initBankQuantity,
                Util.formatValue(initBank)
            )
        )

        // open modal
        Notify.modalConfirm(
            this,
            getString(R.string.msg_modal_confirm_title_action_reset_bank),
            message,
            callbackActionKeep = {
                // pb
                showDialogLoader()

                // request
                viewModel.resetUserBank()
            }
        )
    }

    /*
     * DIALOGS
     */

    private fun showDialogLanguageSelector() {
        // Available languages
        val arrayLangSystem = Language.getListName(this)
        // Language.list and Language.getListName are paired by index, so code i gets name i;
        // mutableMapOf keeps insertion order, which the dialog relies on later.
        val arrayLangCodeSystem = Language.list

        // Iterates to construct map
        val mapLangName = mutableMapOf<String, String>()
        arrayLangCodeSystem.forEachIndexed { index, code ->
            mapLangName[code] = arrayLangSystem[index]
        }

        // Remove languages if it does not exist in the change of the languages set in the Android settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Languages set on the device
            val localeList = Resources.getSystem().configuration.locales

            // Settings lang codes
            val listSystemCodeLang = mutableListOf<String>()
            // Only the language part of each device locale is kept, so en-US and en-GB both give
            // en.
            for (i in 0 until localeList.size()) {
                val localLang = localeList[i].language
                listSystemCodeLang.add(localLang)
            }

            // Remove all locales item to mapLangName before show list
            arrayLangCodeSystem.toMutableList().let {
                it.forEach { codeLocaleSystem ->
                    if (listSystemCodeLang.contains(codeLocaleSystem)) {
                        // Returning from the lambda only moves on to the next code, so this
                        // language stays in the map.
                        return@forEach
                    }

                    mapLangName.remove(codeLocaleSystem)
                }
            }
        }

        // selected language code
        val langCodeSelected = viewModel.lang

        // get filter list lang code
        val langCodeFilterList = mapLangName.keys.toList().toMutableList()

        // Dialog item click listener
        val listenerSetLangChoice = { dialogInterface: DialogInterface, itemSelected: Int ->
            // itemSelected: index selected
            val codeLangSelected = langCodeFilterList[itemSelected]

            // dismiss dialog
            dialogInterface.dismiss()

            // pb
            showDialogLoader()

            // Request
            viewModel.updateUserLang(codeLangSelected)
        }

        alertDialogBuilder.apply {
            // If the current language was filtered out, indexOf gives -1 and no item is shown as
            // checked.
            setSingleChoiceItems(
                mapLangName.values.toTypedArray(),
                mapLangName.keys.toList().indexOf(langCodeSelected),
                listenerSetLangChoice
            )
            setTitle(R.string.ui_setting_language)
        }.create().show()
    }

    private fun showDialogTimezoneSelector() {
        val arrayTimezones = DateUtil.getTimeZones()

        // itemSelected indexes the same array that is shown, so it maps straight to the chosen
        // zone; the loader stays until the view model reports the change.
        val listenerSetTimezoneChoice = { dialogInterface: DialogInterface, itemSelected: Int ->
            val timezoneSelected = arrayTimezones[itemSelected]

            // dismiss dialog
            dialogInterface.dismiss()

            // pb
            showDialogLoader()

            // Request
            viewModel.updateUserTimezone(timezoneSelected)
        }

        alertDialogBuilder.apply {
            setSingleChoiceItems(
                arrayTimezones,
                arrayTimezones.indexOf(viewModel.timezone),
                listenerSetTimezoneChoice
            )
            setTitle(R.string.ui_setting_time_zone)
        }.create().show()
    }

    private fun showDialogOddsTypeSelector() {
        // Available decimal format odds
        val arrayOddsSystem = Odds.getListName(this, viewModel.lang)
        val arrayOddsEnums = Odds.list

        // Each entry of Odds.list must uppercase to the name of an Odds.Type constant, or valueOf
        // throws. Unlike language and time zone, no loader is shown for this change.
        val listenerSetOddsChoice = { dialogInterface: DialogInterface, itemSelected: Int ->
            val oddsSelected = arrayOddsEnums[itemSelected]
            val odds = Odds.Type.valueOf(oddsSelected.toUpperCase())

            // dismiss dialog
            dialogInterface.dismiss()

            // Request
            viewModel.updateUserOddsType(odds)
        }

        // current item selected
        val oddsTypeSelected = viewModel.oddsType.name

        alertDialogBuilder.apply {
            setSingleChoiceItems(
                arrayOddsSystem,
                arrayOddsEnums.indexOf(oddsTypeSelected),
                listenerSetOddsChoice
            )
            setTitle(R.string.ui_setting_odds_type)
        }.create().show()
    }

    private fun showDialogInputTypeSelector() {
        // Available input types
        val arrayInputTypeSystem = InputType.getListName(this, viewModel.lang)
        val arrayInputTypeEnums = InputType.list

        // Each entry of InputType.list must uppercase to the name of an InputType.Option constant,
        // or valueOf throws; no loader is shown for this change either.
        val listenerSetInputTypeChoice = { dialogInterface: DialogInterface, itemSelected: Int ->
            val optionSelected = arrayInputTypeEnums[itemSelected]
            val inputType = InputType.Option.valueOf(optionSelected.toUpperCase())

            // dismiss dialog
            dialogInterface.dismiss()

            // Request
            viewModel.updateSettingInputType(inputType)
        }

        // current item selected
        val userConfig = viewModel.userSettings
        // Taken from userSettings, the same source renderSettingsData uses for the input type
        // label.
        val inputTypeSelected = userConfig.inputType.name

        alertDialogBuilder.apply {
            setSingleChoiceItems(
                arrayInputTypeSystem,
                arrayInputTypeEnums.indexOf(inputTypeSelected),
                listenerSetInputTypeChoice
            )
            setTitle(R.string.ui_setting_input_type)
        }.create().show()
    }
}
