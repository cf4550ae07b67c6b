/*
 * Wraps the daily bonus reply: Gson reads the status code and a BonusDailyResult from the status
 * and result keys.
 */
package com.almetro.betsim.android.data.network.models.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.network.models.base.BaseResponse
import com.almetro.betsim.android.data.network.models.promo.BonusDailyResult

class BonusDailyResponse : BaseResponse() {
    /**
     * Defaults to 400, so a reply without a status key reads as 400.
     */
    @Expose
    @SerializedName("status")
    var status = 400

    @Expose
    @SerializedName("result")
    var result = BonusDailyResult()
}
