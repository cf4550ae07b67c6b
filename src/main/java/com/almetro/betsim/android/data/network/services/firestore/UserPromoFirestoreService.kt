/*
 * Records and checks a user's promotion redemptions in the Firestore "users-promo" collection,
 * with one document per redemption tagged by category "invite" or "codes". Both writes and both
 * existence checks handle failure by passing the error, a self-call with attempt + 1, and the
 * current count to App.newAttempt. Results reach callers only through onComplete callbacks because
 * all the work is asynchronous.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.almetro.betsim.android.data.interfaces.FirestoreServiceImplementation
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserAccount

object UserPromoFirestoreService: BaseFirestoreService(), FirestoreServiceImplementation {
    override val collectionReference: CollectionReference = firestore.collection("users-promo")

    /**
     * Creates an invite record with complete set to 0 and both timestamps filled by the server;
     * userSignInKey, not user.uid, goes into the user field.
     */
    fun purchaseInvite(user: UserAccount, userSignInKey: String, bonus: Int, onComplete: () -> Unit = {}, attempt: Int = 1) {
        // document() makes a random ID locally, so each call, retries included, writes a new
        // document.
        val doc = collectionReference.document()
        val uid = doc.id
        val data = mutableMapOf<String, Any?>(
            "timestamp" to FieldValue.serverTimestamp(),
            "code" to user.invite_code,
            "user" to userSignInKey,
            "bonus" to bonus,
            "complete" to 0,
            "last_login" to FieldValue.serverTimestamp(),
            "category" to "invite",
        )
        collectionReference.document(uid).set(data)
            .addOnSuccessListener {
                onComplete()
            }
            .addOnFailureListener {
                App.newAttempt(it, {
                    purchaseInvite(user, userSignInKey, bonus, onComplete, attempt + 1)
                }, attempt)
            }
    }

    /**
     * Reports true when at least one invite record has the user's uid; a null or empty snapshot
     * gives false.
     */
    fun userIsPurchasedInvite(user: UserAccount, onComplete: (isExist: Boolean) -> Unit, attempt: Int = 1) {
        collectionReference
            .whereEqualTo("category", "invite")
            .whereEqualTo("user", user.uid)
            .get().addOnSuccessListener { snapshot ->
                onComplete(snapshot != null && !snapshot.isEmpty)
            }
            .addOnFailureListener {
                App.newAttempt(it, {
                    userIsPurchasedInvite(user, onComplete, attempt + 1)
                }, attempt)
            }
    }

    /**
     * The query filters only by category and user, so the code match is checked on the client over
     * every returned record.
     */
    fun userIsPurchasedCode(user: UserAccount, code: String, onComplete: (isExist: Boolean) -> Unit, attempt: Int = 1) {
        collectionReference
            .whereEqualTo("category", "codes")
            .whereEqualTo("user", user.uid)
            .get().addOnSuccessListener { snapshot ->
                var result = false
                snapshot.documents.forEach {
                    if (it.getString("code") == code) {
                        result = true
                        // return@forEach ends only this element's lambda, so the scan goes on, but
                        // result stays true once it is set.
                        return@forEach
                    }
                }
                onComplete(result)
            }
            .addOnFailureListener {
                App.newAttempt(it, {
                    userIsPurchasedCode(user, code, onComplete, attempt + 1)
                }, attempt)
            }
    }

    fun purchaseCode(user: UserAccount, code: String, type: String, metadata: Map<String, Any?>, onComplete: () -> Unit = {}, attempt: Int = 1) {
        val doc = collectionReference.document()
        val uid = doc.id
        val data = mutableMapOf<String, Any?>(
            "timestamp" to FieldValue.serverTimestamp(),
            "code" to code,
            "user" to user.uid,
            "type" to type,
            "category" to "codes",
        )
        // Metadata keys get a prefix, so {"amount": 5} becomes meta-amount = 5 and cannot
        // overwrite the fixed fields above.
        metadata.forEach {
            data["meta-${it.key}"] = it.value
        }
        collectionReference.document(uid).set(data)
            .addOnSuccessListener {
                onComplete()
            }
            .addOnFailureListener {
                App.newAttempt(it, {
                    purchaseCode(user, code, type, metadata, onComplete, attempt + 1)
                }, attempt)
            }
    }

    /**
     * Sets last_login to server time on every matching invite record. onComplete runs on every
     * path, including a failed query, which is not retried, and it runs once the updates are
     * issued rather than after they finish.
     */
    fun updateDateLastLoginUserInvite(user: UserAccount, onComplete: () -> Unit) {
        collectionReference
            .whereEqualTo("category", "invite")
            .whereEqualTo("user", user.uid)
            .get().addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) {
                    onComplete()
                } else {
                    snapshot.documents.forEach {
                        it.reference.update(mapOf(
                            "last_login" to FieldValue.serverTimestamp()
                        ))
                    }
                    onComplete()
                }
            }
            .addOnFailureListener {
                onComplete()
            }
    }
}
