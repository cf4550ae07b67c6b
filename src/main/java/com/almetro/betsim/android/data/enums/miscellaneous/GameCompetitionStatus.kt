/*
 * Maps competition lifecycle states to integer ids and back, and is Serializable so a state can
 * travel through Java serialization.
 */
package com.almetro.betsim.android.data.enums.miscellaneous

import java.io.Serializable

enum class GameCompetitionStatus(val id: Int) : Serializable {
    SCHEDULED(1),
    ACTIVE(2),
    REWARD_PENDING(3),
    FINISHED(4),
    CANCELED(5);

    companion object {
        /**
         * Scans every entry with no early exit, so the last match wins; an unknown id such as 9
         * throws instead of returning null.
         */
        fun fromId(id: Int): GameCompetitionStatus {
            var foundModel: GameCompetitionStatus? = null
            values().forEach {
                if (it.id == id) {
                    foundModel = it
                }
            }

            if (foundModel == null) {
                throw Exception("Status id $id not found!")
            }

            return foundModel!!
        }
    }
}
