package com.almetro.betsim.android.data.persistence.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.almetro.betsim.android.data.persistence.entities.Game

/**
 * DAO for Game
 */
@Dao
interface GameDAO {
    /**
     * Save all game
     * @param games
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg games: Game)

    /**
     * Get game per page
     * @param lang
     * @param offset
     * @param limit
     */
    @Query("SELECT * FROM game WHERE lang = :lang ORDER BY position ASC LIMIT :limit OFFSET :offset")
    suspend fun getGames(lang: String, offset: Int, limit: Int): List<Game>

    /**
     * Count number of elements
     * @param lang
     */
    @Query("SELECT count(*) FROM game WHERE lang = :lang")
    suspend fun getCount(lang: String): Int

    /**
     * Get first game by lang
     * @param lang
     */
    @Query("SELECT * FROM game WHERE lang = :lang ORDER BY `order` ASC LIMIT 1")
    suspend fun getFirstGame(lang: String): Game

    /**
     * Get first game by id
     * @param id
     */
    @Query("SELECT * FROM game WHERE id = :id")
    suspend fun getGameById(id: String): Game

    /**
     * Remove all elements by language
     * @param lang
     */
    @Query("DELETE FROM game WHERE lang = :lang")
    suspend fun clear(lang: String)
}
