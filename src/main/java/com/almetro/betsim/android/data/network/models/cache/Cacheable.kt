/*
 * Contract for building a model from a raw JSON object, possibly null.
 */
package com.almetro.betsim.android.data.network.models.cache

import com.google.gson.JsonObject

interface Cacheable {

    /**
     * May return null.
     */
    fun build(jsonObject: JsonObject): Cacheable?

}
