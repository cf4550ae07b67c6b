package com.almetro.betsim.android.data.persistence.converters

import androidx.room.TypeConverter
import com.almetro.betsim.android.data.enums.miscellaneous.GameOrientation

/**
 * Converter for Game orientation
 *  @see GameOrientation
 */
class GameOrientationConverter {
    /**
     * Convert Game  orientation enum to Int
     * @param orientation
     */
    @TypeConverter
    fun convertOrientationToInt(orientation: GameOrientation): Int {
        // The stored value is the orientation's id, so ids must stay stable across releases to
        // keep existing rows readable.
        return orientation.id
    }

    /**
     * Convert Int to Game orientation enum
     * @param id
     */
    @TypeConverter
    fun convertIntToOrientation(id: Int): GameOrientation {
        return GameOrientation.fromId(id)
    }
}
