/*
 * Models a placed bet read from one Firestore document. The constructor pulls each field through
 * safe getters into nested competition, event, market and selection objects, then marks the event
 * in play once its date has passed. Multiple holds a combined bet with per-outcome counters; it is
 * built either from a snapshot or from a Parcel. Its parcel write and read must follow the same
 * fixed order. Bet and Multiple sort active or in-play items by status position and the others
 * newest first.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.DocumentSnapshot
import com.almetro.betsim.android.extensions.getBooleanSafe
import com.almetro.betsim.android.extensions.getDoubleSafe
import com.almetro.betsim.android.extensions.getIntSafe
import com.almetro.betsim.android.extensions.getLongSafe
import com.almetro.betsim.android.extensions.getLongTimestamp
import com.almetro.betsim.android.extensions.getStringSafe
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import java.util.Locale

/**
 * Built from one Firestore bet document.
 */
class Bet(data:DocumentSnapshot):Comparable<Bet>{

    var id: String
    var eventType:EventType
    var competition: Competition
    var event: Event
    var market: Market
    var selection:Selection
    var timestamp:Long
    var resolved:Boolean
    var bonus_rate:Int
    /**
     * Null when the document has no ref_multiple field; isMultiple reads this.
     */
    var refKeyMultiple:String?
    var date:DateUtil
    init {
        // Read once because it feeds both the event's open date and its raw timestamp.
        val event_timestamp = data.getLongTimestamp("event_date")
        id = data.getStringSafe("id")
        // The document carries only the type id, so the name is fixed.
        eventType = EventType(data.getIntSafe("event_type_id"),"Undefined")
        competition = Competition(data.getIntSafe("competition_id"),data.getStringSafe("competition_name"))
        event = Event(data.getIntSafe("event_id"),data.getStringSafe("event_name"),Event.openDateOf(event_timestamp),event_timestamp)
        market = Market(data.getStringSafe("market_id"),data.getStringSafe("market_name"))
        // A missing status falls back to the ACTIVE name.
        selection = Selection(data.getIntSafe("selection_id"),data.getStringSafe("selection_name"),data.getDoubleSafe("fee"),data.getStringSafe("status", Selection.Status.ACTIVE.name), data.getLongSafe("value"))
        timestamp = data.getLongTimestamp("timestamp")
        resolved = data.getBooleanSafe("resolved",false)
        bonus_rate = data.getIntSafe("bonus_rate")
        // Plain getString rather than a safe getter, so the value stays null when the field is
        // absent.
        refKeyMultiple = data.getString("ref_multiple")

        // Compares the event date with the current time, so an event that has already started
        // becomes IN_PLAY whatever status Event gave it; the selection status is untouched.
        if (event.date.beforeDate(DateUtil())){
            event.status = Event.Status.IN_PLAY
        }
        date = DateUtil(timestamp)
    }

    class Multiple:Parcelable,Comparable<Multiple>{

        val id:String?
        val fee:Double
        val value:Long
        val totalSelections:Int
        val bonus_rate:Int
        val timestamp:Long?
        var status:Selection.Status
        var resolved:Boolean
        var counters:Counters

        constructor(id:String?, fee:Double, value:Long, totalSelections:Int, bonus_rate:Int = 0, timestamp:Long? = null, status: Selection.Status = Selection.Status.ACTIVE, resolved:Boolean = false){
            this.id = id
            this.fee = fee
            this.value = value
            this.totalSelections = totalSelections
            this.bonus_rate = bonus_rate
            this.timestamp = timestamp
            this.status = status
            this.resolved = resolved
            // Counters start with the total taken from totalSelections and every other tally at
            // zero.
            this.counters = Counters(total = totalSelections)
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, and readStatus consumes the
         * status string even when it is unreadable.
         */
        constructor(parcel: Parcel):this(
                id = parcel.readString(),
                fee = parcel.readDouble(),
                value = parcel.readLong(),
                totalSelections = parcel.readInt(),
                bonus_rate = parcel.readInt(),
                timestamp = parcel.readValue(Long::class.java.classLoader) as Long?,
                status = readStatus(parcel),
                resolved = parcel.readByte() != 0.toByte()
        ){
            // The counters come after the delegated constructor, replacing the total it seeded
            // with the value that was written to the parcel.
            counters.total = parcel.readInt()
            counters.resolved = parcel.readInt()
            counters.winners = parcel.readInt()
            counters.losers = parcel.readInt()
            counters.canceled = parcel.readInt()
        }

        /**
         * For an active or in-play multiple, the result is the difference in enum position against
         * the other's status. Otherwise the timestamps decide, newer first: this at 200 and other
         * at 100 gives -1, so this sorts earlier.
         */
        override fun compareTo(other: Multiple): Int {

            return if (status == Selection.Status.ACTIVE || status==Selection.Status.IN_PLAY){
                Selection.Status.values().indexOf(status).compareTo(Selection.Status.values().indexOf(other.status))
            }else{
                // A missing timestamp counts as the current time.
                val other_time = other.timestamp?: DateUtil().timeStamp
                val time = timestamp?: DateUtil().timeStamp
                when {
                    other_time < time -> -1
                    other_time == time -> 0
                    else -> 1
                }
            }

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(id)
            parcel.writeDouble(fee)
            parcel.writeLong(value)
            parcel.writeInt(totalSelections)
            parcel.writeInt(bonus_rate)
            // writeValue keeps a null timestamp null, matching the readValue in the parcel
            // constructor.
            parcel.writeValue(timestamp)
            parcel.writeString(status.name)
            parcel.writeByte(if(resolved) 1 else 0)
            parcel.writeInt(counters.total)
            parcel.writeInt(counters.resolved)
            parcel.writeInt(counters.winners)
            parcel.writeInt(counters.losers)
            parcel.writeInt(counters.canceled)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Mutable tallies of selection outcomes, filled from a parcel or from a snapshot's
         * counters map.
         */
        class Counters(var total:Int, var resolved:Int = 0, var winners:Int = 0, var losers:Int = 0, var canceled:Int = 0){
            // Falls back to the total when every selection was canceled
            val countSelection:Int
                get() {
                    // With total 5 and canceled 2 the count is 3; with total 3 and canceled 3 it
                    // is 0, so 3 is returned.
                    val count = total - canceled
                    return if (count != 0) count else total
                }
        }

        /**
         * Named CREATOR so that Android finds the Parcelable creator as a static field of
         * Multiple.
         */
        companion object CREATOR : Parcelable.Creator<Multiple> {

            private fun readStatus(parcel: Parcel):Selection.Status{
                return try {
                    // A null string maps to ACTIVE, and a name matching no Status makes valueOf
                    // throw, which the catch also turns into ACTIVE.
                    return Selection.Status.valueOf(parcel.readString()?:Selection.Status.ACTIVE.name)
                }catch (e:Exception){
                    Selection.Status.ACTIVE
                }
            }

            override fun createFromParcel(parcel: Parcel): Multiple {
                return Multiple(parcel)
            }

            override fun newArray(size: Int): Array<Multiple?> {
                return arrayOfNulls(size)
            }

            fun loadFromDataSnapshot(data:DocumentSnapshot):Multiple{
                val id = data.getStringSafe("id")
                val fee = data.getDoubleSafe("fee")
                val value = data.getLongSafe("value")
                val timestamp = data.getLongTimestamp("timestamp")
                val resolved = data.getBooleanSafe("resolved",false)
                val status = Selection.Status.valueOf(data.getStringSafe("status", Selection.Status.ACTIVE.name))
                val bonus_rate = data.getIntSafe("bonus_rate")
                // Firestore returns stored integers as Long, hence the Long values; any missing
                // key counts as zero below.
                val counters = data["counters"] as Map<String, Long>
                val totalSelections = (counters["total"]?:0).toInt()
                val multiple = Multiple(id,fee,value,totalSelections,bonus_rate,timestamp,status,resolved)
                multiple.counters.total = totalSelections
                multiple.counters.winners = (counters["winners"]?:0).toInt()
                multiple.counters.losers = (counters["losers"]?:0).toInt()
                multiple.counters.canceled = (counters["canceled"]?:0).toInt()
                multiple.counters.resolved = (counters["resolved"]?:0).toInt()
                return multiple
            }

            /**
             * Looks up the string resource named attr_mult_num_<count> (count 3 gives
             * attr_mult_num_3) in the user's language; if that throws, the bare number is
             * returned.
             */
            fun getDisplayCount(context:Context, count:Int):String{
                return try{
                    Util.getLocaleStringResource(context,context.resources.getIdentifier("attr_mult_num_$count","string",context.packageName),Locale(UserAccount.lang))
                }catch (e:Exception){
                    "$count"
                }

            }
        }
    }

    /**
     * Same ordering as Multiple, but it keys on the selection status and uses the bet timestamp,
     * which is never null.
     */
    override fun compareTo(other: Bet):Int {
        return if (selection.status == Selection.Status.ACTIVE || selection.status==Selection.Status.IN_PLAY){
            Selection.Status.values().indexOf(selection.status).compareTo(Selection.Status.values().indexOf(other.selection.status))
        }else{
            when {
                other.timestamp < timestamp -> -1
                other.timestamp == timestamp -> 0
                else -> 1
            }
        }
    }

    fun toUserBetSelection():UserBetSelection{
        // Pairs this bet's market and selection for the user's selection model.
        return UserBetSelection(market,selection)
    }

    /**
     * The JvmName keeps the property getter from clashing with the isMultiple() function on the
     * JVM.
     */
    @get:JvmName("isMultipleValue")
    val isMultiple: Boolean get() = isMultiple()

    fun isMultiple():Boolean{
        // True only when the reference is non-null, is not the literal text "null", and is
        // non-empty; for example "null" gives false.
        return !(refKeyMultiple == null || refKeyMultiple == "null" || refKeyMultiple!!.count()<=0)
    }
}
