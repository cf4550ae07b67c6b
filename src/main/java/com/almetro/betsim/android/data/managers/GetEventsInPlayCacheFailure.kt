/*
 * A no-argument callback that runs the stored Firebase query through executeQueryByFirebase,
 * together with the factory, callbacks and pre-processor. Unlike the plain events variant, it
 * passes GetEventsInPlayFailureMapper to turn each snapshot into an Event.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Event

internal class GetEventsInPlayCacheFailure(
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
            GetEventsInPlayFailureMapper,
            callbackSuccess,
            callbackFailure,
            preProcessor
        )
    }
}
