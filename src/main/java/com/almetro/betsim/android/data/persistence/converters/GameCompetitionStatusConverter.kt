package com.almetro.betsim.android.data.persistence.converters

import androidx.room.TypeConverter
import com.almetro.betsim.android.data.enums.miscellaneous.GameCompetitionStatus

/**
 * Converter for GameCompetition status
 *  @see GameCompetitionStatus
 */
class GameCompetitionStatusConverter {
    /**
     * Convert GameCompetition status enum to Int
     * @param status
     */
    @TypeConverter
    fun convertStatusToInt(status: GameCompetitionStatus): Int {
        // The enum's own id is stored, not its ordinal, so each constant's id must stay fixed for
        // existing rows to read back.
        return status.id
    }

    /**
     * Convert Int to GameCompetition status enum
     * @param status
     */
    @TypeConverter
    fun convertIntToStatus(status: Int): GameCompetitionStatus {
        return GameCompetitionStatus.fromId(status)
    }
}
