/*
 * Links two lookups: when an event arrives it is stored in the shared resultEvent reference, and a
 * competition fetch for the given event type and competition ids then starts, reporting to the
 * supplied success and failure callbacks.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import kotlin.jvm.internal.Ref

internal class EventCompetitionLinkResponse(
    private val resultEvent: Ref.ObjectRef<Event>,
    private val owner: LifecycleOwner,
    private val eventTypeId: Int,
    private val competitionId: Int,
    private val responseCompetition: (result: Competition) -> Unit,
    private val callbackFailure: () -> Unit
) : (Event) -> Unit {
    override fun invoke(event: Event) {
        resultEvent.element = event
        BetfairManager.getCompetition(
            owner,
            eventTypeId,
            competitionId,
            responseCompetition,
            callbackFailure
        )
    }
}
