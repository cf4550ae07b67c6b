/*
 * Carries a game score result read from JSON and turns it into a UserPlayGameScore entity,
 * wrapping the two Long times in DateUtil.
 */
package com.almetro.betsim.android.data.network.models.playwin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.persistence.entities.UserPlayGameScore
import com.almetro.betsim.android.lib.utils.DateUtil

class PlayGameScoreData {

    @Expose
    @SerializedName("reward")
    var reward: Int = 0

    @Expose
    @SerializedName("score")
    var score: Int = 0

    @Expose
    @SerializedName("time_finish")
    var timeFinish: Long = 0L

    @Expose
    @SerializedName("time_init")
    var timeInit: Long = 0L

    @Expose
    @SerializedName("type")
    var type: Int = 0

    /**
     * These three fields have no Gson annotations, so the caller must set them.
     * buildToUserPlayGameScore passes them on as they are, so unset ones arrive as null or empty
     * text.
     */
    var competitionId: Int? = null
    var gameId: String = ""
    var userId: String = ""

    fun buildToUserPlayGameScore():UserPlayGameScore{
        return UserPlayGameScore(
            userId,
            gameId,
            score,
            type,
            DateUtil(timeInit),
            DateUtil(timeFinish),
            competitionId
        )
    }
}
