/*
 * Sets every event to OPEN and keeps only those whose date is not before a fresh DateUtil(),
 * returning them sorted in a new list. Unlike the other pre-processors, it does not consult
 * inStatusDetermineBets.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.utils.DateUtil

internal object GetEventsUpcomingPreProcessor : (ArrayList<Event>) -> ArrayList<Event> {

    override fun invoke(events: ArrayList<Event>): ArrayList<Event> {
        val preProcess = arrayListOf<Event>()
        events.forEach { event ->
            event.also {
                it.status = Event.Status.OPEN
                if (!it.date.beforeDate(DateUtil())) {
                    preProcess.add(it)
                }
            }
        }
        preProcess.sort()
        return preProcess
    }
}
