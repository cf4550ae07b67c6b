/*
 * Describes a task that asks for a user's bets to be resolved, carrying their database paths.
 * buildTo first queries whether a resolve task is already pending for the user. It creates and
 * submits a new task only when that query returns nothing.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.services.firebase.TaskTransactionFirebaseDatabaseService

class TaskBetResolve(
    val userId: String,
    val refs: List<String>,
) : Task() {

    companion object {

        /**
         * Builds the database path of one bet, e.g. user "u1" and bet id "42" give "bet/u1/42".
         */
        fun buildRef(userId: String, bet: Bet): String {
            return "bet/${userId}/${bet.id}"
        }

        fun buildTo(userKeyId: String, refsBet: List<String>) {
            // An empty list returns before any database query is made.
            if (refsBet.isEmpty()) return
            // Creation is deferred into this lambda so the task is only built and sent once the
            // pending check has answered.
            val createTask: () -> Unit = {
                val task = TaskBetResolve(
                    userId = userKeyId,
                    refs = refsBet,
                )
                TaskTransactionFirebaseDatabaseService.createTask(task)
            }
            // A new resolve task is only queued when none is pending for this user
            TaskTransactionFirebaseDatabaseService.queryIsTaskPending(
                userId = userKeyId,
                type = Type.BET_RESOLVE.name.lowercase(),
            ).addListenerForSingleValueEvent(object : ValueEventListener {
                // A single-value listener fires once with the current result and is then removed.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (!dataSnapshot.exists()) {
                        createTask()
                    }
                }

                // A cancelled query creates no task.
                override fun onCancelled(error: DatabaseError) {}
            })
        }

    }

    override fun getData(): MutableMap<String, Any> {
        val data = super.getData()
        data["type"] = Type.BET_RESOLVE.name.lowercase()
        data["user_id"] = userId
        // Gives e.g. "u1_bet_resolve", kept apart from the "u1_bet_place" index of placement
        // tasks.
        data["index"] = "${userId}_${Type.BET_RESOLVE.name.lowercase()}"
        // Unlike placement tasks, "data" is just the list of bet paths.
        data["data"] = refs
        return data
    }

}
