/*
 * Holds one user's competition entry read from JSON, with score, timing and profile fields, and
 * converts it into a UserRankCompetition entity.
 */
package com.almetro.betsim.android.data.network.models.playwin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.persistence.entities.UserRankCompetition

class UserPosition {

    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("score")
    var score: Int = 0

    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("status")
    var status: String = ""

    /**
     * Times and duration stay raw strings here, whereas PlayGameScoreData reads its times as Long.
     */
    @Expose
    @SerializedName("time_init")
    var timeInit: String = ""

    @Expose
    @SerializedName("time_finish")
    var timeFinish: String = ""

    @Expose
    @SerializedName("game_id")
    var gameId: String = ""

    @Expose
    @SerializedName("tread")
    var tread: String = ""

    @Expose
    @SerializedName("duration")
    var duration: String = ""

    @Expose
    @SerializedName("username")
    var username: String = ""

    @Expose
    @SerializedName("image")
    var image: String = ""

    @Expose
    @SerializedName("country")
    var country: String = ""

    /**
     * Only userId, username, image, country and score go into the entity. competitionId comes from
     * the caller, not from this object's id field.
     */
    fun buildToUserRankCompetition(competitionId: Int): UserRankCompetition{
        return UserRankCompetition(
            userId,
            username,
            image,
            country,
            score,
            competitionId
        )
    }
}
