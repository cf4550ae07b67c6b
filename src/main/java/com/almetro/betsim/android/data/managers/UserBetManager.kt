/*
 * Reads the signed-in user's bets from a Firestore service, turns each document into a Bet,
 * filters or sorts them, and hands the list to a success callback; every read reports onFailure
 * when no user key exists or the query fails. While bets in progress or legs of a multiple are
 * loaded, each bet is checked for being stuck. Stuck active bets are reported through the service.
 * Stale unresolved bets have references queued in a shared list, which is flushed as one resolve
 * task once the loop ends, so the queue must be released after every bet has been checked.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.data.network.models.firebase.queue.TaskBetResolve
import com.almetro.betsim.android.data.network.services.firestore.UserBetFirestoreService
import com.almetro.betsim.android.lib.utils.DateUtil
import java.util.concurrent.TimeUnit

object UserBetManager : BaseManager() {

    private val service = UserBetFirestoreService
    /**
     * Shared buffer of resolve references filled by determineIfBetIsCorrupt and emptied by
     * releaseTaskBetResolveIsCorrupt; entries stay here if the user key is missing at release
     * time.
     */
    private val referenceBetsForResolvedByCorrupts = arrayListOf<String>()

    fun getBetsInProgress(onSuccess: (list: List<Bet>) -> Unit, onFailure: () -> Unit = {}) {
        getUserKey()?.let {
            service.getInProgress(it)
                    .addOnSuccessListener { data ->
                        val bets = ArrayList<Bet>()

                        data.documents.forEach { documentBet ->
                            val bet = Bet(documentBet)
                            bets.add(bet)
                            // Runs per bet before the flush below so its queued reference joins
                            // this batch.
                            determineIfBetIsCorrupt(bet)
                        }

                        releaseTaskBetResolveIsCorrupt()
                        // Orders by event start, earliest first: timestamps 200 and 100 compare as
                        // 1, so the bet at 100 comes first.
                        bets.sortWith(Comparator { o1, o2 ->
                            when {
                                o1.event.date.timeStamp < o2.event.date.timeStamp -> -1
                                o1.event.date.timeStamp == o2.event.date.timeStamp -> 0
                                else -> 1
                            }
                        })
                        onSuccess(bets)
                    }
                    .addOnFailureListener {
                        onFailure()
                    }
        } ?: onFailure()
    }

    fun getBetsInProgressByEvent(event: Event, onSuccess: (List<Bet>) -> Unit, onFailure: () -> Unit = {}) {
        getUserKey()?.let {
            service.getInProgressByEvent(it, event)
                    .addOnSuccessListener { data ->
                        val bets = ArrayList<Bet>()

                        data.documents.forEach { documentBet ->
                            bets.add(Bet(documentBet))
                        }
                        // Uses Bet's own natural ordering, unlike the event-timestamp comparator
                        // used for bets in progress.
                        bets.sort()
                        onSuccess(bets)
                    }
                    .addOnFailureListener {
                        onFailure()
                    }
        } ?: onFailure()
    }

    fun getResolvedBets(timestampMin: String, limit: Int = 10,
                        onSuccess: (list: List<Bet>, countSkipped: Int) -> Unit, onFailure: () -> Unit = {}) {

        getUserKey()?.let {
            service.getList(it, timestampMin, limit.toLong())
                    .addOnSuccessListener { data ->
                        val bets = ArrayList<Bet>()
                        // Counts dropped documents so the caller can tell how many of the up to
                        // limit fetched documents were not returned.
                        var countSkipped = 0

                        data.documents.forEach { documentBet ->
                            val bet = Bet(documentBet)

                            // Multiple bets and bets whose selection is still active are excluded
                            // from the resolved list.
                            if (bet.isMultiple() || bet.selection.status == Selection.Status.ACTIVE) {
                                countSkipped++
                            } else {
                                bets.add(bet)
                            }
                        }

                        bets.sort()
                        onSuccess(bets, countSkipped)
                    }
                    .addOnFailureListener {
                        onFailure()
                    }
        } ?: onFailure()
    }

    fun getBetsByReferenceMultiple(refMultiple: String,
                                   onSuccess: (list: List<Bet>) -> Unit, onFailure: () -> Unit = {}) {
        getUserKey()?.let {
            val task = service.getBetsByReferenceMultiple(it, refMultiple)

            // The service may return no task at all, which is reported as a failure.
            if (task != null)
                task.addOnSuccessListener { data ->
                            val bets = ArrayList<Bet>()

                            data.documents.forEach { documentBet ->
                                val bet = Bet(documentBet)
                                bets.add(bet)
                                determineIfBetIsCorrupt(bet)
                            }

                            releaseTaskBetResolveIsCorrupt()
                            bets.sort()
                            onSuccess(bets)
                        }
                        .addOnFailureListener {
                            onFailure()
                        }
            else
                onFailure()
        } ?: onFailure()
    }

    fun cancelBets(bets: List<Bet>,
                   onSuccess: () -> Unit,
                   onFailure: () -> Unit) {

        // Only the bet ids are sent, and no user key is checked here.
        service.cancelBets(bets.map { bet -> bet.id }, onSuccess, onFailure)
    }

    private fun determineIfBetIsCorrupt(bet: Bet) {
        getUserKey()?.let {
            // An active selection on an event whose status check with 600 passes counts as
            // corrupt; it is reported only when the service does not answer true, so a null answer
            // also leads to an emit.
            if (bet.event.inStatusDetermineBets(600) && bet.selection.status == Selection.Status.ACTIVE) {
                service.isBetCorruptEmitted(it, bet.id, { isCorrupt ->
                    if (isCorrupt != true)
                        service.emitBetCorrupt(it, bet.id)
                })
            }

            // A settled selection on a bet not yet marked resolved is queued only once the bet is
            // over 240 minutes old: 300 minutes qualifies, 240 does not.
            if (bet.selection.status != Selection.Status.ACTIVE && !bet.resolved) {
                val minutes = DateUtil.getDiff(bet.date, DateUtil(), TimeUnit.MINUTES)

                if (minutes > 240) // 4h
                    referenceBetsForResolvedByCorrupts.add(TaskBetResolve.buildRef(it, bet))
            }
        }
    }

    private fun releaseTaskBetResolveIsCorrupt() {
        if (referenceBetsForResolvedByCorrupts.isNotEmpty())
            getUserKey()?.let {
                // toList passes a copy, so the clear that follows does not empty the list handed
                // to the task.
                TaskBetResolve.buildTo(it, referenceBetsForResolvedByCorrupts.toList())
                referenceBetsForResolvedByCorrupts.clear()
            }
    }
}
