/*
 * Models a sports event read from JSON or a Firebase snapshot, with its open time, status and an
 * optional score. Each build method reads fields with defaults, derives the open date string from
 * a positive timestamp, gives the new event a fresh view id and attaches a Match when a score is
 * present. Init then converts the open date from Bogota time into the logged-in user's time zone
 * and keeps it in date. Team and display names come from splitting the event name and looking up
 * configured or resource strings. Events pass between components as Parcels, sort by open
 * timestamp, and compare equal by ids once competition and event type are set.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.utils.DateUtil
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Each constructor path ends in the primary constructor, so init runs for every instance,
 * including throwaway ones and those rebuilt from a Parcel. Serves as its own factory: the build
 * methods return new events and do not change the receiver.
 */
class Event(
    val keyId: String = "",
    val id: Int = 0,
    val name: String = "",
    val marketCount: Int = 0,
    val countryCode: String = "",
    var openDate: String = DateUtil().getDateString(DateUtil.FORMAT),
    val openDateTimeStamp: Long = DateUtil().getTimeStamp(),
    val timeZone: String = DateUtil().getTimezone().id,
    val totalMatched: Float = 0.0f,
    var status: Status = Status.OPEN,
): BetfairObject, Parcelable, Comparable<Event>, Cacheable
{

    enum class Status {
        OPEN,
        IN_PLAY,
        CLOSED,
        REMOVED
    }


    constructor(id: Int, name: String): this("event_$id", id, name)
    // keyId is always "event_" plus the id, and marketCount and countryCode get empty values.
    // timeZone and status keep their defaults, which are the device time zone id and OPEN.
    constructor(id: Int, name: String, openDate: String, openDateTimeStamp: Long): this("event_$id", id, name, 0, "", openDate, openDateTimeStamp)
    // Reads values in exactly the order writeToParcel writes them, so the two must change
    // together. viewId is read last, after the primary constructor and init have run. A null
    // status string becomes IN_PLAY.
    constructor(parcel: Parcel): this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readFloat(),
        Status.valueOf(parcel.readString() ?: Status.IN_PLAY.name)
    ) {
        viewId = parcel.readInt()
    }

    // No constructor or build method here sets these, and they are not parcelled. Reading one
    // before assignment throws, so callers check isInizializedCompetitionAndEventType first.
    lateinit var competition: Competition
    lateinit var eventType: EventType

    var viewId: Int = 0

    var match: Match? = null
    override var dataSnapshot: DataSnapshot? = null

    // Placeholder only: it is declared before the init block, so the value init assigns is the one
    // that stays.
    var date: DateUtil = DateUtil()
    init {
        // The open date is given in Bogota time; show it in the logged-in user's time zone when available
        val timezone: String = "America/Bogota"
        val date = DateUtil(openDate, timezone)
        var timezoneUser = timezone
        // If there is no logged-in user or the lookup throws, the Bogota zone is kept, so date
        // keeps the Bogota time.
        try {
            val user = Betsim.getApp().getUserLoggedIn()
            timezoneUser = user.timezone
        } catch (ignored: Exception){}
        this.date = date.convertToTimezone(TimeZone.getTimeZone(timezoneUser))
    }

    fun isInizializedCompetitionAndEventType(): Boolean {
        return ::competition.isInitialized && ::eventType.isInitialized
    }

    override fun build(jsonObject: JsonObject): Event {
        // id and name are required. A missing member gives null from get, and asInt or asString on
        // it throws, failing the whole build.
        val id = jsonObject.get("id").asInt
        val name = jsonObject.get("name").asString
        val marketCount = jsonObject.get("marketCount")?.asInt ?: 0
        val countryCode = jsonObject.get("countryCode")?.asString ?: ""
        // Reading the value as a double and formatting with no decimals turns it into a whole
        // Long. For example, 1700000000000.0 becomes "1700000000000". A missing value gives 0,
        // which makes the openDate string the source.
        val openDateTimeStamp = String.format("%.0f", jsonObject.get("openDateTimeStamp")?.asDouble ?: 0.0).toLong()
        // A positive timestamp takes precedence over the openDate string, and is written in Bogota
        // time as init reads it. With neither present, the current time is used.
        val openDate: String = when (openDateTimeStamp > 0L) {
            true -> openDateOf(openDateTimeStamp)
            else -> jsonObject.get("openDate")?.asString ?: DateUtil().getDateString(DateUtil.FORMAT)
        }
        val timezone = jsonObject.get("timezone")?.asString ?: DateUtil().getTimezone().id
        val totalMatched = jsonObject.get("totalMatched")?.asFloat ?: 0.0f
        // A status string that is not an enum constant name makes valueOf throw, so the build
        // fails.
        val status = Status.valueOf(jsonObject.get("status")?.asString ?: Status.IN_PLAY.name)
        val event = Event("event_$id", id, name, marketCount, countryCode, openDate, openDateTimeStamp, timezone, totalMatched, status)
        event.viewId = View.generateViewId()
        // A score from the feed is always stored as an ended match with no clock time.
        if (jsonObject.has("score")) {
            val match = Match(
                    jsonObject.getAsJsonObject("score")?.get("home")?.asInt ?: 0,
                    jsonObject.getAsJsonObject("score")?.get("away")?.asInt ?: 0,
                    Match.Status.MATCH_ENDED
                    )
            event.match = match
        }
        return event
    }

    override fun build(data: DataSnapshot): Event {
        // A missing child has a null value, and toString turns that into "null". toInt then
        // throws, so id is required here too.
        val id = data.child("id").getValue().toString().toInt()
        val name = data.child("name").getValue().toString()
        val marketCount = data.child("marketCount").value?.toString()?.toInt() ?: 0
        val countryCode = data.child("countryCode").value?.toString() ?: ""
        val openDateTimeStamp = String.format("%.0f", (data.child("openDateTimeStamp").value?.toString() ?: "0").toDouble()).toLong()
        val openDate: String = if (openDateTimeStamp > 0) openDateOf(openDateTimeStamp) else data.child("openDate").value?.toString() ?: DateUtil().getDateString(DateUtil.FORMAT)
        val timezone = data.child("timezone").value?.toString() ?: DateUtil().getTimezone().id
        val totalMatched = data.child("totalMatched").value?.toString()?.toFloat() ?: 0.0f
        val status = Status.valueOf(data.child("status").value?.toString() ?: Status.IN_PLAY.name)

        
        val event = Event("event_$id", id, name, marketCount, countryCode, openDate, openDateTimeStamp, timezone, totalMatched, status)
        event.viewId = View.generateViewId()
        if (data.hasChild("score")) {
            val match = Match(
                    data.child("score").child("home").value?.toString()?.toInt() ?: 0,
                    data.child("score").child("away").value?.toString()?.toInt() ?: 0,
                    Match.Status.MATCH_ENDED
                    )
            event.match = match
        }
        return event
    }

    fun getHomeTeam(context: Context, asDisplay: Boolean = true): String {
        var name = "????"
        try {
            // When both separators are present, the " @ " split wins because it is checked second.
            // For example, "Arsenal v Chelsea" yields "Arsenal". A name with neither separator
            // keeps "????".
            if (this.name.contains(" v ")) name = this.name.split(" v ")[0]
            if (this.name.contains(" @ ")) name = this.name.split(" @ ")[0]
        } catch (ignored: Exception) {}

        if(asDisplay) {
            // A configured display name is returned as is and skips the resource lookup.
            val displayName = Config.getDataDisplayPlayers()[name]
            displayName?.let {
                return displayName
            } ?: run {
                try {
                    // Looks for a string resource named from the lowercased name with spaces
                    // removed, such as player_arsenal. An unknown name resolves to id 0, getString
                    // throws, and the raw name is kept.
                    name = context.resources.getString(context.resources.getIdentifier("player_${name.toLowerCase().replace(" ", "")}", "string", context.packageName))
                } catch (ignored: Exception) {}
            }
        }

        return  name
    }

    fun getAwayTeam(context: Context, asDisplay: Boolean = true): String {
        var name = "????"
        try {
            // Takes the part after the separator. With no separator, the result stays "????" and
            // then goes through the same display lookups as the home team.
            if (this.name.contains(" v ")) name = this.name.split(" v ")[1]
            if (this.name.contains(" @ ")) name = this.name.split(" @ ")[1]
        } catch (ignored: Exception) {}

        if(asDisplay) {
            val displayName = Config.getDataDisplayPlayers()[name]
            displayName?.let {
                return displayName
            } ?: run {
                try {
                    name = context.resources.getString(context.resources.getIdentifier("player_${name.toLowerCase().replace(" ", "")}", "string", context.packageName))
                } catch (ignored: Exception) {}
            }
        }

        return  name
    }

    fun getDisplayName(context: Context): String {
        var name = ""
        // For example, "Arsenal v Chelsea" becomes "Arsenal vs Chelsea" when neither team has a
        // display mapping or resource. Names without a separator are returned unchanged.
        if (this.name.contains(" v ") || this.name.contains(" @ ")) {
            name = "${this.getHomeTeam(context)} vs ${this.getAwayTeam(context)}"
        } else {
            name = this.name
        }
        return name
    }

    fun inStatusDetermineBets(addonTime: Int = 0): Boolean {
        // True only for IN_PLAY events whose converted open date differs from now, as
        // DateUtil.getDiff measures in minutes, by more than 125 plus addonTime. For example, with
        // addonTime 10 the limit is 135 minutes.
        return (DateUtil.getDiff(this.date, DateUtil(), TimeUnit.MINUTES) > (125 + addonTime))
                && this.status == Status.IN_PLAY
    }

    override fun compareTo(other: Event): Int {
        // Orders events by open timestamp ascending. Two events with the same timestamp compare as
        // 0 whatever their other fields.
        if (this.openDateTimeStamp < other.openDateTimeStamp) return -1;
        else if (this.openDateTimeStamp == other.openDateTimeStamp) return 0;
        else return 1;
    }

    // match, competition, eventType and dataSnapshot are not written, so an unparcelled event
    // compares by id and name only.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(keyId)
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(marketCount)
        parcel.writeString(countryCode)
        parcel.writeString(openDate)
        parcel.writeLong(openDateTimeStamp)
        parcel.writeString(timeZone)
        parcel.writeFloat(totalMatched)
        parcel.writeString(status.name)
        parcel.writeInt(viewId)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Until both competition and eventType are set, id plus the name hash, as equals then compares
    // id and name. After that, the sum of ids and name hashes.
    override fun hashCode(): Int {
        if (this.isInizializedCompetitionAndEventType()) {
            return 0
                    .plus(id)
                    .plus(name.hashCode())
                    .plus(competition.name.hashCode())
                    .plus(competition.id)
                    .plus(eventType.name.hashCode())
                    .plus(eventType.id)
        }
        return id.plus(name.hashCode())
    }

    override fun equals(other: Any?): Boolean {
        var valid = false
        other?.let {
            if (other is Event) {
                // Ids decide equality only when both sides have competition and event type set. If
                // either side lacks them, id and name are compared instead.
                if (other.isInizializedCompetitionAndEventType() && this.isInizializedCompetitionAndEventType()) {
                    if (other.id != id) return false
                    if (other.competition.id != competition.id) return false
                    if (other.eventType.id != eventType.id) return false
                } else {
                    if (other.id != id || other.name != name) return false
                }
                valid = true
            }
        }
        return valid
    }

    open class Match(
        val scoreHome: Int,
        val scoreAway: Int,
        val status: Status,
        val time: Time? = null)
    {
        companion object {
            /**
             * Unknown codes, including an input of "NULL", give INDETERMINATED.
             */
            fun parserStatus(value: String): Status {
                when (value) {
                    "1ST_HALF" -> return Status.TIME_1ST_HALF
                    "BREAK" -> return Status.BREAK
                    "2ND_HALF" -> return Status.TIME_2ND_HALF
                    "HT" -> return Status.HALF_TIME
                    "1ST_EXTRA_TIME" -> return Status.TIME_1ST_EXTRA_TIME
                    "2ND_EXTRA_TIME" -> return Status.TIME_2ND_EXTRA_TIME
                    "AT" -> return Status.MATCH_AFTER_MATCH_FULL_TIME
                    "AET" -> return Status.MATCH_ENDED_AFTER_EXTRA_TIME
                    "AP" -> return Status.PENALTIES_ENDED
                    "BREAK_FOR_EXTRA_TIME" -> return Status.BREAK_FOR_EXTRA_TIME
                    "BREAK_FOR_PENALTIES" -> return Status.BREAK_FOR_PENALTIES
                    "PK" -> return Status.PENALTIES_RUNNING
                    "MATCH_INTERRUPTED" -> return Status.MATCH_INTERRUPTED
                    "MATCH_ENDED" -> return Status.MATCH_ENDED
                    "MATCH_ABANDONED" -> return Status.MATCH_ABANDONED
                }
                return Status.INDETERMINATED
            }

            fun getFromJsonObject(json: JsonObject): Match? {
                var match: Match? = null
                try {
                    // Score, status and time come from the same object. Any missing or malformed
                    // score or time makes the method return null, while a bad status alone only
                    // gives INDETERMINATED.
                    val sHome = json.getAsJsonObject("score").get("home").asInt
                    val sAway = json.getAsJsonObject("score").get("away").asInt
                    var status: Status
                    try {
                        status = parserStatus(json.get("status").asString.toUpperCase())
                    } catch (e: Exception){
                        status = Status.INDETERMINATED
                    }
                    val time: Time?
                    val timeStr = json.get("time").asString
                    val timeParts = timeStr.split(":")
                    // The time must be "minutes:seconds", so "45:30" becomes Time(45, 30). A
                    // string without a colon throws on the second index, and the method returns
                    // null.
                    time = Time(timeParts[0].toInt(), timeParts[1].toInt())
                    match = Match(sHome, sAway, status, time)
                } catch (ignored: Exception) { }
                return match
            }

            fun getFromDataSnapshot(data: DataSnapshot): Match? {
                var match: Match? = null
                try {
                    // A missing child turns into the string "null", which fails toInt, so the
                    // method returns null.
                    val sHome: Int = data.child("score").child("home").getValue().toString().toInt()
                    val sAway: Int = data.child("score").child("away").getValue().toString().toInt()
                    var status: Status
                    try {
                        // A missing status turns into "NULL", which parserStatus maps to
                        // INDETERMINATED without an exception.
                        status = parserStatus(data.child("status").getValue().toString().toUpperCase())
                    } catch (e: Exception) {
                        status = Status.INDETERMINATED
                    }
                    var time: Time;
                    val timeStr = data.child("time").getValue().toString()
                    val timeParts = timeStr.split(":")
                    time = Time(timeParts[0].toInt(), timeParts[1].toInt())
                    match = Match(sHome, sAway, status, time)
                } catch (ignored: Exception) {}
                return match
            }

            open class Time(var min: Int, var sec: Int) {
                /**
                 * The minute advances only when the seconds land exactly on 60. For example,
                 * adding 1 to 12:59 gives 13:00.
                 */
                fun addSecond(value: Int) {
                    this.sec += value
                    if (sec == 60) {
                        min++
                        sec = 0
                    }
                }

                override fun toString(): String {
                    // Pads each part to two digits, so Time(5, 7) prints "05:07". Values of 10 and
                    // above print as they are.
                    return "${
                        if(this.min < 10) "0${this.min}" else "${this.min}"
                    }:${
                        if (this.sec < 10) "0${this.sec}" else "${this.sec}"
                    }"
                }
            }
        }

        enum class Status {
            HALF_TIME,
            TIME_1ST_HALF,
            TIME_2ND_HALF,
            BREAK,
            TIME_1ST_EXTRA_TIME,
            TIME_2ND_EXTRA_TIME,
            MATCH_ENDED_AFTER_EXTRA_TIME,
            BREAK_FOR_PENALTIES,
            PENALTIES_RUNNING,
            MATCH_INTERRUPTED,
            BREAK_FOR_EXTRA_TIME,
            MATCH_ENDED,
            MATCH_AFTER_MATCH_FULL_TIME,
            INDETERMINATED,
            PENALTIES_ENDED,
            MATCH_ABANDONED

        }

        fun getDisplayStatus(context: Context): String {
            var displayStatus: String
            try {
                // The resource name comes from the lowercased status, such as
                // attr_match_status_time_1st_half. If the resource is missing, the enum name is
                // shown instead.
                displayStatus = context.resources.getString(context.resources.getIdentifier("attr_match_status_${status.name.toLowerCase()}", "string", context.packageName))
            } catch (e: Exception) {
                displayStatus = status.name
            }

            return displayStatus
        }

        fun inLive(): Boolean {
            // Only the four running-play periods count as live. Half time, breaks, penalties and
            // ended states do not.
            return mutableListOf(Status.TIME_1ST_HALF, Status.TIME_2ND_HALF, Status.TIME_1ST_EXTRA_TIME, Status.TIME_2ND_EXTRA_TIME).contains(this.status)
        }

    }

    companion object CREATOR : Parcelable.Creator<Event> {

        /** The open date string of [timestamp], written in Bogota time as init reads it. */
        fun openDateOf(timestamp: Long): String =
            DateUtil(timestamp).convertToTimezone(TimeZone.getTimeZone("America/Bogota")).getDateString(DateUtil.FORMAT)

        fun getDisplayName(context: Context, name: String): String {
            // Builds a temporary event with id 0 only to reuse the name splitting. Its init still
            // runs, including the user time zone lookup.
            return Event(0, name).getDisplayName(context)
        }

        override fun createFromParcel(parcel: Parcel): Event {
            return Event(parcel)
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }
    }


}
