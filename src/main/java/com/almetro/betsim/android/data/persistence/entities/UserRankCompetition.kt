package com.almetro.betsim.android.data.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.almetro.betsim.android.data.network.models.analytics.UserRank
import com.almetro.betsim.android.lib.utils.DateUtil

@Entity(
    indices = [Index("id"), Index("score")],
    tableName = "user_rank_competition",
)
data class UserRankCompetition(
    var userId: String,
    val name: String,
    val image: String,
    val country: String,
    val score: Int,
    @ColumnInfo(name = "competition_id") val competitionId: Int,
    val createdAt: DateUtil = DateUtil(),
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0
) {

    /**
     * Copies fields one-to-one and widens score to Long as total; competitionId, createdAt and id
     * are not carried over.
     */
    fun buildToUserRank(): UserRank {
        return UserRank(
            uid = this.userId,
            name = this.name,
            image = this.image,
            country = this.country,
            total = this.score.toLong(),
        )
    }
}
