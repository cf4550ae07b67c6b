/*
 * Attaches a received event type to the event held in the shared reference, then passes that event
 * to the success callback; when no event is stored, the assignment is skipped by the safe call.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import kotlin.jvm.internal.Ref

internal class EventTypeLinkResponse(
    private val resultEvent: Ref.ObjectRef<Event>,
    private val callbackSuccess: (Event) -> Unit
) : (EventType) -> Unit {
    override fun invoke(eventType: EventType) {
        resultEvent.element?.eventType = eventType
        // Falls back to an empty event when none was fetched
        callbackSuccess(resultEvent.element ?: Event())
    }
}
