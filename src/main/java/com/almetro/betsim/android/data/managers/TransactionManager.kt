/*
 * Places a user's single and multiple bets by building queue task objects and passing them to the
 * Firebase task service. Each path reports its result only through the onSuccess or onFailure
 * callbacks. A path fails straight away when there is no user key or no event still in the future,
 * and fails when the service returns no task. The manager also holds a pending daily bonus in
 * memory.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.firebase.queue.TaskBetMultiplePlace
import com.almetro.betsim.android.data.network.models.firebase.queue.TaskBetSimplePlace
import com.almetro.betsim.android.data.network.services.firebase.TaskTransactionFirebaseDatabaseService
import com.almetro.betsim.android.extensions.containsEvent
import com.almetro.betsim.android.lib.user.UserBetSelection

object TransactionManager : BaseManager() {

    private val firebaseService = TaskTransactionFirebaseDatabaseService
    /**
     * Holds the bonus amount and the number of days together, and null means no bonus is pending.
     * Only the setter and the remover change it.
     */
    private var pendingBonusDaily: Pair<Long, Int>? = null
    private var isLoadedBonusDaily: Boolean = false

    fun initialize(userKeyId: String) {
        firebaseService.initialize(userKeyId)
    }

    // Create task
    // -----------------------------------------------------------------------------------------------------------------

    // Create a bet simple
    fun createTaskBetSimplePlace(
        userBetSelections: List<UserBetSelection>,
        event: Event,
        competition: Competition,
        eventType: EventType,
        bonusRate: Int,
        onSuccess: () -> Unit,
        onFailure: () -> Unit = {}
    ) {
        // A null key means there is no current user, so the bet fails without building a task.
        val userKey = getUserKey()
        if (userKey != null) {
            val task = TaskBetSimplePlace(userKey, userBetSelections, event, competition, eventType, bonusRate)

            // The task is already built, but a past event still stops the call before the service
            // is reached.
            if (event.date.isPast()) { // if date in the past on failure
                onFailure()
                return
            }

            // A null result from createTask counts as a failure, the same as a failed task.
            firebaseService.createTask(task)?.let {
                it.addOnSuccessListener { onSuccess() }
                    .addOnFailureListener { onFailure() }
            } ?: onFailure()
        } else onFailure()
    }

    // Create a multiple bet
    fun createTaskBetMultiplePlace(
        betMultiple: Bet.Multiple,
        userBetSelections: MutableMap<Event, UserBetSelection>,
        onSuccess: () -> Unit,
        onFailure: () -> Unit = {}
    ) {
        val userKey = getUserKey()
        if (userKey != null) {
            // The iterator runs over a copy, so the caller's map can be cleared and refilled
            // during the loop. The caller therefore ends up with only the selections that were
            // kept.
            val userEventBetSelections = userBetSelections.toMutableMap().iterator()
            userBetSelections.clear()

            // Filter userEventBetSelections
            while (userEventBetSelections.hasNext()) {
                val userEventBetSelection = userEventBetSelections.next()
                val event = userEventBetSelection.key // Get the event value

                // If the event date is in the past then remove it from the list.
                if (event.date.isPast()) {
                    userEventBetSelections.remove()
                } else {
                    // Prevents multiple bets from groups of the same event
                    if (!userBetSelections.containsEvent(event)) {
                        // With entries A (past), B and C, where containsEvent finds C's event
                        // already present, the map ends with only B.
                        userBetSelections[event] = userEventBetSelection.value
                    }
                }
            }

            // If every selection was dropped, the caller's map stays empty and no task is created.
            if (userBetSelections.isEmpty()) { // Check if the userBetSelections is empty
                onFailure() // On failure
                return
            }

            val task = TaskBetMultiplePlace(userKey, betMultiple, userBetSelections)

            firebaseService.createTask(task)?.let {
                it.addOnSuccessListener { onSuccess() }
                    .addOnFailureListener { onFailure() }
            } ?: onFailure()
        } else onFailure()
    }

    fun setPendingBonusDaily(bonus: Long, days: Int) {
        pendingBonusDaily = Pair(bonus, days)
    }

    fun hasPendingBonusDaily(): Boolean =
        pendingBonusDaily != null

    fun removePendingBonusDaily(){
        pendingBonusDaily = null
    }

    fun getPendingBonusDaily(): Pair<Long, Int>? =
        pendingBonusDaily
}
