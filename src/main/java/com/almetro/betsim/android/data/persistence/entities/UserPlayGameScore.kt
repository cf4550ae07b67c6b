package com.almetro.betsim.android.data.persistence.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import com.almetro.betsim.android.lib.utils.DateUtil

@Entity(
    indices = [Index("id")],
    tableName = "userPlayGameScores",
)
/**
 * Leave id at 0 so Room assigns the key on insert.
 */
class UserPlayGameScore(
    val userId: String,
    val gameId: String,
    val score: Int,
    val type: Int,
    val timeInit: DateUtil,
    val timeFinish: DateUtil,
    val competition: Int? = null,
    val createdAt: DateUtil = DateUtil(),
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0
) {
    companion object {
        const val TABLE_NAME = "userPlayGameScores"
    }
}
