/*
 * Backs a competition ranking screen: setting a competition fetches the user's high score, and
 * getRanking pages the ranking, RESULT_PER_PAGE entries at a time, into one shared
 * ResponseLiveData. The init block observes that LiveData. On the first successful page it also
 * loads up to 500 entries as the complete ranking and raises userHighScore from it. Only then does
 * it pass the page to the activity through GameCompetitionViewIO, which the activity must
 * implement for the cast at construction to succeed.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.managers.PlayWinManager
import com.almetro.betsim.android.data.network.models.analytics.UserRank
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.data.persistence.entities.UserRankCompetition
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.viewmodel.base.BasePlayWinViewModel
import com.almetro.betsim.android.viewmodel.io.activities.GameCompetitionViewIO
import java.util.Locale
import kotlin.math.floor

class GameCompetitionViewModel(appCompatActivity: AppCompatActivity) : BasePlayWinViewModel(appCompatActivity) {

    private var competition: GameCompetition? = null
    private var userHighScore = 0
    private var countRanking: Int = 0
    private var userCurrentPositionAdded: Boolean = false
    private var userRankingComplete: List<UserRankCompetition> = emptyList()
    private val playWinManager = PlayWinManager
    private val viewIO = activity as GameCompetitionViewIO
    /**
     * Starts one page below zero so the first getRanking call requests offset 0.
     */
    private var offset: Int = -RESULT_PER_PAGE
    private val responseUserRankingLiveData = ResponseLiveData<Pair<Int, List<UserRankCompetition>>>()
    /**
     * Set by getRanking and cleared by the observer in init, so only one page request is pending
     * at a time.
     */
    private var isRequestInProgress: Boolean = false

    fun getCompetition(): GameCompetition? = competition
    fun setCompetition(value: GameCompetition?) {
        competition = value
        value?.let { competition ->
            playWinManager.getUserHighScoreCompetition(activity, competition.id) {
                setUserHighScore(it.toInt())
            }
        }
    }

    fun getUserHighScore(): Int {
        return userHighScore
    }

    fun setUserHighScore(userHighScore: Int) {
        this.userHighScore = userHighScore
    }

    fun getCountRanking(): Int = countRanking
    fun setCountRanking(value: Int) {
        countRanking = value
    }

    fun getUserCurrentPositionAdded(): Boolean = userCurrentPositionAdded
    fun setUserCurrentPositionAdded(value: Boolean) {
        userCurrentPositionAdded = value
    }

    fun getOffset(): Int = offset
    fun setOffset(value: Int) {
        offset = value
    }

    fun getUserRankingComplete(): List<UserRankCompetition> = userRankingComplete
    fun setUserRankingComplete(value: List<UserRankCompetition>) {
        userRankingComplete = value
    }

    fun getRanking() {
        // Skips the call while a request is pending or once offset equals countRanking; e.g. with
        // countRanking 40, offset goes -20→0→20→40, requesting pages at 0, 20 and 40, then stops.
        if (!isRequestInProgress && (offset != countRanking)) {
            isRequestInProgress = true
            offset += RESULT_PER_PAGE
            competition?.run {
                playWinManager.getCompetitionRanking(activity, id, offset, RESULT_PER_PAGE, responseUserRankingLiveData)
            }
        }
    }

    init {
        // Every value posted ends the pending request, so getRanking can fetch the next page.
        responseUserRankingLiveData.observe(activity, Observer {
            isRequestInProgress = false
        })
        responseUserRankingLiveData.observeSuccess(activity) { response ->
            // firstly, check is complete ranking was loaded  & make one if not
            if (userRankingComplete.isEmpty()) {
                competition?.run {
                    // A separate LiveData receives the full ranking so it does not re-enter this
                    // success observer.
                    ResponseLiveData<Pair<Int, List<UserRankCompetition>>>().observeSuccess(activity) {
                        for (rankCompetition in it.second) {
                            // Only ever raises the score, keeping the highest of the stored value
                            // and the current user's entries.
                            if (rankCompetition.score > userHighScore && rankCompetition.userId == getCurrentUserAccount().uid) {
                                userHighScore = rankCompetition.score
                            }
                        }
                        userRankingComplete = it.second
                        // The page that triggered the full fetch is delivered only after the
                        // complete ranking is stored.
                        viewIO.onSuccessGetUserRanking(response)
                    }.also {
                        playWinManager.getCompetitionRanking(activity, id, 0, 500, it) // MAX value - 500
                    }
                }
            } else {
                viewIO.onSuccessGetUserRanking(response)
            }
        }.observeError(activity) {
            viewIO.onErrorGetUserRanking()
        }
    }

    fun getUserLang(): String = userProfileManager.lang.toLowerCase(Locale.ROOT)
    fun isRequestInProgress() = isRequestInProgress
    fun getCurrentUserAccount(): UserAccount = userProfileManager.currentUserAccount

    /**
     * Assumes ranking is ordered by descending total, so last() is the lowest listed total;
     * returns a 1-based position.
     */
    fun calculatePositionInRanking(userCurrentAmount : Long, ranking: List<UserRank>, totalUsers: Int) : Int {
        return if(ranking.isEmpty())
            1
        else {
            // All users are already listed, or the user reaches the last listed total, so the user
            // goes right after the entries with a higher total (after the whole list when below it).
            if(totalUsers <= ranking.size || userCurrentAmount >= ranking.last().total){
                return ranking.count { it.total > userCurrentAmount } + 1
            } else {
                // Below the last listed total with unlisted users remaining, spreads those users
                // evenly between 0 and that total: e.g. totals [500, 300, 100], totalUsers 10,
                // amount 50 gives 100/7 ≈ 14.29, 50/14.29 = 3.5, 10 − 3.5 + 1 = 7.5, floored to 7.
                return floor(((totalUsers - (userCurrentAmount / ((ranking.last().total.toDouble() / (totalUsers - ranking.size)))))+1)).toInt()
            }
        }
    }

    companion object {
        const val RESULT_PER_PAGE: Int = 20
    }
}
