/*
 * Gson model of a result summary holding nested market stats, the last update, a closed flag and a
 * user ranking. Its totals are derived by walking every SelectionStats through the three map
 * levels.
 */
package com.almetro.betsim.android.data.network.models.analytics

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResultStats {

    @SerializedName("markets")
    @Expose
    var markets: Map<String, Map<String, Map<String, SelectionStats>>> = mutableMapOf()

    @SerializedName("last_update")
    @Expose
    var lastUpdate: Long = 0

    @SerializedName("closed")
    @Expose
    var isClosed: Boolean = false

    @SerializedName("ranking")
    @Expose
    var ranking: Map<String, UserRank> = mutableMapOf()

    /**
     * Sums countUsers over every leaf; empty maps give 0.
     */
    val totalUsers: Int get() {
        var counter = 0
        markets.values.forEach {
            it.values.forEach {
                it.values.forEach {
                    counter += it.countUsers
                }
            }
        }
        return counter
    }

    val totalAmount: Long get() {
        // Summed as Long, since each total is a Long.
        var counter: Long = 0
        markets.values.forEach {
            it.values.forEach {
                it.values.forEach {
                    counter += it.total
                }
            }
        }
        return counter
    }

}
