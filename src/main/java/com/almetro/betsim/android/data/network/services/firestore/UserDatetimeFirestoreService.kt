/*
 * Gets the server's current time for a user by writing a Firestore server timestamp into that
 * user's document in "users-datetime" and reading it back. The read starts only after the write
 * succeeds, and it uses Source.SERVER so the value comes from the server rather than the local
 * cache.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Source
import com.almetro.betsim.android.data.interfaces.FirestoreServiceImplementation
import com.almetro.betsim.android.extensions.getLongTimestamp

object UserDatetimeFirestoreService : BaseFirestoreService(), FirestoreServiceImplementation {
    override val collectionReference: CollectionReference = firestore.collection("users-datetime")

    // Writes a server timestamp, then reads it back from the server to obtain the server time.
    fun getServerTimeStamp(
        userKeyId: String,
        onSuccess: (Long) -> Unit,
        onFailure: () -> Unit = { }
    ) {
        collectionReference
            .document(userKeyId)
            .set(mapOf("log" to FieldValue.serverTimestamp()))
            .addOnSuccessListener {
                // Starting the read inside the write's success listener means the server has
                // already filled in the "log" field.
                collectionReference
                    .document(userKeyId)
                    .get(Source.SERVER)
                    .addOnSuccessListener { snapshot ->
                        if (snapshot?.contains("log") == false) {
                            onFailure()
                            return@addOnSuccessListener
                        }
                        val longTimestamp = snapshot.getLongTimestamp("log")
                        onSuccess(longTimestamp)
                    }
                    .addOnFailureListener {
                        onFailure()
                    }
            }
            .addOnFailureListener {
                // Both steps report failure through the same onFailure with no error detail, so
                // callers cannot tell a failed write from a failed read.
                onFailure()
            }
    }
}
