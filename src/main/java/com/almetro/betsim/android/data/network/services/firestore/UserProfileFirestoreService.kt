/*
 * Reads and writes user profile documents in the "users-profile" Firestore collection, keyed by
 * uid. Each callback-style method hands a retry closure and its attempt count to App.newAttempt on
 * failure, and the retry re-invokes the same method with attempt + 1. The Task-returning methods
 * leave error handling to the caller. createUser chains three writes (profile, then bank record,
 * then last-login time) before it completes, and both createUser and updateProfile build their
 * field map with getDataUserAccount.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.almetro.betsim.android.data.interfaces.FirestoreServiceImplementation
import com.almetro.betsim.android.extensions.getLongTimestamp
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util
import java.util.Locale

object UserProfileFirestoreService : BaseFirestoreService(), FirestoreServiceImplementation {
    override val collectionReference: CollectionReference = firestore.collection("users-profile")

    private val userBankService = UserBankFirestoreService

    /**
     * set replaces any existing document for this uid. callbackComplete runs only after the bank
     * record and the last-login update both succeed, and the timestamp that updateDateLastLogin
     * passes back is dropped.
     */
    fun createUser(userAccount: UserAccount, attempt: Int = 1, callbackComplete: () -> Unit) {
        val data = getDataUserAccount(userAccount)
        val uid = userAccount.uid
        val bank = userAccount.bank

        // Each auth_type key is stored by its name string. A null auth_type still writes an empty
        // "auth" map.
        val auth_types: MutableMap<String, String> = mutableMapOf()
        userAccount.auth_type?.forEach {
            auth_types.set(it.key.name, it.value)
        }
        data["auth"] = auth_types

        val reference = collectionReference.document(uid)
        reference.set(data).addOnSuccessListener {
            userBankService.createUserBank(uid, bank = bank) {
                updateDateLastLogin(userAccount) {
                    callbackComplete()
                }
            }
        }.addOnFailureListener { exception ->
            App.newAttempt(exception, { createUser(userAccount, attempt + 1, callbackComplete) }, attempt)

        }
    }

    fun updateUserAuthTypes(userKey: String, authTypes: Map<String, String>): Task<Void> {
        val reference = collectionReference.document(userKey)
        // Replaces the whole "auth" field. Firestore's update fails if the profile document does
        // not exist yet.
        return reference.update(mapOf("auth" to authTypes.toMap()))
    }

    /**
     * Settings metadata is copied second, so it overrides account metadata on a shared key. For
     * example, if both hold "x", the stored "x" is the settings value. The whole "metadata" field
     * is replaced.
     */
    fun updateProfileMetadata(userAccount: UserAccount, attempt: Int = 1, callbackComplete: () -> Unit = {}) {
        val userKey = userAccount.uid
        val metadata = mutableMapOf<String, Any?>()
        userAccount.metadata.forEach {
            metadata.set(it.key, it.value)
        }
        userAccount.settings.metadata.forEach {
            metadata.set(it.key, it.value)
        }

        val reference = collectionReference.document(userKey)
        reference.update(mapOf("metadata" to metadata)).addOnSuccessListener {
            callbackComplete()
        }.addOnFailureListener { exception ->
            App.newAttempt(exception, { updateProfileMetadata(userAccount, attempt + 1, callbackComplete) }, attempt)
        }
    }

    /**
     * The attempt parameter comes after the callback here, unlike in the other methods. The update
     * leaves "auth" and "last_login" untouched because getDataUserAccount does not include them.
     */
    fun updateProfile(userAccount: UserAccount, callbackComplete: () -> Unit = {}, attempt: Int = 1) {
        val data = getDataUserAccount(userAccount)
        val userKey = userAccount.uid

        val reference = collectionReference.document(userKey)

        reference.update(data).addOnSuccessListener {
            callbackComplete()
        }.addOnFailureListener { exception ->
            App.newAttempt(exception, { updateProfile(userAccount, callbackComplete, attempt + 1) }, attempt)
        }
    }

    /**
     * The server fills in the timestamp, so the value is only known after the document is read
     * back. A failure in either the update or the read-back restarts the whole method, including
     * the invite update in UserPromoFirestoreService.
     */
    fun updateDateLastLogin(userAccount: UserAccount, attempt: Int = 1, callbackComplete: (Long) -> Unit) {
        val userKey = userAccount.uid
        val reference = collectionReference.document(userKey)
        reference.update(mapOf("last_login" to FieldValue.serverTimestamp())).addOnSuccessListener {
            UserPromoFirestoreService.updateDateLastLoginUserInvite(userAccount) {
                // Read back the server-assigned timestamp
                reference.get().addOnSuccessListener {
                    callbackComplete(it.getLongTimestamp("last_login"))
                }.addOnFailureListener { exception ->
                    App.newAttempt(exception, { updateDateLastLogin(userAccount, attempt + 1, callbackComplete) }, attempt)
                }
            }
        }.addOnFailureListener { exception ->
            App.newAttempt(exception, { updateDateLastLogin(userAccount, attempt + 1, callbackComplete) }, attempt)
        }
    }

    fun getUserProfileData(uid: String): Task<DocumentSnapshot> {
        val reference = collectionReference.document(uid)
        // Source.SERVER skips the local cache, so the read fails instead of returning cached data
        // when offline.
        return reference.get(Source.SERVER)
    }

    fun getUserProfileByInviteCode(code: String): Task<QuerySnapshot> {
        return collectionReference.whereEqualTo("invite_code", code).get()
    }

    /**
     * If the only match is the caller's own profile, the callback gets false. Any profile with a
     * different id gives true.
     */
    fun isAppInstanceIdExist(instanceId: String, uid: String, attempt: Int = 1, callback: (Boolean) -> Unit) {
        collectionReference.whereEqualTo("instance_id", instanceId).get().addOnSuccessListener {
            // True when another user's profile already holds this instance id.
            callback(it.documents.any { profile -> profile.id != uid })
        }.addOnFailureListener { exception ->
            App.newAttempt(exception, { isAppInstanceIdExist(instanceId, uid, attempt + 1, callback) }, attempt)
        }
    }

    fun generateInviteCode(attempt: Int = 1, callback: (String) -> Unit) {
        // The code is "B" plus five random characters, six characters in all.
        val code = "B" + Util.generateRandomString(5, false)
        collectionReference.whereEqualTo("invite_code", code).get().addOnSuccessListener {
            // Code already taken: try a new one
            if (it.isEmpty) callback(code) else {
                // A collision starts over with the default attempt of 1. Codes keep being drawn
                // until one is unused, and only query failures raise the attempt count.
                generateInviteCode {
                    callback(it)
                }
            }
        }.addOnFailureListener { exception ->
            App.newAttempt(exception, { generateInviteCode(attempt + 1, callback) }, attempt)
        }
    }

    /**
     * odds_type is lowercased with the default locale. tutorial entries are joined with "|", so
     * ["a","b"] is stored as "a|b". Only bonus_rate.max is stored, and app_version is always the
     * fixed string below.
     */
    private fun getDataUserAccount(userAccount: UserAccount): MutableMap<String, Any?> {
        return mutableMapOf<String, Any?>(
                "uid" to userAccount.uid,
                "email" to userAccount.email,
                "name" to userAccount.name,
                "lastname" to userAccount.lastname,
                "image" to userAccount.imageUrl,
                "timezone" to userAccount.timezone,
                "lang" to userAccount.lang,
                "status" to userAccount.status,
                "country" to userAccount.country,
                "bonus_rate" to userAccount.bonus_rate.max,
                "invite_code" to userAccount.invite_code,
                "odds_type" to userAccount.odds_type.name.lowercase(Locale.getDefault()),
                "instance_id" to userAccount.instance_id,
                "tutorial" to userAccount.tutorial.joinToString("|"),
                "app_version" to "android-2.7.0",
                "score" to userAccount.score
        )
    }
}
