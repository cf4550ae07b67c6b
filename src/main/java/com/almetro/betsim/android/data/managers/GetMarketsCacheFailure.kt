/*
 * A no-argument callback that runs the stored Firebase query through executeQueryByFirebase,
 * turning each snapshot into a Market with GetMarketsFailureMapper. Results reach onSuccess only
 * after the preprocessor, through the inner MarketsSuccess.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.Query
import com.almetro.betsim.android.data.network.models.betfair.Market

internal class GetMarketsCacheFailure(
    private val firebaseQuery: Query,
    private val onSuccess: (result: List<Market>) -> Unit,
    private val preprocessor: (markets: List<Market>) -> List<Market>,
    private val onFailure: () -> Unit
) : () -> Unit {

    override fun invoke() {
        BetfairManager.executeQueryByFirebase(
            firebaseQuery,
            GetMarketsFailureMapper,
            MarketsSuccess(),
            onFailure
        )
    }

    /**
     * This is an inner class because it reads the outer instance's onSuccess and preprocessor.
     */
    inner class MarketsSuccess : (List<Market>) -> Unit {
        override fun invoke(markets: List<Market>) {
            onSuccess(preprocessor(markets))
        }
    }
}
