package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.factory.BetfairFactory

private class ExecuteQueryByFirebaseBuild(
    private val callbackSuccess: (Any) -> Unit,
    private val factory: BetfairFactory,
    private val callbackFailure: () -> Unit
) : (DataSnapshot) -> Unit {
    /**
     * Execute query from firebase to build object from betfair factory
     * @param data: firebase response
     * @return: success callback with build object
     */
    override fun invoke(data: DataSnapshot) {
        // Unlike the list variants, a missing snapshot calls callbackFailure because there is no
        // single object to build.
        if (data.exists()) {
            callbackSuccess(factory.build(data))
        } else {
            callbackFailure()
        }
    }
}
