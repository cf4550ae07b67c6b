/*
 * Holds one game competition as Gson reads it from JSON and turns it into the persistence entity
 * GameCompetition. Every field starts with a default, so a payload that omits a key keeps that
 * default. For example, a missing total_users leaves 50000. buildToGameCompetitionEntity wraps the
 * two date strings in DateUtil and resolves the numeric status through
 * GameCompetitionStatus.fromId.
 */
package com.almetro.betsim.android.data.network.models.playwin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.enums.miscellaneous.GameCompetitionStatus
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.lib.utils.DateUtil
import java.io.Serializable

class GameCompetitionDTO:Serializable {

    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("name")
    var name: LangContent = LangContent()

    @Expose
    @SerializedName("description")
    var description: LangContent = LangContent()

    @Expose
    @SerializedName("image")
    var image: LangContent = LangContent()

    @Expose
    @SerializedName("date_open")
    var dateOpen: String = ""

    @Expose
    @SerializedName("date_finish")
    var dateFinish: String = ""

    /**
     * Kept as the raw numeric id, defaulting to ACTIVE's id; the enum is only looked up at
     * conversion.
     */
    @Expose
    @SerializedName("status")
    var status: Int = GameCompetitionStatus.ACTIVE.id

    @Expose
    @SerializedName("reward_contract")
    var rewardContract:List<RewardContract> = listOf()

    @Expose
    @SerializedName("game_id")
    var gameId: String = ""

    @Expose
    @SerializedName("play_url")
    var playUrl: String = ""

    @Expose
    @SerializedName("total_users")
    var totalUsers: Int = 50000


    fun buildToGameCompetitionEntity():GameCompetition {
        // The arguments are positional, and playUrl and totalUsers come before gameId here, unlike
        // the field order, so a change to GameCompetition's constructor must be mirrored in this
        // call.
        return GameCompetition(
            id,
            name,
            description,
            image,
            DateUtil(dateOpen),
            DateUtil(dateFinish),
            GameCompetitionStatus.fromId(status),
            rewardContract,
            playUrl,
            totalUsers,
            gameId
        )
    }
}
