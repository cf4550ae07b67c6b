/*
 * Loads one Game from GameDAO on an IO coroutine and exposes it as LiveData. Callers start
 * loadGameById, then observe liveDataGame or read getGame.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.persistence.AppDatabase
import com.almetro.betsim.android.data.persistence.dao.GameDAO
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.viewmodel.base.BasePlayWinViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class GameViewModel(activity: AppCompatActivity) : BasePlayWinViewModel(activity) {

    private val gameDAO: GameDAO = AppDatabase.getInstance(activity).getGameDAO()

    private val game = MutableLiveData<Game>()
    private val scope = CoroutineScope(Dispatchers.IO + Job())

    fun getScope(): CoroutineScope {
        return scope
    }

    fun loadGameById(id: String) {
        scope.launch {
            // Uses postValue because the coroutine runs off the main thread, where setValue is not
            // allowed.
            game.postValue(gameDAO.getGameById(id))
        }
    }

    val liveDataGame: LiveData<Game> get() {
        return game
    }

    /**
     * Null until the first posted value has been applied on the main thread.
     */
    fun getGame() : Game?{
        return game.value
    }
}
