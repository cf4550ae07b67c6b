/*
 * Room entity for one game competition, holding localized texts, open and finish dates, status,
 * reward contracts and play details. totalReward and daysLeft are getters with no backing field,
 * so they are computed on each access.
 */
package com.almetro.betsim.android.data.persistence.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.almetro.betsim.android.data.enums.miscellaneous.GameCompetitionStatus
import com.almetro.betsim.android.data.network.models.playwin.LangContent
import com.almetro.betsim.android.data.network.models.playwin.RewardContract
import com.almetro.betsim.android.lib.utils.DateUtil
import java.io.Serializable
import java.util.concurrent.TimeUnit

@Entity(tableName = "game_competition")
data class GameCompetition(
    @PrimaryKey val id: Int,
    val name: LangContent,
    val description: LangContent,
    val image: LangContent,
    val dateOpen: DateUtil,
    val dateFinish: DateUtil,
    val status: GameCompetitionStatus,
    val rewardContract: List<RewardContract>,
    val playUrl: String,
    val totalUsers: Int,
    val gameId: String,
    val createdAt: DateUtil = DateUtil(),
): Serializable {

    /**
     * Adds up the prize of every reward contract; an empty rewardContract list gives 0.
     */
    val totalReward: Long get() {
        var result = 0L
        rewardContract.forEach {
            // A list of winners pays the reward once per position from the first bound to the
            // second inclusive, so winners [1.0, 5.0] with reward 100 adds (5 - 1 + 1) * 100 =
            // 500. Elements are cast to Double before being truncated to Int, so a non-Double
            // element throws.
            if (it.winners is ArrayList<*>) {
                // winners holds a [from, to] position range; missing bounds count as 0
                result += ((it.winners as ArrayList<*>).map { point -> point as Double }.map { point -> point.toInt() }.let { range ->
                    ((range.getOrNull(1) ?: 0) - (range.getOrNull(0) ?: 0)) + 1
                }) * it.reward

            } else {
                // Any non-list winners value pays the reward once.
                result += it.reward
            }
        }

        return result
    }

    /**
     * Whole days between dateFinish and now, as DateUtil.getDiff reports them, truncated to Int.
     */
    val daysLeft: Int get() = DateUtil.getDiff(dateFinish, DateUtil(), TimeUnit.DAYS).toInt()
}
