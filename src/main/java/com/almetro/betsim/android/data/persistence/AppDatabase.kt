/*
 * Declares the Room database with four entity tables at schema version 2, plus converters that
 * store dates, localized content, reward lists and two enums as plain columns. Callers reach each
 * table through the abstract DAO getters, which Room implements. A single instance is kept in the
 * companion object and built lazily on the first getInstance call, with the version 1 to 2
 * migration registered.
 */
package com.almetro.betsim.android.data.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.almetro.betsim.android.data.persistence.converters.DateUtilConverter
import com.almetro.betsim.android.data.persistence.converters.GameCompetitionStatusConverter
import com.almetro.betsim.android.data.persistence.converters.GameOrientationConverter
import com.almetro.betsim.android.data.persistence.converters.LangContentConverter
import com.almetro.betsim.android.data.persistence.converters.RewardContractConverter
import com.almetro.betsim.android.data.persistence.dao.GameCompetitionDAO
import com.almetro.betsim.android.data.persistence.dao.GameDAO
import com.almetro.betsim.android.data.persistence.dao.UserPlayGameScoreDAO
import com.almetro.betsim.android.data.persistence.dao.UserRankCompetitionDAO
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.data.persistence.entities.UserPlayGameScore
import com.almetro.betsim.android.data.persistence.entities.UserRankCompetition
import com.almetro.betsim.android.data.persistence.migrations.MigrationV1ToV2

/**
 * Schema version of the database
 */
const val DATABASE_VERSION = 2

/**
 * Database for application
 * @see GameDAO
 * @see UserPlayGameScoreDAO
 * @see UserRankCompetitionDAO
 * @see GameCompetitionDAO
 */
@Database(
    entities = [
        Game::class,
        UserPlayGameScore::class,
        UserRankCompetition::class,
        GameCompetition::class
    ],
    version = DATABASE_VERSION
)
/**
 * Room runs every column of these non-SQLite types through the matching converter on each read and
 * write, so an entity field of such a type needs its converter listed here.
 */
@TypeConverters(value = [
    DateUtilConverter::class,
    LangContentConverter::class,
    RewardContractConverter::class,
    GameOrientationConverter::class,
    GameCompetitionStatusConverter::class
])
abstract class AppDatabase : RoomDatabase() {
    /**
     * @see GameDAO
     */
    abstract fun getGameDAO(): GameDAO

    /**
     * @see UserPlayGameScoreDAO
     */
    abstract fun getUserPlayGameScoreDAO(): UserPlayGameScoreDAO

    /**
     * @see UserRankCompetitionDAO
     */
    abstract fun getUserRankCompetitionDAO(): UserRankCompetitionDAO

    /**
     * @see GameCompetitionDAO
     */
    abstract fun getGameCompetitionDAO(): GameCompetitionDAO

    companion object {
        /**
         * File name of the database on the device; a different name would open a separate, empty
         * database instead of migrating this one.
         */
        private const val DATABASE_NAME = "betsim-database"
        /**
         * Null until the first getInstance call; after that every call returns this same object.
         */
        private var instance : AppDatabase? = null

        /**
         * Get the shared database instance, building it on first use
         * @param context
         */
        fun getInstance(context: Context): AppDatabase {
            // Only the context from the first call is used to build the database; contexts passed
            // later are ignored.
            if (null == instance) {
                // When an existing file is at version 1, MigrationV1ToV2 runs before first access;
                // without it Room would refuse to open the older file.
                instance = Room.databaseBuilder(
                    context,
                    AppDatabase::class.java, DATABASE_NAME
                )
                    .addMigrations(MigrationV1ToV2)
                    .build()
            }

            // The non-null assertion holds because the branch above assigns instance whenever it
            // was null.
            return instance!!
        }
    }
}
