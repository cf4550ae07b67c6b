/*
 * Serves games, competitions and competition rankings from a local database cache, falling back to
 * the remote service when the cache is empty or too old. Most public methods first put the current
 * user key into the shared request headers. They then open a launched block that reads the
 * relevant DAO and measures the cache age against the server timestamp in App. Fresh rows are
 * posted to the caller's ResponseLiveData directly; otherwise the service is called with a success
 * callback that saves the fetched entities and posts them. getCompetition skips the cache
 * entirely, and getUserHighScoreCompetition only reads local scores.
 */
package com.almetro.betsim.android.data.managers

import android.content.Context
import com.almetro.betsim.android.data.enums.miscellaneous.GameCompetitionStatus
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.network.api.PlayWinApi
import com.almetro.betsim.android.data.network.factory.NetworkFactory
import com.almetro.betsim.android.data.network.models.responses.CompetitionsResponse
import com.almetro.betsim.android.data.network.models.responses.GameCompetitionRankingResponse
import com.almetro.betsim.android.data.network.models.responses.GameCompetitionResponse
import com.almetro.betsim.android.data.network.models.responses.GameResponse
import com.almetro.betsim.android.data.network.models.responses.GamesResponse
import com.almetro.betsim.android.data.network.services.PlayWinService
import com.almetro.betsim.android.data.persistence.AppDatabase
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.data.persistence.entities.UserRankCompetition
import com.almetro.betsim.android.extensions.launch
import com.almetro.betsim.android.lib.config.App
import com.almetro.betsim.android.lib.utils.DateUtil
import java.util.concurrent.TimeUnit

object PlayWinManager : BaseManager() {

    /**
     * Measured in hours by getGames, getCompetitionsInProgress and getGame; the ranking cache uses
     * its own 60 minute limit instead.
     */
    private const val CACHE_EXPIRATION = 24 // 1 day

    /**
     * The user key is read again before each request, as the user may sign in or change.
     */
    private val headers = mutableMapOf(
        "request-client" to "android",
        "user-client" to getUserKey()
    )
    /**
     * The base URL comes from the betsim.server system property when it is set, otherwise the
     * built-in default is used.
     */
    private val api: PlayWinApi = NetworkFactory.createApi(PlayWinApi::class.java, System.getProperty("betsim.server") ?: "https://api.service-host.example/api/", "YOUR_API_KEY", headers)
    private val service = PlayWinService(api)

    fun getGames(context: Context, lang: String, offset: Int, limit: Int, liveData: ResponseLiveData<List<Game>>) {

        headers["user-client"] = getUserKey()

        val callbackResponse = getCallbackResponse(liveData)

        val gameDAO = AppDatabase.getInstance(context).getGameDAO()

        val callbackOnSuccess: (GamesResponse) -> Unit = onSuccess@{

            launch {

                val games = it.result.map { it.buildToGameEntity() }
                // Positions continue from the requested offset, so with offset 20 the fetched
                // games get positions 20, 21 and onwards.
                games.forEachIndexed { index, game -> game.position = offset + index }
                gameDAO.save(*games.toTypedArray())

                liveData.postValue(games)

            }
        }

        launch {

            val localGames = gameDAO.getGames(lang, offset, limit)
            // Cache age is taken from the first stored game of this language, so every cached page
            // for the language expires together.
            val game = gameDAO.getFirstGame(lang)
            val createAt = game?.createdAt ?: DateUtil()
            val diff = DateUtil.getDiff(DateUtil(App.timestampServer), createAt, TimeUnit.HOURS)

            if (localGames.isNotEmpty() && diff < CACHE_EXPIRATION) {

                liveData.postValue(localGames)

            } else {

                // The cache is only cleared when it has expired; an empty but fresh cache just
                // triggers a fetch without clearing.
                if (diff >= CACHE_EXPIRATION)
                    gameDAO.clear(lang)

                // The page number is 1-based and derived from the offset, so limit must be
                // non-zero. For example, offset 20 with limit 10 gives page 3, and offset 25 also
                // gives page 3 because of integer division.
                service.getGames(lang, limit, offset / limit + 1, callbackOnSuccess, callbackResponse)
            }
        }
    }

    fun getCompetitionsInProgress(context: Context, liveData: ResponseLiveData<List<GameCompetition>>) {

        headers["user-client"] = getUserKey()

        val callbackResponse = getCallbackResponse(liveData)
        val status = GameCompetitionStatus.ACTIVE
        val gameCompetitionDAO = AppDatabase.getInstance(context).getGameCompetitionDAO()

        val callbackOnSuccess: (CompetitionsResponse) -> Unit = onSuccess@{

            launch {

                val competitions = it.result.map { it.buildToGameCompetitionEntity() }

                // Every fetched competition is saved, but only the filtered, sorted subset from
                // prepareGameCompetitions is posted.
                gameCompetitionDAO.save(*competitions.toTypedArray())

                liveData.postValue(prepareGameCompetitions(competitions))
            }
        }

        launch {

            val cacheCompetitions = gameCompetitionDAO.getCompetitions(status.id)
            val competitions = prepareGameCompetitions(cacheCompetitions)
            // After sorting, the first element is the competition that finishes soonest, and its
            // creation time decides the cache age.
            val createAt = competitions.firstOrNull()?.createdAt ?: DateUtil()
            val diff = DateUtil.getDiff(DateUtil(App.timestampServer), createAt, TimeUnit.HOURS)

            if (competitions.isNotEmpty() && diff < CACHE_EXPIRATION) {

                liveData.postValue(competitions)

            } else {

                // Only the first page of 10 active competitions is requested. Unlike getGames,
                // older cached competitions are not cleared first.
                service.getCompetitions(status, 10, 1, callbackOnSuccess, callbackResponse)
            }
        }
    }

    fun getGame(context: Context, id: String, liveData: ResponseLiveData<Game>) {

        headers["user-client"] = getUserKey()

        val callbackResponse = getCallbackResponse(liveData)

        val gameDAO = AppDatabase.getInstance(context).getGameDAO()

        val callbackSuccess: (GameResponse) -> Unit = onSuccess@{

            launch {

                val game = it.result.buildToGameEntity()
                gameDAO.save(game)
                liveData.postValue(game)
            }
        }

        launch {

            val cacheGame = gameDAO.getGameById(id)
            val createAt = cacheGame?.createdAt ?: DateUtil()
            val diff = DateUtil.getDiff(DateUtil(App.timestampServer), createAt, TimeUnit.HOURS)

            // A cached game is used only if it exists and is younger than CACHE_EXPIRATION hours.
            if (cacheGame != null && diff < CACHE_EXPIRATION) {

                liveData.postValue(cacheGame)

            } else {

                service.getGame(id, callbackSuccess, callbackResponse)
            }
        }
    }

    fun getCompetition(id: Int, liveData: ResponseLiveData<GameCompetitionResponse>) {

        headers["user-client"] = getUserKey()

        val callbackResponse = getCallbackResponse(liveData)

        // The same callback handles both outcomes, so the raw response reaches liveData without
        // being cached.
        service.getCompetition(id, callbackResponse, callbackResponse)
    }

    fun getCompetitionRanking(context: Context, competitionId: Int, offset: Int, limit: Int, liveData: ResponseLiveData<Pair<Int, List<UserRankCompetition>>>) {

        headers["user-client"] = getUserKey()

        val callbackResponse = getCallbackResponse(liveData)

        val userRankCompetitionDAO = AppDatabase.getInstance(context).getUserRankCompetitionDAO()

        val callbackOnSuccess: (GameCompetitionRankingResponse) -> Unit = onSuccess@ {

            launch {

                // The service returns the whole ranking. All entries are stored, and the requested
                // window is then cut out locally.
                val usersRank = it.result.map { it.buildToUserRankCompetition(competitionId) }
                userRankCompetitionDAO.save(*usersRank.toTypedArray())

                // Keeps indices from offset up to offset + limit - 1; for example, offset 10 and
                // limit 10 keep entries 10 to 19.
                val ranking = usersRank.mapIndexed onMap@{ index, userRankCompetition ->

                    if (index < offset || index >= offset + limit)
                        return@onMap null

                    return@onMap userRankCompetition

                }.filterNotNull()

                // The first value of the pair is the total ranking size, not the size of the
                // returned slice.
                liveData.postValue(Pair(usersRank.size, ranking))
            }
        }

        launch {

            val usersRank = userRankCompetitionDAO.getUserRanking(competitionId, offset, limit)
            // The total comes from a database count, so the cached path reports the same kind of
            // size as the network path.
            val size = userRankCompetitionDAO.getCount(competitionId)

            val createAt = usersRank.firstOrNull()?.createdAt ?: DateUtil()
            val diff = DateUtil.getDiff(DateUtil(App.timestampServer), createAt, TimeUnit.MINUTES)

            if (usersRank.isNotEmpty() && diff < 60) { // 1 hour cache

                liveData.postValue(Pair(size, usersRank))

            } else {

                // Old rows for this competition are removed before fetching, so the following save
                // does not mix stale and new entries.
                userRankCompetitionDAO.clearUserRanking(competitionId)

                service.getCompetitionRanking(competitionId, callbackOnSuccess, callbackResponse)
            }
        }
    }

    fun getUserHighScoreCompetition(context: Context, competitionId: Int, callback: (Int) -> Unit) {

        val userPlayGameScoreDAO = AppDatabase.getInstance(context).getUserPlayGameScoreDAO()

        launch {

            // Without a user key the launched block ends and the callback is never invoked.
            val userKey = getUserKey() ?: return@launch

            val bestScore = userPlayGameScoreDAO.getTopByCompetitionId(userKey, competitionId)

            // A user with no stored score for the competition gets 0.
            callback(bestScore?.score ?: 0)
        }
    }

    private fun prepareGameCompetitions(competitions: List<GameCompetition>): List<GameCompetition> {

        // Drops competitions whose finish date is not in the future and orders the rest by finish
        // time, earliest first.
        return competitions.asSequence().filter { it.dateFinish.isFuture() }.sortedBy { it.dateFinish.timeStamp }.toList()
    }
}
