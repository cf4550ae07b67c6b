/*
 * One ranking entry. Gson fills the annotated fields, while create builds an entry from a
 * UserAccount and a score.
 */
package com.almetro.betsim.android.data.network.models.analytics

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.almetro.betsim.android.lib.user.UserAccount

class UserRank {

    @SerializedName("name")
    @Expose
    var name = ""

    @SerializedName("image")
    @Expose
    var image = ""

    @SerializedName("country")
    @Expose
    var country = ""

    @SerializedName("uid")
    @Expose
    var uid = ""

    @SerializedName("total")
    @Expose
    var total: Long = 0

    /**
     * These two fields carry no Gson annotations and start as false and 0.
     */
    var isCurrentUser = false
    var customPosition = 0

    /**
     * The empty constructor keeps the defaults; the full one sets every annotated field.
     */
    constructor()
    constructor(
        uid: String,
        name: String,
        image: String,
        country: String,
        total: Long
    ) : this() {
        this.uid = uid
        this.name = name
        this.image = image
        this.country = country
        this.total = total
    }

    companion object {
        /**
         * A missing imageUrl becomes an empty string and a missing country becomes XX.
         */
        fun create(userAccount: UserAccount, totalScore: Long): UserRank {
            return UserRank(
                userAccount.uid,
                userAccount.name,
                userAccount.imageUrl ?: "",
                userAccount.country ?: "XX",
                totalScore
            )
        }
    }

}
