package com.almetro.betsim.android.data.managers

import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.cache.CacheResponse

/**
 * Hands the cache's result to callbackSuccess; an answer without a result is a failure.
 */
internal class CacheRequestObserver(
    private val callbackFailure: () -> Unit,
    private val callbackSuccess: (JsonObject) -> Unit
) : Observer<CacheResponse> {
    override fun onChanged(response: CacheResponse?) {
        response?.result?.let(callbackSuccess) ?: callbackFailure()
    }
}
