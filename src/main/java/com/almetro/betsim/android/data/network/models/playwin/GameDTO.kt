/*
 * Holds one game entry that Gson reads from JSON and converts it into the persistence entity Game
 * through buildToGameEntity. Missing keys keep their defaults: false, 0, empty text or
 * GameOrientation.BOTH.
 */
package com.almetro.betsim.android.data.network.models.playwin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.enums.miscellaneous.GameOrientation
import com.almetro.betsim.android.data.persistence.entities.Game
import java.io.Serializable

class GameDTO:Serializable {

    @Expose
    @SerializedName("active")
    var active:Boolean = false

    @Expose
    @SerializedName("order")
    var order:Int = 0

    @Expose
    @SerializedName("ratio_growth")
    var ratioGrowth = 0.0

    @Expose
    @SerializedName("ratio_reward")
    var ratioReward = 0

    @Expose
    @SerializedName("ratio_score")
    var ratioScore = 0

    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("name")
    var name: String = ""

    @Expose
    @SerializedName("description")
    var description: String = ""

    @Expose
    @SerializedName("image")
    var image: String = ""

    @Expose
    @SerializedName("url")
    var url: String = ""

    @Expose
    @SerializedName("lang")
    var lang: String = ""

    @Expose
    @SerializedName("play_url")
    var playUrl: String = ""

    /**
     * Read directly as a GameOrientation value, unlike GameCompetitionDTO's status, which stays an
     * Int until conversion.
     */
    @Expose
    @SerializedName("orientation")
    var orientation:GameOrientation = GameOrientation.BOTH



    fun buildToGameEntity():Game {
        // The call is positional and passes the ratios in score, reward, growth order. ratioGrowth
        // is the only Double, so swapping ratioScore and ratioReward would still compile because
        // both are Int.
        return Game(
            id,
            name,
            description,
            image,
            lang,
            order,
            active,
            ratioScore,
            ratioReward,
            ratioGrowth,
            playUrl,
            orientation
        )
    }
}
