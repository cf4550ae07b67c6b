/*
 * Holds the result block of the complete-invites reply, filled by Gson from the SerializedName
 * keys; missing keys leave 0, false or a null message.
 */
package com.almetro.betsim.android.data.network.models.promo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CompleteInvitesResult {
    @Expose
    @SerializedName("bonus_rate_current")
    var bonusRateCurrent = 0

    @Expose
    @SerializedName("bonus_rate_max")
    var bonusRateMax = 0

    @Expose
    @SerializedName("has_complete")
    var hasComplete = false

    @Expose
    @SerializedName("message")
    var message: String? = null
}
