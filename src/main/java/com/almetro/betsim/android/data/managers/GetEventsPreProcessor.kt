/*
 * Stamps each event with the given event type and competition, marks it IN_PLAY when its date is
 * before a fresh DateUtil(), drops events for which inStatusDetermineBets() is true, and returns
 * the rest sorted in a new list.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.utils.DateUtil

internal class GetEventsPreProcessor(
    private val eventType: EventType,
    private val competition: Competition
) : (ArrayList<Event>) -> ArrayList<Event> {

    override fun invoke(events: ArrayList<Event>): ArrayList<Event> {
        val preProcess = arrayListOf<Event>()
        events.forEach { event ->
            event.also {
                it.eventType = eventType
                it.competition = competition
                // The status changes before the inStatusDetermineBets check, so that check sees
                // the updated status; other events keep the status they arrived with.
                if (it.date.beforeDate(DateUtil())) {
                    it.status = Event.Status.IN_PLAY
                }
                if (!it.inStatusDetermineBets()) {
                    preProcess.add(it)
                }
            }
        }
        preProcess.sort()
        return preProcess
    }
}
