/*
 * Describes which screen orientations a game supports. Gson reads and writes each entry as a
 * numeric string, and fromId turns a plain int back into an entry.
 */
package com.almetro.betsim.android.data.enums.miscellaneous

import com.google.gson.annotations.SerializedName

enum class GameOrientation(val id: Int) {
    /**
     * Gson maps the JSON string "1" to this entry instead of using the entry name.
     */
    @SerializedName("1")
    VERTICAL(1),

    @SerializedName("2")
    HORIZONTAL(2),

    @SerializedName("3")
    BOTH(3);

    val isVertical get() = this == VERTICAL
    val isHorizontal get() = this == HORIZONTAL
    val isBoth get() = this == BOTH

    companion object {

        /**
         * Plain int copies of the entry ids, usable where a compile-time constant is needed.
         */
        const val ORIENTATION_VERTICAL = 1
        const val ORIENTATION_HORIZONTAL = 2
        const val ORIENTATION_BOTH = 3

        /**
         * An unknown id, for example 0, throws rather than returning null.
         */
        fun fromId(id: Int): GameOrientation {
            var foundModel: GameOrientation? = null
            values().forEach {
                if (it.id == id) {
                    foundModel = it
                }
            }

            if (foundModel == null) {
                throw Exception("Orientation id $id not found!")
            }

            return foundModel!!
        }
    }
}
