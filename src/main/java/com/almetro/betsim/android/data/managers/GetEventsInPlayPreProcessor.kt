/*
 * Marks every incoming event IN_PLAY and keeps those for which inStatusDetermineBets() is false,
 * returning them sorted in a new list. Dropped events are still mutated.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Event

internal object GetEventsInPlayPreProcessor : (ArrayList<Event>) -> ArrayList<Event> {

    override fun invoke(events: ArrayList<Event>): ArrayList<Event> {
        val preProcess = arrayListOf<Event>()
        events.forEach { event ->
            event.also {
                it.status = Event.Status.IN_PLAY
                if (!it.inStatusDetermineBets()) {
                    preProcess.add(it)
                }
            }
        }
        preProcess.sort()
        return preProcess
    }
}
