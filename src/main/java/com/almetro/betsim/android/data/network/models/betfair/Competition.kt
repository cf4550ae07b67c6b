/*
 * Models a competition and builds fresh instances from either a Firebase snapshot or a Gson
 * object, both routed through one private factory that sets the extra fields. Display helpers look
 * up Android resources by names made from the id or region, and fall back to the raw field when no
 * resource exists. Instances sort by numeric id.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.config.Config
import java.io.Serializable

class Competition(val keyId: String = "",
                  var id: Int = 0,
                  val name: String = "",
                  val marketCount: Int = 0,
                  val region: String = "") : BetfairObject, Comparable<Competition>, Serializable{
    var viewId = 0
    var eventCount = 0
    @Transient override var dataSnapshot: DataSnapshot? = null
    @Transient private var context: Context? = null

    /**
     * The key is derived from the id, so id 5 gives keyId "competition_5", the same form the
     * factory uses.
     */
    constructor(id: Int, name: String): this("competition_$id", id, name)

    fun setContext(context: Context) {
        this.context = context
    }

    fun getDisplayName(context: Context): String{
        return try {
            // getIdentifier returns 0 when no matching string exists, and getString(0) throws, so
            // the catch returns the raw name.
            context.resources.getString(context.resources.getIdentifier("competition_$id", "string", context.packageName))
        } catch (e: Exception){
            name
        }
    }

    fun getRegionName(context: Context): String{
        return try {
            // Region is lowercased before lookup, so "ABC" and "abc" resolve to the same resource.
            context.resources.getString(context.resources.getIdentifier("attr_country_${region.toLowerCase()}", "string", context.packageName))
        } catch (e: Exception){
            region
        }
    }

    fun getResourceDrawableRegion(context: Context): Int {
        return if (id == Config.COMPETITION_ID_FIFA_WORLD_CUP)
            R.drawable.ic_world_cup
        else {
            try {
                val iconId = context.resources.getIdentifier("flag_${region.toLowerCase()}", "drawable", context.packageName)
                // A zero identifier means no matching flag drawable, so the generic international
                // flag is used.
                if (iconId > 0) iconId else R.drawable.flag_international
            } catch (e: Exception) {
                R.drawable.flag_international
            }
        }
    }

    override fun compareTo(other: Competition): Int {
        // Ordering uses only the id, so two competitions with equal ids compare as 0 whatever
        // their names.
        return id.compareTo(other.id)
    }

    override fun build(data: DataSnapshot): Competition {
        // Values are stringified before parsing, so numeric and string snapshot values both work,
        // but non-numeric text throws NumberFormatException.
        val mId = data.child("id").value?.toString()?.toInt() ?: 0
        val mName = data.child("name").value?.toString() ?: "???"
        val mRegion = data.child("region").value?.toString() ?: ""
        val mMarketCount = data.child("marketCount").value?.toString()?.toInt() ?: 0
        val mEventCount = data.child("eventCount").value?.toString()?.toInt() ?: 0
        return createInstance(mId, mName, mMarketCount, mRegion, mEventCount)
    }

    override fun build(jsonObject: JsonObject): Competition {
        // id, name and region are required here, and a missing key fails, while the two counts
        // default to 0.
        val mId = jsonObject["id"].asInt
        val mName = jsonObject["name"].asString
        val mRegion = jsonObject["region"].asString
        val mMarketCount = jsonObject["marketCount"]?.asInt ?: 0
        val mEventCount = jsonObject["eventCount"]?.asInt ?: 0
        return  createInstance(mId, mName, mMarketCount, mRegion, mEventCount)
    }

    private fun createInstance(id: Int, name: String, marketCount: Int, region: String, eventCount: Int): Competition {
        val comp = Competition("competition_$id", id, name, marketCount, region)
        // Every built instance gets a newly generated view id, so rebuilding the same competition
        // gives a different one.
        comp.viewId = View.generateViewId()
        comp.eventCount = eventCount
        return comp
    }
}
