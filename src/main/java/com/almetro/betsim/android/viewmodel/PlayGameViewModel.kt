/*
 * Holds the state of the game being played and links its screen to game lookup and local score
 * storage. getGameById hands gameLiveData to PlayWinManager, which delivers the game through it
 * rather than as a return value. competitionId and gameId should be set before saveScore runs,
 * because each saved score copies them. Zero scores are dropped; others are stamped with both ids
 * and the user key, then written to the score DAO inside launch.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.enums.miscellaneous.GameOrientation
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.managers.PlayWinManager
import com.almetro.betsim.android.data.network.models.playwin.PlayGameScoreData
import com.almetro.betsim.android.data.persistence.AppDatabase
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.extensions.launch

class PlayGameViewModel(activity: AppCompatActivity) : BaseViewModel(activity) {
    var competitionId: Int? = null
    var gameId: String? = null
    var playUrl: String = ""
    var gameOrientation: GameOrientation = GameOrientation.BOTH
    val gameLiveData = ResponseLiveData<Game>()
    private val playWinManager = PlayWinManager
    private val userPlayGameScoreDatabase = AppDatabase.getInstance(activity).getUserPlayGameScoreDAO()

    fun getGameById(id: String) {
        playWinManager.getGame(activity, id, gameLiveData)
    }

    fun saveScore(gameScore: PlayGameScoreData) {
        // Only a score of exactly zero is skipped; any other value, negative ones included, goes
        // on to be saved.
        if (gameScore.score == 0) {
            return
        }
        launch {
            // The passed score data is filled in place before being stored
            val score = gameScore.apply {
                // A missing gameId is stored as an empty string, while a null competitionId stays
                // null.
                gameId = this@PlayGameViewModel.gameId ?: ""
                competitionId = this@PlayGameViewModel.competitionId
                userId = getUserKeyId()
            }.buildToUserPlayGameScore()
            userPlayGameScoreDatabase.save(score)
        }
    }

    fun isShowNativeAds(): Boolean {
        // The cast throws if the config value is null or not a Boolean.
        return getConfig("show_native_ads_in_play_game") as Boolean
    }

    private fun getUserKeyId(): String {
        // An empty string stands for a user with no key, so such scores are still saved.
        return userProfileManager.getUserKey() ?: ""
    }
}
