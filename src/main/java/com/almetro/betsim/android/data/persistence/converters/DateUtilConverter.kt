package com.almetro.betsim.android.data.persistence.converters

import androidx.room.TypeConverter
import com.almetro.betsim.android.lib.utils.DateUtil

/**
 * Converter for DateUtil & Timestamp
 * @see DateUtil
 */
class DateUtilConverter {
    /**
     * Convert to Long
     * @param date
     */
    @TypeConverter
    fun convertToLong(date: DateUtil): Long {
        // Dates are stored as a Long column; convertLongTo must read the same unit back for a
        // round trip.
        return date.getTimeStamp()
    }

    /**
     * Convert from Long
     * @param timestamp
     */
    @TypeConverter
    fun convertLongTo(timestamp: Long): DateUtil {
        return DateUtil(timestamp)
    }
}
