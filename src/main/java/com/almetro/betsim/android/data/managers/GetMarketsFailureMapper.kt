/*
 * Maps a Firebase DataSnapshot to a Market by passing it to the Market constructor.
 */
package com.almetro.betsim.android.data.managers

import com.google.firebase.database.DataSnapshot
import com.almetro.betsim.android.data.network.models.betfair.Market

internal object GetMarketsFailureMapper : (DataSnapshot) -> Market {
    override fun invoke(snapshot: DataSnapshot) = Market(snapshot)
}
