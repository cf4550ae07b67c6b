package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Competition

private class GetCompetitionsCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Competition>,
    private val callbackSuccess: (Any) -> Unit,
    private val callbackFailure: () -> Unit,
    private val preProcessor: (Any) -> ArrayList<Competition>
) : () -> Unit {
    /**
     * Get list of competitions for an event type from firebase if network failure occurs
     * @return: execute query by firebase network
     */
    override fun invoke() {
        // Passes preProcessor along, so the Firebase result is shaped before callbackSuccess sees
        // it, the same as the network result.
        BetfairManager.executeQueryByFirebase(firebaseQuery, factory, callbackSuccess, callbackFailure, preProcessor)
    }
}
