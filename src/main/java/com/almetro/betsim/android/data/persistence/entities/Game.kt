/*
 * Room entity for one game row keyed by id and stored per language, with three ratios that turn a
 * score into a reward. Equality and hashing go by id, and a Game also equals a GameDTO with the
 * same id. earnRatioDisplay picks a score and its reward for display, scaling the score so the
 * reward is less likely to fall below 100.
 */
package com.almetro.betsim.android.data.persistence.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.almetro.betsim.android.data.enums.miscellaneous.GameOrientation
import com.almetro.betsim.android.data.network.models.playwin.GameDTO
import com.almetro.betsim.android.lib.utils.DateUtil
import java.io.Serializable

/**
 * Entity for a game
 */
@Entity(tableName = "game")
data class Game(
    @PrimaryKey val id: String,
    @ColumnInfo(name = "name") val name: String,
    @ColumnInfo(name = "description") val description: String,
    @ColumnInfo(name = "image") val image: String,
    @ColumnInfo(name = "lang") val lang: String,
    @ColumnInfo(name = "order") val order: Int,
    @ColumnInfo(name = "active") val active: Boolean,
    @ColumnInfo(name = "ratio_score") val ratioScore: Int,
    @ColumnInfo(name = "ratio_reward") val ratioReward: Int,
    @ColumnInfo(name = "ratio_growth") val ratioGrowth: Double,
    @ColumnInfo(name = "play_url") val playUrl: String,
    @ColumnInfo(name = "orientation") var orientation: GameOrientation = GameOrientation.BOTH,
    @ColumnInfo(name = "created_at") val createdAt: DateUtil = DateUtil(),
    @ColumnInfo(name = "position") var position: Int = 0
) : Serializable {

    /**
     * Against a GameDTO only the ids are compared; any other object falls back to reference
     * identity, so two separate Game copies with equal fields are not equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is GameDTO) other.id == this.id else super.equals(other)
    }

    /**
     * Compute the reward and score pair to display for the earn ratio
     */
    val earnRatioDisplay: Pair<Int, Int> get() {
        // Example: ratioScore 50, ratioReward 1 gives 5000; divisor 100 gives 50; reward 1 is
        // below 100, so score becomes 500 with reward 10, returning (10, 500).
        var score = Math.ceil(100 * (ratioScore.toDouble() / ratioReward.toDouble())).toInt()
        val divisor = if (score >= 100000) 1000 else if (score >= 1000) 100 else 1

        score = Math.ceil(score.toDouble() / divisor).toInt()
        // The score is multiplied by 10 at most once, so the reward can still stay below 100.
        if (computeReward(score) < 100) {
            score *= 10
        }
        val reward = computeReward(score)

        return Pair<Int, Int>(reward, score)
    }

    /**
     * Compute reward according to score
     * @param score
     */
    fun computeReward(score: Int) : Int {
        // Result is ceil(factor × ratioReward × (1 + ratioGrowth)); e.g. ratioScore 10,
        // ratioReward 4, ratioGrowth 0.5, score 25 gives factor 2.5 and reward 15.
        val factor = score.toDouble() / this.ratioScore.toDouble()
        return Math.ceil(factor * this.ratioReward.toDouble() + factor * this.ratioGrowth * this.ratioReward.toDouble()).toInt()
    }

    /**
     * Hashing only the id keeps equal objects, which share an id, in the same hash bucket.
     */
    override fun hashCode(): Int {
        return this.id.hashCode()
    }
}
