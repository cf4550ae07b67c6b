package com.almetro.betsim.android.data.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.almetro.betsim.android.data.persistence.entities.GameCompetition

/**
 * DAO for Game Competition
 */
@Dao
interface GameCompetitionDAO {
    /**
     * Save all competitions
     * @param competitions
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(vararg competitions: GameCompetition)

    /**
     * Get competitions according to status
     * @param status
     */
    @Query("SELECT * FROM game_competition WHERE status = :status ORDER BY dateOpen ASC")
    suspend fun getCompetitions(status: Int): List<GameCompetition>

    /**
     * Remove all competitions
     */
    @Query("DELETE FROM game_competition")
    suspend fun clear()
}
