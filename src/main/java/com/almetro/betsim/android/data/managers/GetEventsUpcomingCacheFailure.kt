/*
 * A no-argument callback that runs the stored Firebase query through executeQueryByFirebase,
 * together with the factory, callbacks and pre-processor. It passes GetEventsUpcomingFailureMapper
 * to turn each Firebase snapshot into an Event.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Event

internal class GetEventsUpcomingCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Event>,
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>
) : () -> Unit {
    override fun invoke() {
        BetfairManager.executeQueryByFirebase(
            firebaseQuery,
            factory,
            GetEventsUpcomingFailureMapper,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
    }
}
