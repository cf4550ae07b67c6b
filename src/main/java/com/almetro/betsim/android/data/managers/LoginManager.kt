/*
 * LoginManager signs users in and registers them against Firestore services through nested
 * asynchronous callbacks. During login it fetches the profile and loads the device instance id. It
 * then checks for multiple accounts and fetches the bank document. Next it reconciles the stored
 * instance id and records the last login date before calling onSuccess. Failures reach onFailure
 * with an AuthenticationException code and either the instance id or an empty string. Registration
 * fills in the country, instance id and invite code, creates the profile and then logs two
 * activity entries.
 */
package com.almetro.betsim.android.data.managers

import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentSnapshot
import com.almetro.betsim.android.data.exceptions.AuthenticationException
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.data.network.services.firestore.UserBankFirestoreService
import com.almetro.betsim.android.data.network.services.firestore.UserProfileFirestoreService
import com.almetro.betsim.android.lib.tasks.LoadInstanceIdTask
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.DateUtil

@Suppress("UNCHECKED_CAST")
object LoginManager : BaseManager() {

    /**
     * These fields alias the service singleton objects, so the manager holds no state of its own
     * between calls.
     */
    private val firestoreUserProfileService = UserProfileFirestoreService
    private val firestoreUserBankService = UserBankFirestoreService
    private val firestoreActivityService = UserActivityFirestoreService

    fun loginUser(
            context: Context,
            uid: String,
            onSuccess: (UserAccount) -> Unit,
            onFailure: (AuthenticationException, String) -> Unit
    ) {
        firestoreUserProfileService
                .getUserProfileData(uid)
                .addOnSuccessListener { data: DocumentSnapshot ->
                    if (!data.exists()) {
                        // A missing profile document ends the chain here, so no instance id is
                        // loaded and no bank data is read.
                        onFailure(AuthenticationException(
                                AuthenticationException.Code.USER_NOT_EXISTS), "")
                        return@addOnSuccessListener
                    }

                    LoadInstanceIdTask(context) { instanceId ->

                        val configShieldMultiAccount = getConfig("shield_multiaccount") as Boolean
                        // Login is refused only when the shield_multiaccount config flag is true
                        // and the instance id is already registered. With the flag off, an
                        // existing id is ignored. The instance id is passed to onFailure in this
                        // case only.
                        firestoreUserProfileService
                                .isAppInstanceIdExist(instanceId, uid) { instanceIdExists ->

                                    if (instanceIdExists && configShieldMultiAccount) {
                                        onFailure(AuthenticationException(AuthenticationException.Code.INSTANCE_ID_EXISTS), instanceId)

                                    } else {
                                        firestoreUserBankService
                                                .getUserBankData(uid)
                                                .addOnSuccessListener { bankData: DocumentSnapshot? ->
                                                    if (bankData == null || !bankData.exists()) {
                                                        // A null or missing bank document is reported as
                                                        // API_EXCEPTION, not USER_NOT_EXISTS, even though
                                                        // the profile exists.
                                                        onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION), "")

                                                    } else {
                                                        val userAccount = UserAccount.getFromDocumentSnapshot(data)
                                                        userAccount.bank = UserAccount.getBankFromDocumentSnapshot(bankData)

                                                        // The stored id may be empty or the literal text
                                                        // "null". In either case the current device id is
                                                        // adopted and saved through updateProfile, but only
                                                        // when that new id is non-empty.
                                                        if (userAccount.instance_id == "" || userAccount.instance_id == "null") {
                                                            userAccount.instance_id = instanceId
                                                            if (userAccount.instance_id != "") {
                                                                firestoreUserProfileService.updateProfile(userAccount)
                                                            }
                                                        }

                                                        // After the block above, the ids can differ here
                                                        // only if a different id was already stored. For
                                                        // example, stored "A" on device "B" becomes "B" and
                                                        // is saved through update(). An empty device id over
                                                        // an empty stored id triggers neither write.
                                                        if (userAccount.instance_id != instanceId) {
                                                            userAccount.instance_id = instanceId
                                                            userAccount.update()
                                                        }

                                                        // onSuccess fires only after the last login update
                                                        // returns its timestamp, which becomes last_login on
                                                        // the returned account.
                                                        firestoreUserProfileService.updateDateLastLogin(userAccount) { updatedDate: Long ->
                                                            userAccount.last_login = DateUtil(updatedDate)
                                                            onSuccess(userAccount)
                                                        }
                                                    }
                                                }
                                                .addOnFailureListener { e ->
                                                    FirebaseCrashlytics.getInstance().recordException(e)
                                                    // Bank fetch errors are recorded to Crashlytics
                                                    // before failing, while the profile fetch failure
                                                    // path below reports no exception.
                                                    onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION), "")
                                                }
                                    }
                                }
                    }.execute()
                }
                .addOnFailureListener {
                    onFailure(AuthenticationException(AuthenticationException.Code.API_EXCEPTION), "")
                }
    }

    /**
     * Registration has no failure callback, so onSuccess is the only signal, and it arrives after
     * createUser completes.
     */
    fun registerUser(context: Context, instanceId: String, userAccount: UserAccount, onSuccess: (UserAccount) -> Unit) {
        userAccount.country = UserAccount.getCountry(context)
        userAccount.instance_id = instanceId

        // The invite code is generated first so that it is already set on the account when the
        // profile is created.
        firestoreUserProfileService
                .generateInviteCode { inviteCode: String ->
                    userAccount.invite_code = inviteCode

                    // Settings are reset before createUser, so the created profile stores the
                    // reset values.
                    userAccount.resetSettings()
                    firestoreUserProfileService
                            .createUser(userAccount) {
                                // Both activity writes are started without waiting, so onSuccess
                                // can run before they finish.
                                firestoreActivityService
                                        .add(UserActivity(UserActivity.Type.UserSignIn()), userAccount.uid)
                                firestoreActivityService
                                        .add(UserActivity(UserActivity.Type.BankInit(userAccount.bank.init)), userAccount.uid)

                                onSuccess(userAccount)
                            }
                }
    }
}
