package com.almetro.betsim.android.data.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.almetro.betsim.android.data.persistence.entities.UserPlayGameScore

/**
 * DAO for player's scores for a game
 */
@Dao
interface UserPlayGameScoreDAO {
    /**
     * Get top score
     * @param userId
     * @param competitionId
     */
    @Query("SELECT * FROM ${UserPlayGameScore.TABLE_NAME} WHERE userId = :userId AND competition = :competitionId ORDER BY score DESC LIMIT 1")
    suspend fun getTopByCompetitionId(userId: String, competitionId: Int): UserPlayGameScore?

    /**
     * Save user's score
     * @param userPlayGameScore
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun save(userPlayGameScore: UserPlayGameScore)

    /**
     * Remove all elements for timestamp
     * @param timestamp
     */
    @Query("DELETE FROM ${UserPlayGameScore.TABLE_NAME} WHERE createdAt < :timestamp")
    suspend fun clearFromTimestamp(timestamp: Long)
}
