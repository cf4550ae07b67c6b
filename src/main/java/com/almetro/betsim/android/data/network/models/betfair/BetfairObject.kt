package com.almetro.betsim.android.data.network.models.betfair

import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject

/**
 * A model can be built from a Gson JsonObject or from a Firebase DataSnapshot, and each overload
 * returns the built object.
 */
interface BetfairObject {
    fun build(jsonObject: JsonObject): BetfairObject

    fun build(data: DataSnapshot): BetfairObject

    /**
     * The snapshot the object was built from, when it came from Firebase.
     */
    var dataSnapshot: DataSnapshot?
}
