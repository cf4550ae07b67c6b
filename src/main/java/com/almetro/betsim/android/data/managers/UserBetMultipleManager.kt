/*
 * Loads a user's multiple bets from Firestore through UserBetMultipleFirestoreService, turns each
 * returned document into a Bet.Multiple and hands the sorted list to a callback; it can also
 * cancel bets or fetch one bet by key. Every method first needs a user key, and when none is found
 * it calls onFailure at once and sends no request. Results arrive later on the task listeners, so
 * callers get data only through onSuccess or onFailure.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.services.firestore.UserBetMultipleFirestoreService

object UserBetMultipleManager : BaseManager() {

    private val service = UserBetMultipleFirestoreService

    fun getBetsMultipleInProgress(onSuccess: (List<Bet.Multiple>) -> Unit, onFailure: () -> Unit = ::onFailureDefault) {

        // current user key
        val currentUserKey = getUserKey()

        if (currentUserKey != null) {
            val task = service.getInProgress(currentUserKey)
            val bets = ArrayList<Bet.Multiple>()
            // Documents are reversed before sorting; since the list sort is stable, this only
            // decides the order of bets that compare as equal.
            task.addOnSuccessListener { snapshot ->
                for(doc in snapshot.documents.reversed()) {
                    val betMultiple = Bet.Multiple.CREATOR.loadFromDataSnapshot(doc)
                    bets.add(betMultiple)
                }
                bets.sort()
                onSuccess(bets)
            }.addOnFailureListener {
                onFailure()
            }
        } else {
            onFailure()
        }
    }

    fun getBetsMultiple(
        timeStampMin: String,
        limit: Int,
        onSuccess: (List<Bet.Multiple>) -> Unit,
        onFailure: () -> Unit = ::onFailureDefault) {

        // current user key
        val currentUserKey = getUserKey()

        if (currentUserKey != null) {
            // limit widens to Long for the query, and unlike the in-progress fetch, documents keep
            // their returned order before the sort.
            val task = service.getList(currentUserKey, timeStampMin, limit.toLong())
            val bets = ArrayList<Bet.Multiple>()
            task.addOnSuccessListener { snapshot ->
                for(doc in snapshot.documents) {
                    val betMultiple = Bet.Multiple.CREATOR.loadFromDataSnapshot(doc)
                    bets.add(betMultiple)
                }
                bets.sort()
                onSuccess(bets)
            }.addOnFailureListener {
                onFailure()
            }
        } else {
            onFailure()
        }
    }

    fun cancelBets(bets: List<Bet.Multiple>, onSuccess: () -> Unit, onFailure: () -> Unit) {

        // current user key
        val userKey = UserBetManager.getUserKey()

        if (userKey != null) {
            val keys = ArrayList<String>()
            for (betMultiple in bets) {
                // A bet with no id still adds an entry, so keys holds one entry per bet, in input
                // order.
                keys.add(betMultiple.id ?: "")
            }
            service.cancelBets(keys, onSuccess, onFailure)
        } else {
            onFailure()
        }
    }

    fun getBetMultiple(betKey: String, onSuccess: (Bet.Multiple) -> Unit, onFailure: () -> Unit) {

        // current user key
        val userKey = UserBetManager.getUserKey()

        if(userKey != null) {
            val task = service.getQueryBetMultiple(betKey, userKey)
            // The service may return no task, which is reported as a failure.
            if(task != null) {
                task.addOnSuccessListener {
                  val betMultiple = Bet.Multiple.CREATOR.loadFromDataSnapshot(it)
                    onSuccess(betMultiple)
                }.addOnFailureListener {
                    onFailure()
                }
            } else {
                onFailure()
            }
        } else {
            onFailure()
        }
    }
}
