/*
 * Reads and updates a user's single bets in the Firestore users-bet collection, and records
 * corrupt bets in the Realtime Database under bet/corrupt. The Firestore query methods filter on
 * uid and return the pending Task for the caller to listen on. cancelBets and the corrupt-bet
 * methods report results through callbacks instead. emitBetCorrupt writes the user_id and bet_id
 * fields that isBetCorruptEmitted later scans.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.Source
import com.almetro.betsim.android.data.interfaces.FirestoreServiceImplementation
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.lib.config.App

object UserBetFirestoreService : BaseFirestoreService(), FirestoreServiceImplementation {
    override val collectionReference = firestore.collection("users-bet")

    /**
     * Every update goes into one write batch, so all of them apply or none do. An update to a
     * missing document makes the whole commit fail, and onFailure runs.
     */
    fun cancelBets(keys: List<String>, onSuccess: () -> Unit, onFailure: () -> Unit) {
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

    /**
     * A bet counts as pending while resolved is false; getInProgressByEvent adds a match on the
     * event's id.
     */
    fun getInProgress(userKeyId: String): Task<QuerySnapshot> {
        return collectionReference
            .whereEqualTo("uid", userKeyId)
            .whereEqualTo("resolved", false)
            .get()
    }

    fun getInProgressByEvent(userKeyId: String, event: Event): Task<QuerySnapshot> {
        return collectionReference
            .whereEqualTo("uid", userKeyId)
            .whereEqualTo("event_id", event.id)
            .whereEqualTo("resolved", false)
            .get()
    }

    /**
     * Returns the legs of one multiple bet, matched by its reference in ref_multiple.
     */
    fun getBetsByReferenceMultiple(
        userKeyId: String,
        refBetMultiple: String
    ): Task<QuerySnapshot> {
        return collectionReference
            .whereEqualTo("uid", userKeyId)
            .whereEqualTo("ref_multiple", refBetMultiple)
            .get()
    }

    /**
     * timestampMin is whole seconds held as text, and "0" means no upper bound. Any other
     * non-numeric text makes toLong throw.
     */
    fun getList(
        userKeyId: String,
        timestampMin: String = "0",
        limit: Long = 10
    ): Task<QuerySnapshot> {
        var query = collectionReference
            .whereEqualTo("uid", userKeyId)

        if (timestampMin != "0") {
            // Setting the nanoseconds to 999_999_999 makes the bound cover the whole second, so
            // with "120" a bet at 120.4 s is still included.
            query = query.whereLessThanOrEqualTo("timestamp", Timestamp(timestampMin.toLong(), 999_999_999))
        }

        // Keeps only documents whose ref_multiple is null, newest first, read from the server
        // rather than the local cache.
        return query
            .whereEqualTo("ref_multiple", null)
            .orderBy("timestamp", Query.Direction.DESCENDING)
            .limit(limit)
            .get(Source.SERVER)
    }

    /**
     * push() creates a new child with a generated key on each call, so emitting twice for one bet
     * stores two entries.
     */
    fun emitBetCorrupt(userKey: String, betKey: String, attempt: Int = 1) {
        val data: MutableMap<String, Any> = mutableMapOf(
            "user_id" to userKey,
            "bet_id" to betKey
        )

        val database = FirebaseDatabase.getInstance("https://realtime-db.example/")
        // If the write fails, the exception goes to App.newAttempt with the current attempt and a
        // lambda that re-runs this method with attempt plus one.
        database.reference
            .child("bet")
            .child("corrupt")
            .push()
            .setValue(data)
            .addOnFailureListener { exception ->
                App.newAttempt(
                    exception,
                    reApply = { emitBetCorrupt(userKey, betKey, attempt = attempt + 1) },
                    currentAttempt = attempt
                )
            }
    }

    /**
     * Loads all corrupt entries for userKey once, then compares each bet_id, as text, with betKey.
     */
    fun isBetCorruptEmitted(
        userKey: String,
        betKey: String,
        callback: (exists: Boolean) -> Unit,
        attempt: Int = 1
    ) {
        val database = FirebaseDatabase.getInstance("https://realtime-db.example/")
        database.reference
            .child("bet")
            .child("corrupt")
            .orderByChild("user_id").equalTo(userKey)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                // callback is not called on this path; only the retry lambda can reach it later.
                override fun onCancelled(error: DatabaseError) {
                    App.newAttempt(
                        error,
                        reApply = { isBetCorruptEmitted(userKey, betKey, callback, attempt = attempt + 1) },
                        currentAttempt = attempt
                    )
                }

                override fun onDataChange(snapshot: DataSnapshot) {
                    // Stops at the first match and reports true. It reports false when no child
                    // matches, including when the user has no entries.
                    for (childSnapshot in snapshot.children) {
                        val betId = childSnapshot.child("bet_id")
                        if (betId.value.toString() == betKey) {
                            callback(true)
                            return
                        }
                    }
                    callback(false)
                }
            })
    }
}
