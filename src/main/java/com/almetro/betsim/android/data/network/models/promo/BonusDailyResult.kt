/*
 * Holds the result block of the daily bonus reply; Gson fills each field from its SerializedName
 * key, and absent keys keep zero or empty defaults.
 */
package com.almetro.betsim.android.data.network.models.promo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BonusDailyResult {
    @Expose
    @SerializedName("bonus_deliver")
    var bonusDeliver = 0

    @Expose
    @SerializedName("history_days")
    var historyDays = 0

    @Expose
    @SerializedName("max_days")
    var maxDays = 0

    @Expose
    @SerializedName("bonus_per_days")
    var bonusPerDays: List<Int> = listOf()
}
