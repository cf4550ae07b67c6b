/*
 * Declares a Retrofit endpoint that fetches statistics for one event, authenticated by a token
 * query parameter.
 */
package com.almetro.betsim.android.data.network.api

import com.almetro.betsim.android.data.network.models.responses.EventStatsResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Analytics api interface
 */
interface AnalyticsApi {

    /**
     * The event id fills the {eventId} path segment.
     */
    @GET("event/stats/{eventId}")
    fun getEventStats(@Path("eventId") eventId: Int, @Query("token") token: String): Call<EventStatsResponse>

}
