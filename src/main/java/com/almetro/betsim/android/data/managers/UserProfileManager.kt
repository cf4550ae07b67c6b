/*
 * Reads and edits the logged-in user's account held on the app object, and saves changes through
 * the account's own update calls or the Firestore user profile service. The simple setters change
 * only the in-memory account, so they are saved only when updateUserProfile, updateUserMetadata or
 * updateUserProfileBasicData runs afterwards. Auth type changes go the other way: the stored map
 * is written first, and the local account changes only after that write succeeds.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.network.services.firestore.UserProfileFirestoreService
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserAccount.AuthType

object UserProfileManager : BaseManager() {

    private val userProfileService = UserProfileFirestoreService

    @get:JvmName("getCurrentUserAccountValue")
    val currentUserAccount: UserAccount get() = getCurrentUserAccount()

    fun getCurrentUserAccount(): UserAccount {
        return Betsim.app.userLoggedIn
    }

    fun setUserLang(lang: String) {
        Betsim.app.userLoggedIn.lang = lang
    }

    fun setUserTimezone(timezone: String) {
        Betsim.app.userLoggedIn.timezone = timezone
    }

    fun setUserOddsType(oddsType: Odds.Type) {
        Betsim.app.userLoggedIn.odds_type = oddsType
    }

    fun setSettingInputType(inputType: InputType.Option) {
        Betsim.app.userLoggedIn.settings.inputType = inputType
    }

    fun setUserCountry(countryCode: String) {
        Betsim.app.userLoggedIn.country = countryCode
    }

    fun addTutorialTag(tag: String) {
        Betsim.app.userLoggedIn.tutorial.add(tag)
    }

    fun isShowedTutorial(tag: String): Boolean {
        return Betsim.app.userLoggedIn.tutorial.contains(tag)
    }

    fun acceptTerms() {
        Betsim.app.userLoggedIn.metadata["terms"] = true
    }

    /**
     * Only the key's presence is checked, so any value stored under "terms", even false, counts as
     * accepted.
     */
    fun isAcceptTerms(): Boolean {
        return Betsim.app.userLoggedIn.metadata.containsKey("terms")
    }

    internal fun removeAuthType(authType: AuthType) {
        // If the account has no auth_type map, nothing is removed and no error is raised.
        Betsim.app.userLoggedIn.auth_type?.remove(authType)
    }

    internal fun addAuthType(authType: AuthType, authId: String) {
        Betsim.app.userLoggedIn.auth_type?.put(authType, authId)
    }

    fun getAuthTypes(): Map<AuthType, String> {
        // A new empty map stands in for a null auth_type, so callers never get null.
        return Betsim.app.userLoggedIn.auth_type ?: mutableMapOf()
    }

    fun updateUserProfileBasicData(
        name: String? = null,
        lastname: String? = null,
        email: String? = null,
        onCallbackSuccess: ( () -> Unit ) = {}
    ) {
        val userAccount = getCurrentUserAccount()
        // A null argument keeps the current value, so a call with only email changes just the
        // email; a field can't be cleared to null this way.
        userAccount.name = name ?: userAccount.name
        userAccount.lastname = lastname ?: userAccount.lastname
        userAccount.email = email ?: userAccount.email
        userAccount.update(onCallbackSuccess)
    }

    fun updateUserProfile(onComplete: () -> Unit = {}) {
        Betsim.app.userLoggedIn.update(onComplete)
    }

    fun updateUserMetadata(onComplete: () -> Unit = {}) {
        Betsim.app.userLoggedIn.updateMetadata(onComplete)
    }

    fun getUserProfileByInviteCode(code: String, onSuccess: (UserAccount) -> Unit, onFailure: () -> Unit) {
        userProfileService.getUserProfileByInviteCode(code).addOnSuccessListener { data ->
            if(data.size() > 0) {
                data.documents.first().let { userProfile ->
                    onSuccess(UserAccount.getFromDocumentSnapshot(userProfile))
                }
            } else {
                onFailure()
            }
        }.addOnFailureListener {
            // A failed query and an empty result both call onFailure, so callers can't tell them
            // apart.
            onFailure()
        }
    }

    fun addUserAuthType(authType: AuthType, authId: String, onSuccess: (AuthType) -> Unit, onFailure: () -> Unit) {
        getUserKey()?.let { userKey ->
            getAuthTypes().toMutableMap().let {authTypes ->
                val newAuthTypes = mutableMapOf<String, String>()
                // The change goes into a copy, so the local account stays untouched until the
                // write succeeds; an existing entry for the same type is replaced.
                authTypes[authType] = authId
                authTypes.forEach {
                    // Keys are stored by enum name, and the whole map is written, not just the
                    // changed entry.
                    newAuthTypes[it.key.name] = it.value
                }

                userProfileService.updateUserAuthTypes(userKey, newAuthTypes)
                    .addOnSuccessListener {
                        // Keep the local account in sync with the stored auth types
                        addAuthType(authType, authId)
                        onSuccess(authType)
                    }
                    .addOnFailureListener {
                        onFailure()
                    }
           }
        } ?: run {
            // With no user key, onFailure is called and nothing is written.
            onFailure()
        }
    }

    fun removeUserAuthType(authType: AuthType, onSuccess: (AuthType) -> Unit, onFailure: () -> Unit) {
        getUserKey()?.let { userKey ->
            getAuthTypes().toMutableMap().let {authTypes ->
                val newAuthTypes = mutableMapOf<String, String>()
                // Removing a type that isn't present still writes the unchanged map and reports
                // success.
                authTypes.remove(authType)
                authTypes.forEach {
                    newAuthTypes[it.key.name] = it.value
                }

                userProfileService.updateUserAuthTypes(userKey, newAuthTypes)
                    .addOnSuccessListener {
                        // Keep the local account in sync with the stored auth types
                        removeAuthType(authType)
                        onSuccess(authType)
                    }
                    .addOnFailureListener {
                        onFailure()
                    }
            }
        } ?: run {
            onFailure()
        }
    }

}
