/*
 * Gives ranking screens the current user account and estimates a user's position from a partial
 * leaderboard.
 */
package com.almetro.betsim.android.viewmodel

import androidx.appcompat.app.AppCompatActivity

import com.almetro.betsim.android.data.network.models.analytics.UserRank
import com.almetro.betsim.android.lib.user.UserAccount

import kotlin.math.floor

open class UserRankingViewModel(activity: AppCompatActivity): BaseViewModel(activity)
{
    fun getCurrentUserAccount(): UserAccount = userProfileManager.currentUserAccount

    // Users outside the loaded ranking are placed by interpolating between the last ranked total and zero.
fun calculatePositionInRanking(
            userCurrentAmount: Long,
            ranking: List<UserRank>,
            totalUsers: Int
        ): Int {
            // With no ranked users there is nothing to compare against, so the user is placed
            // first.
            if (ranking.isEmpty()) return 1
            // If every user is loaded and the amount is below the last total, the user comes right
            // after the list. Otherwise each unranked place spans lastTotal/(totalUsers-size). For
            // example, with 10 ranked, a last total of 1000 and 110 users, each place spans 10, so
            // 500 gives 110-50+1=61.
            return if (totalUsers <= ranking.size && userCurrentAmount < ranking.last().total) ranking.size + 1
                   else floor(totalUsers - userCurrentAmount / (ranking.last().total.toDouble() / (totalUsers - ranking.size)) + 1).toInt()
        }
}
