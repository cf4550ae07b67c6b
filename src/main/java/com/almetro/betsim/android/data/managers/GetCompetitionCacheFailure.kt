package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.Competition

private class GetCompetitionCacheFailure(
    private val firebaseQuery: Query,
    private val factory: BetfairFactory<Competition>,
    private val callbackSuccess: (Competition) -> Unit,
    private val callbackFailure: () -> Unit
) : () -> Unit {
    /**
     * Get competition of one event from firebase if network failure occurs
     * @return: execute query by firebase network
     */
    override fun invoke() {
        // Reuses the caller's callbacks, so success or failure from the Firebase fallback reaches
        // the same handlers as the network path.
        BetfairManager.executeQueryByFirebase(firebaseQuery, factory, callbackSuccess, callbackFailure)
    }
}
