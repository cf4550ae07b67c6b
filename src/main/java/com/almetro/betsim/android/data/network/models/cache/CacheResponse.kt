/*
 * Gson model of a cached server reply; defaults remain when a key is absent, and "result" stays
 * raw JSON for later parsing.
 */
package com.almetro.betsim.android.data.network.models.cache

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CacheResponse {

    @Expose
    @SerializedName("status")
    var status: Int = 200

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("result")
    var result: JsonObject? = null

    @Expose
    @SerializedName("is_cache")
    var isCache: Boolean = false

}
