/*
 * Base queue task whose getData builds the shared underscore-prefixed progress, state and
 * server-timestamp fields; subclasses call super.getData() and add their own keys.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.almetro.betsim.android.lib.config.App

open class Task(
    val progress: Int = 0,
    val state: State = State.IN_PROGRESS,
) : TaskInterface {

    enum class Type {
        BET_PLACE_SIMPLE,
        BET_PLACE_MULTIPLE,
        BET_RESOLVE,
    }

    enum class State {
        IN_PROGRESS,
    }

    override fun getData(): MutableMap<String, Any> {
        // The state is lowercased, so IN_PROGRESS is stored as "in_progress".
        return mutableMapOf(
            "_progress" to progress,
            "_state" to state.name.lowercase(),
            "_state_changed" to App.getTimestampServer()
        )
    }

}
