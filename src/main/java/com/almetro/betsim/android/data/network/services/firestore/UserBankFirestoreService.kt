/*
 * Keeps each user's bank in the users-bank collection, in a document keyed by userKey with the
 * fields init, available, exposure and bonus. createUserBank writes the whole document with set.
 * updateUserBank and updateUserBankExposure change fields of an existing document.
 * runTransactionAddBonus increments the bonus atomically. subscribeChangeBank pushes each snapshot
 * of the document to a callback as a Bank.
 */
package com.almetro.betsim.android.data.network.services.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.Transaction
import com.almetro.betsim.android.data.interfaces.FirestoreServiceImplementation
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.user.Bank

object UserBankFirestoreService : BaseFirestoreService(), FirestoreServiceImplementation {

    override val collectionReference: CollectionReference = firestore.collection("users-bank")

    /**
     * set replaces any existing document. callbackComplete runs only after a successful write.
     * Each failure goes to App.newAttempt with a retry that passes the same callback and attempt +
     * 1.
     */
    fun createUserBank(
        userKey: String,
        bank: Bank,
        attempt: Int = 1,
        callbackComplete: () -> Unit
    ) {
        val map = mapOf(
            "init" to bank.init,
            "available" to bank.available,
            "exposure" to bank.exposure,
            "bonus" to bank.bonus
        )

        collectionReference.document(userKey).set(map)
            .addOnSuccessListener { callbackComplete() }
            .addOnFailureListener { exception ->
                App.newAttempt(exception, {
                    createUserBank(userKey, bank, attempt + 1, callbackComplete)
                }, attempt)
            }
    }

    /**
     * Source.SERVER skips the local cache, so the task fails when the server cannot be reached.
     */
    fun getUserBankData(userKey: String): Task<DocumentSnapshot> =
        collectionReference.document(userKey).get(Source.SERVER)

    /**
     * onSuccess receives the new bonus total, not the amount added. A missing document or missing
     * bonus field fails the transaction and calls onFailure.
     */
    fun runTransactionAddBonus(
        userKey: String,
        bonus: Long,
        onSuccess: (bonus: Long) -> Unit,
        onFailure: () -> Unit
    ) {
        val document = collectionReference.document(userKey)
        firestore.runTransaction(object : Transaction.Function<Long> {
            @Throws(FirebaseFirestoreException::class)
            override fun apply(transaction: Transaction): Long {
                val storedBonus =
                    transaction.get(document).getLong("bonus") ?: throw Exception()
                // A negative stored bonus counts as 0: a stored -5 plus a bonus of 10 gives 10,
                // while a stored 5 plus 10 gives 15.
                val newBonus = (storedBonus.takeIf { it >= 0 } ?: 0) + bonus
                transaction.update(document, "bonus", newBonus)
                return newBonus
            }
        })
            .addOnSuccessListener { bonus -> onSuccess(bonus) }
            .addOnFailureListener { onFailure() }
    }

    /**
     * The listener keeps firing until the caller removes the returned registration.
     */
    fun subscribeChangeBank(
        userKey: String,
        onChangeBank: (bank: Bank) -> Unit
    ): ListenerRegistration =
        collectionReference.document(userKey)
            .addSnapshotListener { snapshot, _ ->
                if (snapshot != null && snapshot.exists()) {
                    // Listener errors and a missing document are ignored, and every field is read
                    // as a Long.
                    onChangeBank(Bank(snapshot.data as MutableMap<String, Long>))
                }
            }

    /**
     * Unlike createUserBank, update fails when the document does not exist yet.
     */
    fun updateUserBank(userKey: String, bank: Bank): Task<Void> {
        val map = mapOf(
            "init" to bank.init,
            "available" to bank.available,
            "exposure" to bank.exposure,
            "bonus" to bank.bonus
        )
        return collectionReference.document(userKey).update(map)
    }

    /**
     * Actualiza el valor de [Bank.exposure] en el documento del usuario
     * de [bank][UserBankFirestoreService.collectionReference].
     */
    fun updateUserBankExposure(userKey: String, exposure: Long): Task<Void> =
        collectionReference.document(userKey)
            .update(mapOf("exposure" to exposure))
}
