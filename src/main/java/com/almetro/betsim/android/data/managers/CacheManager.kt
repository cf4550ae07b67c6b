/*
 * Sends a cache request through CacheService and delivers the result to callbacks through a
 * LiveData observed under the caller's lifecycle owner. When the build flag turns caching off, the
 * failure callback runs at once and no request is made. The token and the secure-host choice come
 * from config, and the betsim.server system property, when set, replaces either host.
 */
package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.almetro.betsim.android.BuildConfig
import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.network.models.cache.CacheResponse
import com.almetro.betsim.android.data.network.services.CacheService

object CacheManager : BaseManager()  {

    private val cacheService = CacheService

    fun request(
            owner: LifecycleOwner,
            ref: String,
            cacheQuery: CacheQuery,
            callbackSuccess: (JsonObject) -> Unit = {},
            callbackFailure: () -> Unit = CacheRequestFailure
    ) {
        if (!BuildConfig.APP_CACHE_ENABLE) {
            callbackFailure()
            return
        }

        // The cast throws if the config entry is missing or is not a String, so an unconfigured
        // token fails here rather than in the request.
        val token =  getConfig("cache_token") as String

        val liveData = MutableLiveData<CacheResponse>()

        // cache_secure picks the secure host and port; otherwise another host and port, also over
        // HTTPS, as the token travels in the query.
        val baseUrl = System.getProperty("betsim.server") ?: if (getConfig("cache_secure") as Boolean) {
            "https://secure.cache.wager-demo.example:8080/"
        } else {
            "https://cache.wager-demo.example:5000/"
        }

        cacheService.request(baseUrl, token, ref, cacheQuery, liveData)

        // The observer is attached after the request starts, which still works because LiveData
        // hands its latest value to a newly active observer, and it only delivers while the owner
        // is at least started.
        liveData.observe(
                owner,
                CacheRequestObserver(callbackFailure, callbackSuccess)
        )
    }

}
