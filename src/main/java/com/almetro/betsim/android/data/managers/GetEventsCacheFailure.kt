/*
 * A no-argument callback that runs the stored Firebase query through
 * BetfairManager.executeQueryByFirebase, together with the factory, the success and failure
 * callbacks and the pre-processor it was built with.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Event

internal class GetEventsCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Event>,
    private val callbackSuccess: (ArrayList<Event>) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor: (ArrayList<Event>) -> ArrayList<Event>
) : () -> Unit {
    override fun invoke() = BetfairManager.executeQueryByFirebase(
        firebaseQuery,
        factory,
        callbackSuccess,
        callbackFailure,
        preProcessor
    )
}
