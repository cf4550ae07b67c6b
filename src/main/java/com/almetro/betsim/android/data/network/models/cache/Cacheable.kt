package com.almetro.betsim.android.data.network.models.cache

import com.google.gson.JsonObject

interface Cacheable {

    /**
     * May return null, and jsonObject itself may be null.
     */
    fun build(jsonObject: JsonObject?): Cacheable?

}
