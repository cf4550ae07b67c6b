package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.EventType
import java.util.ArrayList

private object GetEventTypesPreProcessor : (ArrayList<EventType>) -> ArrayList<EventType> {
    /**
     * Keep event types with events and sort them by their natural order
     */
    override fun invoke(eventTypes: ArrayList<EventType>): ArrayList<EventType> {
        val arrayResponse = ArrayList<EventType>()
        for (eventType in eventTypes) {
            // Event types with zero events are dropped.
            if (eventType.eventCount != 0) { arrayResponse.add(eventType) }
        }
        // Uses EventType's own compareTo, so a change there changes this order.
        arrayResponse.sort()
        return arrayResponse
    }
}
