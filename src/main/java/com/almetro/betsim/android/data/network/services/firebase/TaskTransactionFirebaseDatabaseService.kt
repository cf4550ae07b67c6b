/*
 * Writes queued tasks and reads per-user login history in a separate transactions database.
 * createTask pushes a task map under queue/tasks, and queryIsTaskPending finds tasks by a combined
 * user-and-type index. initialize keeps the user's login track synced.
 */
package com.almetro.betsim.android.data.network.services.firebase

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.lib.config.App

object TaskTransactionFirebaseDatabaseService: FirebaseDatabaseService {

    //region Instance
    private val database = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-transactions.firebaseio.com/")
    //endregion

    init {
        // Object init runs on first access, before any other call on this instance, which is when
        // persistence must be set.
        database.setPersistenceEnabled(false)
    }

    override fun getDatabase(): FirebaseDatabase {
        return database
    }

    fun initialize(userKeyId: String) {
        getReferenceLoginTrack(userKeyId).keepSynced(true)
    }

    fun createTask(task: com.almetro.betsim.android.data.network.models.firebase.queue.Task): Task<Void>? {
        // push makes a unique key on the client, and that key is both stored in the map as id and
        // used as the child the map is written to.
        val pushRef = reference.child("queue").child("tasks").push()
        val id = pushRef.key
        val data = task.getData()
        return if (id != null) {
            data["id"] = id
            data["created_at"] = App.getTimestampServer()

            reference
                    .child("queue")
                    .child("tasks")
                    .child(id)
                    .setValue(data)
        } else {
            // With no key, nothing is written and the caller gets null instead of a Task.
            null
        }
    }

    /**
     * Example: userId u1 and type bet match tasks whose index field is u1_bet.
     */
    fun queryIsTaskPending(userId: String, type: String): Query {
        return reference
                .child("queue").child("tasks")
                .orderByChild("index")
                .equalTo("${userId}_$type")
    }

    fun getQueryLoginTrack(userKeyId: String): Query {
        return getReferenceLoginTrack(userKeyId)
                .orderByKey()
                .limitToLast(5)
    }

    fun getReferenceLoginTrack(userKeyId: String): DatabaseReference {
        return reference
                .child("login_track")
                .child(userKeyId)
    }
}
