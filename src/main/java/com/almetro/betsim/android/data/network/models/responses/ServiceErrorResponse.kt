package com.almetro.betsim.android.data.network.models.responses

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.network.models.base.BaseResponse

/**
 * The error a service call ends with: the parsed error body, or an empty one.
 */
class ServiceErrorResponse : BaseResponse() {
    @Expose
    @SerializedName("status")
    var status = 400

    @Expose
    @SerializedName("message")
    var message: String = ""
}
