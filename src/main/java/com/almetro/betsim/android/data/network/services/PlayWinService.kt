/*
 * Wraps PlayWinApi for game and competition lookups. Each method builds a Retrofit call and passes
 * it, with the caller's callbacks, to BaseService.callEnqueue. Paged list methods pass size and
 * page straight through, while single lookups take only an id.
 */
package com.almetro.betsim.android.data.network.services

import com.almetro.betsim.android.data.enums.miscellaneous.GameCompetitionStatus
import com.almetro.betsim.android.data.network.api.PlayWinApi
import com.almetro.betsim.android.data.network.models.responses.CompetitionsResponse
import com.almetro.betsim.android.data.network.models.responses.GameCompetitionRankingResponse
import com.almetro.betsim.android.data.network.models.responses.GameCompetitionResponse
import com.almetro.betsim.android.data.network.models.responses.GameResponse
import com.almetro.betsim.android.data.network.models.responses.GamesResponse
import com.almetro.betsim.android.data.network.models.responses.ServiceErrorResponse
import com.almetro.betsim.android.lib.config.data.Language

class PlayWinService(private val api: PlayWinApi) : BaseService() {

    /**
     * The caller's language string goes through Language.parseLang before the request. The
     * competition calls do not do this; they send a fixed language instead.
     */
    fun getGames(
        lang: String,
        size: Int,
        page: Int,
        onSuccess: (GamesResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) =
        callEnqueue(
            api.getGames(Language.parseLang(lang), size, page),
            onSuccess,
            onFailure
        )

    /**
     * The language is always sent as "en", and the status enum is reduced to its id for the
     * request.
     */
    fun getCompetitions(
        status: GameCompetitionStatus,
        size: Int,
        page: Int,
        onSuccess: (CompetitionsResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) =
        callEnqueue(
            api.getCompetitions("en", status.id, size, page),
            onSuccess,
            onFailure
        )

    /**
     * Games are looked up by a String id, while competitions use an Int id.
     */
    fun getGame(
        id: String,
        onSuccess: (GameResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) =
        callEnqueue(
            api.getGame(id),
            onSuccess,
            onFailure
        )

    fun getCompetition(
        id: Int,
        onSuccess: (GameCompetitionResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) =
        callEnqueue(
            api.getCompetition(id),
            onSuccess,
            onFailure
        )

    /**
     * Like getCompetitions, this call sends the fixed language "en" whatever language the caller
     * uses elsewhere.
     */
    fun getCompetitionRanking(
        id: Int,
        onSuccess: (GameCompetitionRankingResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) =
        callEnqueue(
            api.getCompetitionRanking("en", id),
            onSuccess,
            onFailure
        )

}
