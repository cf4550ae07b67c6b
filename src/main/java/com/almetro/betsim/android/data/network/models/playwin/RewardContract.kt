/*
 * Holds a reward amount and a winners value of unspecified type, both read from JSON, and copies
 * itself through Storable's serialize and deserialize.
 */
package com.almetro.betsim.android.data.network.models.playwin

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.data.io.Storable
import java.io.Serializable

class RewardContract : Storable(), Serializable {

    @Expose
    @SerializedName("reward")
    var reward: Int = 0

    @Expose
    @SerializedName("winners")
    var winners: Any = Any()

    override fun clone():Storable{
        return deserialize(serialize(), RewardContract::class.java)
    }
}
