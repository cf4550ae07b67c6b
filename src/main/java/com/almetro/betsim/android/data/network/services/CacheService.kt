/*
 * Queries a cache endpoint with the filters held in a CacheQuery and publishes the result to a
 * MutableLiveData supplied by the caller. Each request builds a new API instance for the given
 * endpoint, so calls to different endpoints share no client state. Both callbacks set a value on
 * the LiveData: either the response body or an empty CacheResponse.
 */
package com.almetro.betsim.android.data.network.services

import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.network.api.CacheApplicationServiceApi
import com.almetro.betsim.android.data.network.factory.NetworkFactory
import com.almetro.betsim.android.data.network.models.cache.CacheResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object CacheService {
    fun request(
        endpoint: String,
        token: String,
        ref: String,
        cacheQuery: CacheQuery,
        liveData: MutableLiveData<CacheResponse>
    ) {
        val service = NetworkFactory.createApi(CacheApplicationServiceApi::class.java, endpoint)

        // This is the empty fallback, used when the call fails or returns no body, so observers
        // still receive a value when no data came back.
        val cacheResponse = CacheResponse()

        service.getManager(
            token,
            ref,
            cacheQuery.delay,
            cacheQuery.orderByChild,
            cacheQuery.orderByValue,
            cacheQuery.orderByKey,
            cacheQuery.equalTo,
            cacheQuery.startAt,
            cacheQuery.endAt,
            cacheQuery.limitToFirst,
            cacheQuery.limitToLast
        ).enqueue(
            object : Callback<CacheResponse> {
                override fun onFailure(call: Call<CacheResponse>, t: Throwable) {
                    liveData.value = cacheResponse
                }

                override fun onResponse(
                    call: Call<CacheResponse>,
                    response: Response<CacheResponse>
                ) {
                    // Retrofit gives a null body for non-2xx responses, so those also yield the
                    // empty fallback instead of an error.
                    liveData.value = response.body() ?: cacheResponse
                }

            }
        )
    }
}
