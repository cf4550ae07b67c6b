/*
 * Per-selection counters that Gson reads from total, count_bets and count_users.
 */
package com.almetro.betsim.android.data.network.models.analytics

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.network.models.betfair.Selection

class SelectionStats {

    /**
     * id and status carry no Gson annotations, unlike the fields below; id is what ItemMarketStats
     * matches against Selection.id.
     */
    var id = 0

    var status = Selection.Status.ACTIVE

    @SerializedName("total")
    @Expose
    var total: Long = 0

    @SerializedName("count_bets")
    @Expose
    var countBets = 0

    @SerializedName("count_users")
    @Expose
    var countUsers = 0

}
