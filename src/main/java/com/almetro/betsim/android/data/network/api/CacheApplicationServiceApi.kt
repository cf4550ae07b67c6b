/*
 * Declares a Retrofit GET endpoint on "manager" that reads data at a given ref, with optional
 * delay, ordering, equality, range and first/last limit filters passed as query parameters.
 */
package com.almetro.betsim.android.data.network.api

import com.almetro.betsim.android.data.network.models.cache.CacheResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Api for manage cache provider
 */
interface CacheApplicationServiceApi {
    /**
     * Retrofit leaves out null-valued parameters, but orderByValue and orderByKey default to false
     * and are always sent; equalTo, startAt and endAt accept any type and go out as their string
     * form, URL-encoded.
     */
    @GET("manager")
    fun getManager(
        @Query("token") token: String,
        @Query("ref", encoded = false) ref: String,
        @Query("delay") delay: Int? = null,
        @Query("orderByChild", encoded = false) orderByChild: String? = null,
        @Query("orderByValue", encoded = false) orderByValue: Boolean = false,
        @Query("orderByKey", encoded = false) orderByKey: Boolean = false,
        @Query("equalTo", encoded = false) equalTo: Any? = null,
        @Query("startAt", encoded = false) startAt: Any? = null,
        @Query("endAt", encoded = false) endAt: Any? = null,
        @Query("limitToFirst") limitToFirst: Int? = null,
        @Query("limitToLast") limitToLast: Int? = null
    ): Call<CacheResponse>
}
