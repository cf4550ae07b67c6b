/*
 * Pages through the game list ten at a time and fetches running competitions, passing each result
 * to the activity through PlayWinViewIO. Observers registered in init turn the manager's live data
 * into viewIO callbacks and keep the paging state in step: a games result clears
 * isRequestInProgress, an empty page marks the list as fully loaded, and an error rolls offset
 * back. Creating the view model also hands a timestamp seven days back to clearFromTimestamp on
 * the score DAO.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.managers.PlayWinManager
import com.almetro.betsim.android.data.persistence.AppDatabase
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.extensions.launch
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.viewmodel.base.BasePlayWinViewModel
import com.almetro.betsim.android.viewmodel.io.activities.PlayWinViewIO

class PlayWinViewModel(activity: AppCompatActivity) : BasePlayWinViewModel(activity) {
    companion object {
        const val RESULT_PER_PAGE = 10
    }

    var isAlreadyLoadedAll = false
        private set

    var isRequestInProgress = false
        private set

    /**
     * The cast throws during construction if the activity does not implement PlayWinViewIO.
     */
    private val viewIO = activity as PlayWinViewIO
    private val database = AppDatabase.getInstance(activity)
    private val userPlayGameScoreDatabase = database.getUserPlayGameScoreDAO()

    private val playWinManager = PlayWinManager
    private val responseGamesLiveData = ResponseLiveData<List<Game>>()
    private val responseGameCompetitionLiveData = ResponseLiveData<List<GameCompetition>>()
    /**
     * Starts one page below zero so the first getGames call requests offset 0, then 10, 20 and so
     * on.
     */
    private var offset = -RESULT_PER_PAGE

    init {
        responseGameCompetitionLiveData.observeSuccess(activity) {
            viewIO.onSuccessGetCompetitions(it)
        }
        responseGameCompetitionLiveData.observeError(activity) {
            viewIO.onErrorGetCompetitions()
        }
        responseGamesLiveData.observeSuccess(activity) {
            isRequestInProgress = false
            // Only an empty page ends paging; a short page such as 4 games leaves the flag false,
            // so one more request follows.
            if (it.isEmpty()) {
                isAlreadyLoadedAll = true
            }
            viewIO.onSuccessGetGames(it)
        }
        responseGamesLiveData.observeError(activity) {
            isRequestInProgress = false
            // The failed page is asked for again on the next getGames call.
            offset -= RESULT_PER_PAGE
            viewIO.onErrorGetGames()
        }
        launch {
            val timestamp = DateUtil().subtractDays(7).timeStamp
            userPlayGameScoreDatabase.clearFromTimestamp(timestamp)
        }
    }

    fun getGameCompetitions() {
        playWinManager.getCompetitionsInProgress(activity, responseGameCompetitionLiveData)
    }

    fun getGames() {
        // Blocks overlapping requests and any request once the end is reached; isAlreadyLoadedAll
        // is never cleared, so paging stays stopped for the life of this view model.
        if (isRequestInProgress || isAlreadyLoadedAll) {
            return
        }

        isRequestInProgress = true
        // Advanced before the request so that the error observer can subtract the same step and
        // retry that page.
        offset += RESULT_PER_PAGE
        playWinManager.getGames(
            context = activity,
            lang = userProfileManager.getLang(),
            offset = offset,
            limit = RESULT_PER_PAGE,
            liveData = responseGamesLiveData
        )
    }
}
