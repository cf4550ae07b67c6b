/*
 * Fetches event statistics from an HTTP analytics service and posts each response into a
 * ResponseLiveData.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.network.api.AnalyticsApi
import com.almetro.betsim.android.data.network.factory.NetworkFactory
import com.almetro.betsim.android.data.network.models.responses.EventStatsResponse
import com.almetro.betsim.android.data.network.services.AnalyticsService

object AnalyticsManager : BaseManager() {

    /**
     * A getter, so the cached token is read again on every request.
     */
    private val token get() = CacheManager.getConfig<String>("cache_token")

    /**
     * The system property overrides the endpoint; otherwise the cache_secure config flag picks the
     * host. This is resolved once, when the object first initialises.
     */
    private val endpoint =
        System.getProperty("betsim.server") ?: if (getConfig<Boolean>("cache_secure")) "https://secure.cache.app.example:8080/"
        else "https://cache.app.example:5000/"

    private val service =
        AnalyticsService(NetworkFactory.createApi(AnalyticsApi::class.java, endpoint))

    fun getEventStats(eventId: Int, liveData: ResponseLiveData<EventStatsResponse>) {
        val callbackResponse = getCallbackResponse(liveData)
        // One callback serves both success and failure, so the LiveData receives whichever result
        // arrives.
        service.getEventStats(eventId, token, callbackResponse, callbackResponse)
    }
}
