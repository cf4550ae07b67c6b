/*
 * Reads and cancels a user's multiple bets in the Firestore users-bet-multiple collection. Queries
 * return the pending Task for the caller, and cancelBets reports through callbacks.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.almetro.betsim.android.data.interfaces.FirestoreServiceImplementation
import com.almetro.betsim.android.data.network.models.betfair.Selection

object UserBetMultipleFirestoreService : BaseFirestoreService(), FirestoreServiceImplementation {
    override val collectionReference = firestore.collection("users-bet-multiple")

    /**
     * Loads the single document whose id is betKey.
     */
    fun getQueryBetMultiple(betKey: String, userKey: String): Task<DocumentSnapshot> {
        return collectionReference
            .document(betKey)
            .get()
    }

    /**
     * Pages like the single-bet list but without a ref_multiple filter. A timeStampMin other than
     * "0" caps results at the end of that second, e.g. "120" keeps bets up to 120.999999999 s.
     * Results come newest first from the server.
     */
    fun getList(userKey: String, timeStampMin: String = "0", limit: Long = 10): Task<QuerySnapshot> {
        var query = collectionReference
            .whereEqualTo("uid", userKey)

        if (timeStampMin != "0") {
            query = query.whereLessThanOrEqualTo("timestamp", Timestamp(timeStampMin.toLong(), 999_999_999))
        }

        return query
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(limit)
            .get(Source.SERVER)
    }

    /**
     * A multiple bet counts as in progress while resolved is false for this uid.
     */
    fun getInProgress(userKey: String): Task<QuerySnapshot> {
        return collectionReference
            .whereEqualTo("uid", userKey)
            .whereEqualTo("resolved", false)
            .get()
    }

    /**
     * Marks each listed bet resolved with status REMOVED in one atomic batch. An empty list still
     * commits an empty batch before a callback runs.
     */
    fun cancelBets(
        keys: MutableList<String>,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        val batch = firestore.batch()
        keys.forEach {
            val updatedFields = mutableMapOf(
                "resolved" to true,
                "status" to Selection.Status.REMOVED,
            )
            val ref = collectionReference.document(it)
            batch.update(ref, updatedFields)
        }

        batch.commit()
            .addOnSuccessListener {
                onSuccess()
            }
            .addOnFailureListener {
                onFailure()
            }
    }
}
