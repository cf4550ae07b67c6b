/*
 * Exposes the current user's language, timezone, odds type and settings to a settings screen and
 * saves changes through the user profile manager. Each update sets the value locally, then
 * persists it, then fires a callback the screen registered. Resetting the bank chains four
 * asynchronous manager calls, each starting the next on success.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Odds

class SettingsViewModel(activity: AppCompatActivity): BaseViewModel(activity)
{
    /**
     * Callbacks start as no-ops, so an update made before the screen registers its handler is
     * still saved but notifies nobody.
     */
    private var onChangeUserLang = {}
    private var onChangeUserSettings = {}
    private var onSuccessResetUserBank = {}
    private var onFailureResetUserBank = {}
    fun onChangeUserLang(callback: () -> Unit) { onChangeUserLang = callback }
    fun onChangeUserSettings(callback: () -> Unit) { onChangeUserSettings = callback }
    fun onFailureResetUserBank(callback: () -> Unit) { onFailureResetUserBank = callback }
    fun onSuccessResetUserBank(callback: () -> Unit) { onSuccessResetUserBank = callback }

    /**
     * These getters read the current account on every access, so they reflect changes made by the
     * update methods below.
     */
    val lang get() = userProfileManager.currentUserAccount.lang
    val timezone get() = userProfileManager.currentUserAccount.timezone
    val oddsType get() = userProfileManager.currentUserAccount.odds_type
    val userSettings get() = userProfileManager.currentUserAccount.settings

    /**
     * Language changes fire their own callback, separate from the other settings, so the screen
     * can react to them differently.
     */
    fun updateUserLang(lang: String) {
        userProfileManager.setUserLang(lang)
        userProfileManager.updateUserProfile(onChangeUserLang)
    }

    fun updateUserTimezone(timezone: String) {
        userProfileManager.setUserTimezone(timezone)
        userProfileManager.updateUserProfile(onChangeUserSettings)
    }

    fun updateUserOddsType(oddsType: Odds.Type) {
        userProfileManager.setUserOddsType(oddsType)
        userProfileManager.updateUserProfile(onChangeUserSettings)
    }

    /**
     * The input type is saved with updateUserMetadata rather than updateUserProfile.
     */
    fun updateSettingInputType(inputType: InputType.Option) {
        userProfileManager.setSettingInputType(inputType)
        userProfileManager.updateUserMetadata(onChangeUserSettings)
    }

    // Cancels the simple bets in progress, then the multiple ones, and finally resets the bank.
    fun resetUserBank()
    {
        // This is the last step and runs only after both kinds of bets have been cancelled.
        val onSuccess: () -> Unit = {
                userBankManager.resetUserBank(
                    onSuccessResetUserBank,
                    onFailureResetUserBank
                )
        }
        val onCancelMultipleBetsInProgressWithSuccess: (List<Bet.Multiple>) -> Unit = {
                userBetMultipleManager.cancelBets(it, onSuccess, onFailureResetUserBank)
        }
        val onRequestMultipleBetsInProgressWithSuccess: () -> Unit = {
                userBetMultipleManager.getBetsMultipleInProgress(onCancelMultipleBetsInProgressWithSuccess, onFailureResetUserBank)
        }
        val onCancelBetsInProgressWithSuccess: (List<Bet>) -> Unit = {
                userBetManager.cancelBets(it, onRequestMultipleBetsInProgressWithSuccess, onFailureResetUserBank)
        }
        // Any failed fetch or cancel calls onFailureResetUserBank and ends the chain, so the bank
        // reset never runs after an earlier step fails.
        userBetManager.getBetsInProgress(
            onCancelBetsInProgressWithSuccess,
            onFailureResetUserBank
        )
    }
}
