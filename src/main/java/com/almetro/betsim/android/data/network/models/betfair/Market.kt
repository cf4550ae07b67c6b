/*
 * Models a betting market as an id, a name and the selections offered on it, built either from a
 * Firebase DataSnapshot or, through Cacheable, from a Gson JsonObject. Both build paths keep only
 * selections whose fee is above 1.0. The companion's type list does double duty: its order is the
 * sort order used by compareTo, and its entries are read as regular expressions there and in
 * isType. getDisplayName maps known market names to localized string resources and leaves unknown
 * names as they are.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import java.util.regex.Pattern

class Market(val id: String = "",
             val name: String = "?",
             val selections: ArrayList<Selection> = arrayListOf()) : Comparable<Market>, Cacheable {

    var viewId = 0

    companion object {
        const val MATCH_ODDS = "Match Odds"
        const val MONEY_LINE = "Moneyline"
        const val DOUBLE_CHANCE = "Double Chance"
        const val BOTH_TEAMS_TO_SCORE = "Both teams to Score?"
        const val GO_THE_DISTANCE = "Go The Distance"
        const val OVER_UNDER_GOALS_25 = "Over\\/Under 2\\.5 Goals"
        const val CORNERS_ODDS = "Corners Odds"
        const val PLAYER_WIN_A_SET = "(.+) To Win A Set\\?"
        const val TOTAL_MATCH_POINTS = "Total Match Points"

        /**
         * Order matters: a market's position in this list is its sort rank in compareTo.
         */
        fun getTypesList(): ArrayList<String> {
            return arrayListOf(MATCH_ODDS,
                    MONEY_LINE,
                    DOUBLE_CHANCE,
                    BOTH_TEAMS_TO_SCORE,
                    GO_THE_DISTANCE,
                    OVER_UNDER_GOALS_25,
                    CORNERS_ODDS,
                    PLAYER_WIN_A_SET,
                    TOTAL_MATCH_POINTS)
        }
    }

    /**
     * Starts with an empty, mutable selection list that the build paths fill.
     */
    constructor(id: String, name: String) : this(id, name, arrayListOf())

    /**
     * The receiver is ignored; the result comes entirely from the snapshot.
     */
    fun build(data: DataSnapshot): Market = Market(data)

    constructor(data: DataSnapshot) : this(
            data.child("id").value?.toString() ?: "",
            data.child("name").value?.toString() ?: "?"
    ) {
        // Selections with a fee of 1.0 or less, including those whose fee is missing and defaults
        // to 0.0, are dropped.
        data.child("selection").children.forEach {
            val selection = Selection(it)
            if (selection.fee > 1.0) {
                this.selections.add(selection)
            }
        }
    }

    /**
     * Unlike the snapshot constructor, a missing id becomes "?" here rather than an empty string.
     */
    override fun build(jsonObject: JsonObject): Market {
        val id = jsonObject["id"]?.asString ?: "?"
        val name = jsonObject["name"]?.asString ?: "?"

        val market = Market(id, name)

        // Selections arrive as an object keyed by selection name, not as an array; a missing
        // object yields no selections.
        val selections = jsonObject.getAsJsonObject("selection") ?: JsonObject()

        for (selectionName in selections.keySet()) {
            val selection = Selection()
            val selectionJsonObject = selections.getAsJsonObject(selectionName)
            val marketSelection = selection.build(selectionJsonObject)
            if (marketSelection.fee > 1.0) {
                market.selections.add(marketSelection)
            }
        }

        return market
    }

    fun getDisplayName(context: Context, eventTypeId: Int): String {
        var resId = 0
        when (name) {
            MATCH_ODDS -> {
                    // A market named "Match Odds" is labelled as Moneyline for every event type
                    // except soccer.
                    resId = if (eventTypeId == EventType.Companion.Soccer().id) {
                        R.string.attr_market_name_match_odds;
                    } else {
                        R.string.attr_market_name_money_line;
                    }
            }
            MONEY_LINE -> {
                    resId = R.string.attr_market_name_money_line;
            }
            DOUBLE_CHANCE -> {
                resId = R.string.attr_market_name_double_chance;
            }
            BOTH_TEAMS_TO_SCORE -> {
                resId = R.string.attr_market_name_both_teams_to_score;
            }
            GO_THE_DISTANCE -> {
                resId = R.string.attr_market_name_goe_the_distance;
            }
            // The escaped constant is unescaped here so it compares equal to the plain name
            // "Over/Under 2.5 Goals".
            OVER_UNDER_GOALS_25.replace("[\\\\]".toRegex(), "") -> {
                resId = R.string.attr_market_name_over_under_goals_25;
            }
            CORNERS_ODDS -> {
                resId = R.string.attr_market_name_corners_odds;
            }
            TOTAL_MATCH_POINTS -> {
                resId = R.string.attr_market_name_total_points;
            }
            else -> {
                resId = 0;
            }
        }

        val playerWinASetPattern = Pattern.compile(PLAYER_WIN_A_SET)
        val playerWinASetMatcher = playerWinASetPattern.matcher(name)

        // The set pattern is checked first, so it wins over any resId found above; replaceAll
        // treats the resource text as a regex replacement, so a "$1" in it would insert the player
        // part.
        return if (playerWinASetMatcher.find()) {
            playerWinASetMatcher.replaceAll(context.getString(R.string.attr_market_name_player_win_a_set))
        } else if (resId > 0) {
            context.getString(resId)
        } else {
            // Catches variants that missed the exact cases, e.g. "Match Odds (Live)" becomes
            // "matchodds(live)", which contains "matchodds" and gets the match odds label; a
            // Moneyline variant gets that same label.
            val matchOddsPattern = "(matchodds|moneyline)".toRegex()
            val withoutSpaces = name.replace(" ", "").toLowerCase()
            if (matchOddsPattern.containsMatchIn(withoutSpaces)) {
                context.getString(R.string.attr_market_name_match_odds)
            } else {
                name
            }
        }
    }

    fun isType(type: String): Boolean {
        val playerWinASetPattern = Pattern.compile(PLAYER_WIN_A_SET)
        val playerWinASetMatcher = playerWinASetPattern.matcher(name)

        // Types are passed in their escaped form, so backslashes are removed before comparing with
        // the plain name. The set type is a pattern, so it is matched against the name.
        return name == type.replace("[\\\\]".toRegex(), "") || (type == PLAYER_WIN_A_SET && playerWinASetMatcher.find())
    }

    val isTypeMatchOdds: Boolean get() {
        return name == MATCH_ODDS || name == MONEY_LINE
    }

    override fun compareTo(other: Market): Int {
        // Unknown market names sort like the first type
        fun getIndex(marketName: String): Int {
            // matches() requires the whole name to fit the pattern, so "Over/Under 2.5 Goals"
            // finds the escaped entry; a name that fits no entry gives -1, raised to 0. Example:
            // "Double Chance" ranks 2 and "Match Odds" ranks 0, so the comparison is positive.
            return getTypesList().indexOfFirst { pattern -> Pattern.compile(pattern).matcher(marketName).matches() }
                    .coerceAtLeast(0)
        }

        return getIndex(name).compareTo(getIndex(other.name))
    }
}
