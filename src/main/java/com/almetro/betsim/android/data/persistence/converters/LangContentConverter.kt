package com.almetro.betsim.android.data.persistence.converters

import androidx.room.TypeConverter
import com.almetro.betsim.android.data.io.Storable
import com.almetro.betsim.android.data.network.models.playwin.LangContent

/**
 * Converter for LangContent
 * @see LangContent
 */
class LangContentConverter {
    /**
     * Convert to String
     * @param langContent
     */
    @TypeConverter
    fun convertToString(langContent: LangContent): String {
        // The column holds the serialized text, which convertStringTo reads back with the same
        // Storable format.
        return langContent.serialize()
    }

    /**
     * Convert from String
     * @param data
     */
    @TypeConverter
    fun convertStringTo(data: String): LangContent {
        return Storable.deserialize(data, LangContent::class.java)
    }
}
