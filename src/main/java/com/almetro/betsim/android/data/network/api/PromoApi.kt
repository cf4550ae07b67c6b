/*
 * Declares two Retrofit POST endpoints under a language-coded user promo path, each sending a JSON
 * request body and returning its own response type.
 */
package com.almetro.betsim.android.data.network.api

import com.almetro.betsim.android.data.network.models.requests.BonusDailyRequest
import com.almetro.betsim.android.data.network.models.requests.CompleteInvitesRequest
import com.almetro.betsim.android.data.network.models.responses.BonusDailyResponse
import com.almetro.betsim.android.data.network.models.responses.CompleteInvitesResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface PromoApi {
    /**
     * Posts the daily bonus request for the given language.
     */
    @POST("{langCode}/user/promo/daily")
    fun postBonusDaily(@Path("langCode") langCode: String, @Body request: BonusDailyRequest): Call<BonusDailyResponse>

    /**
     * Posts a request that marks invites complete, using the same langCode path pattern as the
     * daily bonus.
     */
    @POST("{langCode}/user/promo/complete/invite")
    fun postCompleteInvites(
        @Path("langCode") langCode: String,
        @Body request: CompleteInvitesRequest
    ): Call<CompleteInvitesResponse>
}
