package com.almetro.betsim.android.data.persistence.converters

import androidx.room.TypeConverter
import com.almetro.betsim.android.data.io.Storable
import com.almetro.betsim.android.data.network.models.playwin.RewardContract

/**
 * Converter for RewardContract Array
 * @see RewardContract
 */
class RewardContractConverter {
    /**
     * Convert to String
     * @param rewardContract
     */
    @TypeConverter
    fun convertToString(rewardContract: List<RewardContract>): String {
        // The whole list goes into one column, joined by "|". A serialized item must not contain
        // "|", or convertStringTo splits it apart.
        return rewardContract.joinToString(separator = "|", transform = { v -> v.serialize() })
    }

    /**
     * Convert from String
     * @param data
     */
    @TypeConverter
    fun convertStringTo(data: String): List<RewardContract> {
        // An empty list is saved as "", which splits into one empty element that is skipped.
        return data.split("|").filter { it.isNotEmpty() }.map { v -> Storable.deserialize(v, RewardContract::class.java) }
    }
}
