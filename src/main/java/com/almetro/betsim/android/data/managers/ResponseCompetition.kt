package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import kotlin.jvm.internal.Ref

private class ResponseCompetition(
    private val resultEvent: Ref.ObjectRef<Event>,
    private val owner: LifecycleOwner,
    private val eventTypeId: Int,
    private val responseEventType: (Any) -> Unit,
    private val callbackFailure: () -> Unit
) : (Competition) -> Unit {
    /**
     * Link the obtained competition to the event and then get the event type
     * @param competition: obtained competition
     * @return: get event type object
     */
    override fun invoke(competition: Competition) {
        // If the event reference is still null, the competition is dropped, but the event type is
        // requested anyway.
        resultEvent.element?.competition = competition
        // Chains the next lookup, passing responseEventType and callbackFailure to the event type
        // request.
        BetfairManager.getEventType(owner, eventTypeId, responseEventType, callbackFailure)
    }
}
