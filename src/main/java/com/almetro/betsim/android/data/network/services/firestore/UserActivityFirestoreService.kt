/*
 * Records user activity documents in the users-activity collection and reads them back per user.
 * add writes the activity type, a server timestamp, a bank summary, the uid and each metadata
 * entry under a meta- prefix. The query methods filter on those same uid and meta- fields and
 * return the newest documents first, up to a limit.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.interfaces.FirestoreServiceImplementation
import com.almetro.betsim.android.data.managers.AdminManager
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.UserActivity

object UserActivityFirestoreService : BaseFirestoreService(), FirestoreServiceImplementation {

    override val collectionReference: CollectionReference = firestore.collection("users-activity")

    fun add(userActivity: UserActivity, uid: String = "", attempt: Int = 1) {

        val docRef = collectionReference.document()
        // Holds a string such as "500(20)" for available 500 and bonus 20, or the number -1 if
        // reading the logged-in user's bank throws.
        val bankAmount = try {
            Betsim.app.userLoggedIn.bank.run { "$available($bonus)" }
        } catch (e: Exception) {
            -1
        }
        // An empty uid falls back to the logged-in user's uid.
        val map = mutableMapOf(
            "id" to docRef.id,
            "type" to userActivity.type,
            "timestamp" to FieldValue.serverTimestamp(),
            "bank" to bankAmount,
            "uid" to if (uid == "") Betsim.app.userLoggedIn.uid else uid
        )
        // A metadata key such as betId is stored as meta-betId, which getQueryByMetadata filters
        // on.
        userActivity.metadata.forEach { map["meta-${it.key}"] = it.value }

        // The map is built first, but nothing is written while the add_user_activity flag is
        // false.
        if (!(AdminManager.getConfig("add_user_activity") as Boolean)) return

        // On failure, App.newAttempt receives the exception, a lambda that repeats add with
        // attempt + 1, and the current attempt.
        collectionReference.document(docRef.id).set(map).addOnFailureListener { exception ->
            App.newAttempt(exception,
                { add(userActivity, uid, attempt + 1) },
                attempt
            )
        }
    }

    /**
     * A timeStampMin other than "0" is parsed as epoch seconds and used as an inclusive upper
     * bound. The nanoseconds are set to 999_999_999 so that "120" keeps every entry within second
     * 120. A non-numeric value throws in toLong.
     */
    fun getQueryUserActivities(
        userId: String,
        timeStampMin: String = "0",
        limit: Long = 10
    ): Task<QuerySnapshot> =  if(timeStampMin != "0") {
        collectionReference
            .whereEqualTo("uid", userId)
            .whereLessThanOrEqualTo("timestamp", Timestamp(timeStampMin.toLong(), 999_999_999))
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(limit).get()
    } else collectionReference
        .whereEqualTo("uid", userId)
        .orderBy("timestamp", Query.Direction.DESCENDING)
        .limit(limit).get()

    fun getQueryByMetadata(
        userId: String,
        metadataKey: String,
        metadataValue: String,
        limit: Long = 1
    ): Task<QuerySnapshot> =
        collectionReference
            .whereEqualTo("uid", userId)
            .whereEqualTo("meta-$metadataKey", metadataValue)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(limit).get()
}
