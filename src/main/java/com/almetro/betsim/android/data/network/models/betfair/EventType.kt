/*
 * Models one sport category by numeric id, name and market count, built from a Firebase
 * DataSnapshot or a Gson JsonObject through createInstance, which also sets the event count, a
 * fresh view id and an image reference. The companion declares a Sport subclass per supported id,
 * each holding a drawable icon and regex patterns for market names, plus two id arrays that split
 * the sports into one-player and team groups. getSportInfo maps this object's id to a new Sport,
 * and the icon and sport checks are derived from that Sport.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import android.view.View
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import java.io.Serializable
import java.util.regex.Pattern

class EventType (val keyId: String = "",
                 val id: Int = 0,
                 val name: String = "",
                 val marketCount: Int = 0): BetfairObject, Serializable, Comparable<EventType> {

    companion object {

        interface SportInterface {
            fun getResultString(context: Context, event: Event) : String
            fun containMarket(marketName: String) : Boolean
        }

        /**
         * Each entry in markets is a regex pattern. containMarket compiles the entries in turn and
         * returns true on the first one that matches the whole name, case-sensitively. With an
         * empty list, as for Golf, the result is always false. For example, Tennis's "(.+) To Win
         * A Set\?" matches "Nadal To Win A Set?" but not "To Win A Set?".
         */
        open class Sport(val id: Int, val icon: Int, val markets: ArrayList<String> = arrayListOf()) : SportInterface {
            override fun getResultString(context: Context, event: Event) : String {
                return "${event.name}(Not results)"
            }

            override fun containMarket(marketName: String): Boolean {
                for (m in markets){
                    if (Pattern.compile(m).matcher(marketName).matches())
                        return true
                }
                return false
            }
        }

        /**
         * Escaping the slash and dot makes "Over\/Under 2\.5 Goals" match only the literal
         * "Over/Under 2.5 Goals", so "Over/Under 2x5 Goals" is rejected.
         */
        class Soccer : Sport( 1, R.drawable.ic_sport_soccer, arrayListOf("Match Odds", "Double Chance", "Both teams to Score?", "Over\\/Under 2\\.5 Goals", "Corners Odds")){
            /**
             * With match data present, the result has two lines: home team with its score, then
             * away team with its score. Without it, the base "(Not results)" text is returned.
             */
            override fun getResultString(context: Context, event: Event) : String {
                return if (event.match != null){
                    "${event.getHomeTeam(context, true)} (${event.match!!.scoreHome})\n" +
                            "${event.getAwayTeam(context, true)}  (${event.match!!.scoreAway}) "
                } else {
                    super.getResultString(context, event)
                }
            }
        }
        class Tennis : Sport(2, R.drawable.ic_sport_tennis, arrayListOf("Match Odds", "(.+) To Win A Set\\?"))
        class Golf : Sport(3, R.drawable.ic_sport_golf)
        class Cricket : Sport(4, R.drawable.ic_sport_cricket, arrayListOf("Match Odds"))
        class RugbyUnion : Sport(5, R.drawable.ic_sport_rugby_union, arrayListOf("Match Odds"))
        class Boxing : Sport(6, R.drawable.ic_sport_boxing, arrayListOf("Match Odds", "Go The Distance"))
        class HorseRacing : Sport(7, R.drawable.ic_sport_horse_racing)
        class MotorSport : Sport(8, R.drawable.ic_sport_motors)

        class SpecialBets: Sport(10, R.drawable.ic_sport_special)
        class Cycling: Sport(11, R.drawable.ic_sport_cycling)
        class RugbyLeague: Sport(1477, R.drawable.ic_sport_rugby_league, arrayListOf("Match Odds"))
        class Darts: Sport(3503, R.drawable.ic_sport_darts)
        class Athletics: Sport(3988, R.drawable.ic_sport_athletics)
        class GreyhoundRacing: Sport(4339, R.drawable.ic_sport_greyhound_racing)
        class FinancialBets: Sport(6231, R.drawable.ic_sport_financial)
        class Snooker: Sport(6422, R.drawable.ic_sport_snooker, arrayListOf("Match Odds"))
        class AmericanFootball: Sport(6423, R.drawable.ic_sport_american_football, arrayListOf("Moneyline"))
        class Baseball: Sport(7511, R.drawable.ic_sport_baseball, arrayListOf("Match Odds"))
        class Basketball: Sport(7522, R.drawable.ic_sport_basketball, arrayListOf("Moneyline", "Total Match Points"))
        class IceHockey: Sport(7524, R.drawable.ic_sport_ice_hockey, arrayListOf("Moneyline"))
        class AustralianRules: Sport(61420, R.drawable.ic_sport_australian_rules, arrayListOf("Match Odds"))
        class Handball: Sport(468328, R.drawable.ic_sport_handball, arrayListOf("Match Odds"))
        class Netball: Sport(606611, R.drawable.ic_sport_netball, arrayListOf("Match Odds"))
        class Volleyball: Sport(998917, R.drawable.ic_sport_volleyball, arrayListOf("Match Odds"))
        class GaelicGames: Sport(2152880, R.drawable.ic_sport_gaelic_games, arrayListOf("Match Odds"))


        class Politics: Sport(2378961, R.drawable.ic_sport_politics)
        class MixedMartialArts: Sport(26420387, R.drawable.ic_sport_mixed_martial_arts)

        class ESports: Sport(27454571, R.drawable.ic_sports_electronics, arrayListOf("Match Odds"))


        /**
         * Both arrays are filled once, when the companion initialises, by creating each Sport only
         * to read its id. Each of the 28 Sport classes appears in exactly one of the two arrays.
         */
        val SPORTS_ONE_PLAYER = intArrayOf(Golf().id,
                HorseRacing().id,
                MotorSport().id,
                SpecialBets().id,
                Cycling().id,
                Darts().id,
                Athletics().id,
                GreyhoundRacing().id,
                FinancialBets().id,
                Politics().id,
                MixedMartialArts().id)

        val SPORTS_TEAMS = intArrayOf(Soccer().id,
                Tennis().id,
                Cricket().id,
                RugbyUnion().id,
                Boxing().id,
                RugbyLeague().id,
                Snooker().id,
                AmericanFootball().id,
                Baseball().id,
                Basketball().id,
                IceHockey().id,
                AustralianRules().id,
                Handball().id,
                Netball().id,
                Volleyball().id,
                GaelicGames().id,
                ESports().id)

    }

    /**
     * keyId follows the "event_type_<id>" form so getName can use it as a string resource name;
     * marketCount starts at 0.
     */
    constructor(id: Int, name: String) :
            this("event_type_$id", id, name, 0)

    var eventCount: Int = 0
    var viewId:Int = 0
    @Transient override var dataSnapshot: DataSnapshot? = null
    var imageRef: String = ""

    /**
     * The receiver's own fields are not used; a new instance is returned. If the id child is
     * missing, its null value becomes the text "null", and toInt throws NumberFormatException. The
     * optional children fall back to 0 or "".
     */
    override fun build(data: DataSnapshot): EventType {
        return createInstance(
                id = data.child("id").value.toString().toInt(),
                name = data.child("name").value.toString(),
                marketCount = data.child("marketCount").value?.toString()?.toInt() ?: 0,
                eventCount = data.child("eventCount").value?.toString()?.toInt() ?: 0,
                image = data.child("_image").value?.toString() ?: "")

    }

    /**
     * A missing "id" or "name" key gives null, so asInt or asString fails. The other keys fall
     * back to 0 or "".
     */
    override fun build(jsonObject: JsonObject): EventType {
        return createInstance(
                id = jsonObject["id"].asInt,
                name = jsonObject["name"].asString,
                marketCount = jsonObject["marketCount"]?.asInt ?: 0,
                eventCount = jsonObject["eventCount"]?.asInt ?: 0,
                image = jsonObject["_image"]?.toString() ?: "")
    }

    // SortBy Type list Events
    enum class SortBy {
        EVENT_COUNT,
        ID
    }

    var sortBy: SortBy = SortBy.EVENT_COUNT
    /**
     * The mode is read from other.sortBy, not this one. With EVENT_COUNT, higher counts sort
     * first: if this has 5 events and other has 9, 9.compareTo(5) is 1, so this goes after other.
     * ID sorts in ascending order.
     */
    override fun compareTo(other: EventType): Int {
        return when (other.sortBy){
            SortBy.ID -> this.id.compareTo(other.id)
            else -> other.eventCount.compareTo(this.eventCount)
        }
    }


    /**
     * View.generateViewId gives each built instance a view id unique within the process, so
     * building the same data twice gives two different viewIds.
     */
    private fun createInstance(id: Int, name: String, image: String, marketCount: Int, eventCount: Int) : EventType {
        return EventType("event_type_$id", id, name, marketCount).apply {
            this@apply.eventCount = eventCount
            this@apply.viewId = View.generateViewId()
            this@apply.imageRef = image
        }
    }

    /**
     * If no string resource has the keyId name, getIdentifier returns 0 and getString throws. The
     * catch then falls back to the raw name.
     */
    fun getName(context: Context) : String {
        return try {
            context.resources.getString(context.resources.getIdentifier(keyId, "string", context.packageName))
        } catch (exc:Exception){
            name
        }
    }

    /**
     * The JvmName keeps this getter's JVM name from clashing with the getSportInfo() function
     * below.
     */
    @get:JvmName("getSportInfoValue")
    val sportInfo: Sport get() = getSportInfo()

    /**
     * Each branch creates an instance just to compare its id, and the match returns another new
     * instance. An id with no branch, such as 9, throws, so icon and getIcon throw for it too.
     */
    fun getSportInfo() : Sport{
        return when (id) {
            Soccer().id -> Soccer()
            Tennis().id -> Tennis()
            Golf().id -> Golf()
            Cricket().id -> Cricket()
            RugbyUnion().id -> RugbyUnion()
            Boxing().id -> Boxing()
            HorseRacing().id -> HorseRacing()
            MotorSport().id -> MotorSport()
            SpecialBets().id -> SpecialBets()
            Cycling().id -> Cycling()
            RugbyLeague().id -> RugbyLeague()
            Darts().id -> Darts()
            Athletics().id -> Athletics()
            GreyhoundRacing().id -> GreyhoundRacing()
            FinancialBets().id -> FinancialBets()
            Snooker().id -> Snooker()
            AmericanFootball().id -> AmericanFootball()
            Baseball().id -> Baseball()
            Basketball().id -> Basketball()
            IceHockey().id -> IceHockey()
            AustralianRules().id -> AustralianRules()
            Handball().id -> Handball()
            Netball().id -> Netball()
            Volleyball().id -> Volleyball()
            GaelicGames().id -> GaelicGames()
            Politics().id -> Politics()
            MixedMartialArts().id -> MixedMartialArts()
            ESports().id -> ESports()
            else -> throw Exception("Event Type Undenfined")
        }
    }

    /**
     * The JvmName avoids a clash with the getIcon() function of the same JVM signature.
     */
    @get:JvmName("getIconValue")
    val icon: Int get() = getIcon()

    fun getIcon() : Int {
        return getSportInfo().icon
    }

    /**
     * Checks only the argument, not this object's id. For example, 3503 (Darts) is in
     * SPORTS_ONE_PLAYER, so the result is true.
     */
    fun is_sport_one_player(event_type_id: Int) : Boolean {
        return (SPORTS_ONE_PLAYER.indexOf(event_type_id) >= 0)
    }

    /**
     * Checks the argument against SPORTS_TEAMS, so 1 (Soccer) gives true.
     */
    fun is_sport_teams(event_type_id: Int) : Boolean {
        return (SPORTS_TEAMS.indexOf(event_type_id) >= 0)
    }

    /**
     * Compares ids only, so isSport(Soccer()) is true for any EventType whose id is 1, whatever
     * its name.
     */
    fun isSport(sport: Sport) : Boolean{
        return (sport.id == id)
    }
}
