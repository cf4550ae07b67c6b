/*
 * Callbacks reporting failure or success of a user-ranking fetch; unlike its siblings, it does not
 * extend ViewIO.
 */
package com.almetro.betsim.android.viewmodel.io.activities

import com.almetro.betsim.android.data.persistence.entities.UserRankCompetition

interface GameCompetitionViewIO {
    fun onErrorGetUserRanking()
    fun onSuccessGetUserRanking(result: Pair<Int,List<UserRankCompetition>>)
}
