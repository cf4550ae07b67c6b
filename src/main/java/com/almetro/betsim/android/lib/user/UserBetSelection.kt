/*
 * Pairs one market with one selection for a user's bet and carries a mutable value and keyId.
 */
package com.almetro.betsim.android.lib.user

import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection

class UserBetSelection(val market: Market, val selection: Selection) {

    var value : Long = 0
    var keyId : String? = null

    /**
     * Equality and hashing use only the two ids, so value and keyId are ignored and duplicates
     * collapse in sets and maps.
     */
    override fun equals(other: Any?): Boolean {
        if(other != null && other is UserBetSelection){
            if(other.market.id == market.id && other.selection.id == selection.id){
                return true
            }
        }
        return false
    }

    override fun hashCode(): Int {
        var result = market.id.hashCode()
        result = 31 * result + selection.id.hashCode()
        return result
    }
}
