/*
 * Callbacks reporting success or failure for two separate fetches, one for games and one for game
 * competitions; each success delivers the fetched list, and each error carries no detail.
 */
package com.almetro.betsim.android.viewmodel.io.activities

import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.viewmodel.io.ViewIO

interface PlayWinViewIO : ViewIO {
    fun onSuccessGetGames(games: List<Game>)
    fun onErrorGetGames()
    fun onSuccessGetCompetitions(competitions: List<GameCompetition>)
    fun onErrorGetCompetitions()
}
