/*
 * Requests the daily bonus status and the completed-invites result from the promo web service for
 * the current user, and posts each result into the caller's ResponseLiveData. Each call is sent at
 * most once per user key. A per-request field remembers the key, and a failure clears it so that a
 * later call retries. Before each request, the shared headers map is updated with the key.
 */
package com.almetro.betsim.android.data.managers

import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.network.api.PromoApi
import com.almetro.betsim.android.data.network.factory.NetworkFactory
import com.almetro.betsim.android.data.network.models.promo.BonusDailyResult
import com.almetro.betsim.android.data.network.models.promo.CompleteInvitesResult
import com.almetro.betsim.android.data.network.models.requests.CompleteInvitesRequest
import com.almetro.betsim.android.data.network.services.PromoService

object PromoManager : BaseManager() {

    // The user each request was made for: a failure clears it, another user asks again.
    private var bonusDailyAlreadyRequested: String? = null
    fun getBonusDailyStatus(liveData: ResponseLiveData<BonusDailyResult>) {
        // Also returns when no user is signed in, since the field starts as null and null equals
        // null.
        if (bonusDailyAlreadyRequested == getUserKey()) return
        val callbackResponse = getCallbackResponse(liveData)
        getUserKey()?.let { userKey ->
            headers["user-client"] = userKey
            service.postBonusDaily(lang, userKey, { response ->
                liveData.postValue(response.result)
            }, { bonusDailyAlreadyRequested = null; callbackResponse(it) })
            bonusDailyAlreadyRequested = userKey
        }
    }

    private var completeInvitesAlreadyRequested: String? = null
    fun getCompleteInvites(liveData: ResponseLiveData<CompleteInvitesResult>) {
        if (completeInvitesAlreadyRequested == getUserKey()) return
        val callbackResponse = getCallbackResponse(liveData)
        getUserKey()?.let { userKey ->
            headers["user-client"] = userKey
            val request = CompleteInvitesRequest(userKey, userLoggedIn.invite_code, userLoggedIn.bonus_rate.max)
            service.postCompleteInvites(lang, request, { response ->
                liveData.postValue(response.result)
            }, { completeInvitesAlreadyRequested = null; callbackResponse(it) })
            completeInvitesAlreadyRequested = userKey
        }
    }

    /**
     * Starts with the key that is current when the object is initialized. Both methods overwrite
     * user-client before sending.
     */
    private val headers = mutableMapOf(
        "request-client" to "android",
        "user-client" to getUserKey()
    )

    /**
     * The base URL comes from the betsim.server system property when it is set.
     */
    private val api = NetworkFactory.createApi(PromoApi::class.java, System.getProperty("betsim.server") ?: "https://promo-service.example/api/", "YOUR_API_KEY", headers)

    private val service = PromoService(api)
}
