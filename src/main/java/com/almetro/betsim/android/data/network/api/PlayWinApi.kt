/*
 * Declares Retrofit endpoints for play-win games and competitions, each prefixed by a language
 * code in the path. Lists are paged with size and page, and single items are fetched by id. A
 * competition id returned by the list call can then be used to fetch that competition and its user
 * score ranking.
 */
package com.almetro.betsim.android.data.network.api

import com.almetro.betsim.android.data.network.models.responses.CompetitionsResponse
import com.almetro.betsim.android.data.network.models.responses.GameCompetitionRankingResponse
import com.almetro.betsim.android.data.network.models.responses.GameCompetitionResponse
import com.almetro.betsim.android.data.network.models.responses.GameResponse
import com.almetro.betsim.android.data.network.models.responses.GamesResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface PlayWinApi {

    /**
     * The active filter defaults to true, so callers get only active games unless they pass false.
     */
    @GET("{langCode}/play-win/games")
    fun getGames(
        @Path("langCode") lang: String,
        @Query(value = "size") size: Int,
        @Query(value = "page") page: Int,
        @Query(value = "active") active: Boolean = true
    ): Call<GamesResponse>

    /**
     * The game id is a String path value, and the language defaults to "en" when omitted.
     */
    @GET("{langCode}/play-win/games/{id}")
    fun getGame(@Path("id") id: String, @Path("langCode") langCode: String = "en"): Call<GameResponse>

    /**
     * Status is sent as a raw integer, unlike games, which filter by a boolean.
     */
    @GET("{langCode}/play-win/competitions")
    fun getCompetitions(
        @Path("langCode") langCode: String,
        @Query(value = "status") status: Int,
        @Query(value = "size") size: Int,
        @Query(value = "page") page: Int
    ): Call<CompetitionsResponse>

    /**
     * Competition ids are Int here, so they match the competitionId used by the ranking call.
     */
    @GET("{langCode}/play-win/competitions/{id}")
    fun getCompetition(
        @Path("id") id: Int,
        @Path("langCode") langCode: String = "en"
    ): Call<GameCompetitionResponse>

    /**
     * The competition is chosen by the competition_id query parameter, not by a path segment.
     */
    @GET("{langCode}/play-win/user/score/ranking")
    fun getCompetitionRanking(
        @Path("langCode") langCode: String,
        @Query("competition_id") competitionId: Int
    ): Call<GameCompetitionRankingResponse>
}
