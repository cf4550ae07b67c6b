/*
 * Sends two promotional actions through PromoApi: a daily bonus claim and invite completion. Each
 * call is run by BaseService.callEnqueue with the caller's callbacks.
 */
package com.almetro.betsim.android.data.network.services

import com.almetro.betsim.android.data.network.api.PromoApi
import com.almetro.betsim.android.data.network.models.requests.BonusDailyRequest
import com.almetro.betsim.android.data.network.models.requests.CompleteInvitesRequest
import com.almetro.betsim.android.data.network.models.responses.BonusDailyResponse
import com.almetro.betsim.android.data.network.models.responses.CompleteInvitesResponse
import com.almetro.betsim.android.data.network.models.responses.ServiceErrorResponse

class PromoService(private val api: PromoApi) : BaseService() {
    /**
     * Only the userId is needed, and it is wrapped in a BonusDailyRequest body. The lang value is
     * passed on without the parseLang step that PlayWinService applies.
     */
    fun postBonusDaily(
        lang: String,
        userId: String,
        onSuccess: (BonusDailyResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) = callEnqueue(
        api.postBonusDaily(lang, BonusDailyRequest(userId)),
        onSuccess,
        onFailure
    )

    /**
     * The caller builds the whole request body, and this method forwards it unchanged.
     */
    fun postCompleteInvites(
        lang: String,
        request: CompleteInvitesRequest,
        onSuccess: (CompleteInvitesResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) = callEnqueue(
        api.postCompleteInvites(lang, request),
        onSuccess,
        onFailure
    )
}
