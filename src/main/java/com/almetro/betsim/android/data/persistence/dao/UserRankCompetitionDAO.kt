package com.almetro.betsim.android.data.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.almetro.betsim.android.data.persistence.entities.UserRankCompetition

/**
 * DAO for user classement
 */
@Dao
interface UserRankCompetitionDAO {
    /**
     * Save all user
     * @param usersRanking
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(vararg usersRanking: UserRankCompetition)

    /**
     * Get user ranking for one competition
     * @param competitionId
     * @param offset
     * @param limit
     */
    @Query("SELECT * FROM user_rank_competition WHERE competition_id = :competitionId ORDER BY score DESC LIMIT :limit OFFSET :offset")
    suspend fun getUserRanking(competitionId: Int, offset: Int, limit: Int): List<UserRankCompetition>

    /**
     * Count number of element
     * @param competitionId
     */
    @Query("SELECT count(*) FROM user_rank_competition WHERE competition_id = :competitionId")
    suspend fun getCount(competitionId: Int): Int

    /**
     * Remove all elements according to competition id
     * @param competitionId
     */
    @Query("DELETE FROM user_rank_competition WHERE competition_id = :competitionId")
    suspend fun clearUserRanking(competitionId: Int)
}
