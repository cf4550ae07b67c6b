package com.almetro.betsim.android.data.network.factory

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject

/**
 * Factory class for Betfair objects that help generate a list of basic objects
 */
class BetfairFactory<BetfairClass: BetfairObject>(betfairClass: Class<BetfairClass>) {

    /**
     * Get the object for build
     */
    val betfairObject: BetfairClass = betfairClass.newInstance()

    /**
     * Method for build the object class
     */
    @Suppress("UNCHECKED_CAST")
    fun build(dataSnapshot: DataSnapshot): BetfairClass {
        // betfairObject is one shared instance made through the no-arg constructor. The cast is
        // unchecked, so a result of another subtype fails only where the caller uses it.
        return betfairObject.build(dataSnapshot) as BetfairClass
    }

    /**
     * Method for build the object class
     */
    @Suppress("UNCHECKED_CAST")
    fun build(jsonObject: JsonObject): BetfairClass {
        return betfairObject.build(jsonObject) as BetfairClass
    }

    /**
     * Method for build the objects class
     */
    fun buildList(jsonObject: JsonObject): ArrayList<BetfairClass> {
        val objects = arrayListOf<BetfairClass>()
        // Every member value must be a JSON object. A member that fails to convert or build is
        // recorded to Crashlytics and skipped, so the list may be shorter than the key count, or
        // empty.
        for (key in jsonObject.keySet()) {
            try {
                objects.add(build(jsonObject.getAsJsonObject(key)))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return objects
    }

    /**
     * Method for build the objects class
     */
    fun buildList(dataSnapshot: DataSnapshot): ArrayList<BetfairClass> {
        val objects = arrayListOf<BetfairClass>()
        // Children that throw while building are recorded and dropped. The rest keep snapshot
        // order.
        dataSnapshot.children.forEach {
            try {
                objects.add(build(it))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return objects
    }

    /**
     * Generic method for build the objects class
     */
    fun builder(
        dataSnapshot: DataSnapshot,
        constructor: (data: DataSnapshot) -> BetfairClass
    ): ArrayList<BetfairClass> {
        val objects = arrayListOf<BetfairClass>()
        // The same skip-and-record rule applies to the supplied constructor.
        dataSnapshot.children.forEach {
            try {
                objects.add(constructor(it))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return objects
    }

    /**
     * Generic method for build the objects class
     */
    fun builder(
        jsonObject: JsonObject,
        constructor: (data: JsonObject) -> BetfairClass
    ): ArrayList<BetfairClass> {
        val objects = arrayListOf<BetfairClass>()
        // Each value passed to the constructor must be a JSON object. Failures are recorded and
        // skipped as in buildList.
        for (key in jsonObject.keySet()) {
            try {
                objects.add(constructor(jsonObject.getAsJsonObject(key)))
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return objects
    }

}
