/*
 * Models one outcome within a market: its id, name, odds-like fee, settlement status and a stake
 * value. Instances come from a Firebase DataSnapshot, from a JsonObject through Cacheable, or from
 * one of the constructors, which differ in how they treat a bad status. getDisplayName turns raw
 * outcome names into localized labels, substituting team names for the combined outcomes, and
 * compareTo puts draw and yes/no style outcomes in a fixed order.
 */
package com.almetro.betsim.android.data.network.models.betfair

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.gson.JsonObject
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.cache.Cacheable
import com.almetro.betsim.android.lib.config.Config
import java.util.regex.Pattern

class Selection(val id: Int = 0,
                val name: String = "?",
                var fee: Double = 0.0,
                val status: Status = Status.ACTIVE,
                val value: Long = 0) : Comparable<Selection>, Cacheable {

    /**
     * An unrecognised status label falls back to ACTIVE here instead of throwing.
     */
    constructor(id: Int, name: String, fee: Double, status: String, value: Long) :
            this(id, name, fee,
                    try {
                        Status.valueOf(status)
                    } catch (e: Exception) {
                        Status.ACTIVE
                    }, value)

    /**
     * A missing status means IN_PLAY, but an unknown label throws from valueOf and a non-numeric
     * id throws from toInt; value is left at 0.
     */
    constructor(data: DataSnapshot) : this(data.child("id").value?.toString()?.toInt() ?: 0,
            data.child("name").value?.toString() ?: "?",
            data.child("fee").value?.toString()?.toDouble() ?: 0.0,
            Status.valueOf(data.child("status").value?.toString() ?: Status.IN_PLAY.name)
    )

    enum class Status {
        IN_PLAY, ACTIVE, WINNER, LOSER, REMOVED, REJECTED
    }

    var bonusFee: Double = 0.0

    override fun build(jsonObject: JsonObject): Selection {
        val id = jsonObject["id"]?.asInt ?: 0
        // A JSON null name is treated like a missing one and becomes "?".
        val name = jsonObject["name"]?.takeUnless { it.isJsonNull }?.asString ?: "?"
        val fee = jsonObject["fee"]?.asDouble ?: 0.0
        val statusLabel = jsonObject["status"]?.asString ?: Status.IN_PLAY.name
        // An unknown label throws.
        val status = Status.valueOf(statusLabel)

        // JSON data carries no value, so it is always 0 here.
        return Selection(id, name, fee, status, 0)
    }

    fun getDisplayName(context: Context, homeTeamName: String, awayTeamName: String): String {
        var resId = 0

        // The combined outcomes return immediately with team names filled into the format string,
        // skipping all later lookups.
        when (name.toLowerCase()) {
            "home or away" -> {
                return String.format(context.getString(R.string.ui_label_format_home_or_away), homeTeamName, awayTeamName)
            }
            "home or draw" -> {
                return String.format(context.getString(R.string.ui_label_format_home_or_draw), homeTeamName)
            }
            "draw or away" -> {
                return String.format(context.getString(R.string.ui_label_format_draw_or_away), awayTeamName)
            }
            else -> {
            }
        }

        when (name.toLowerCase()) {
            "draw", "the draw" -> {
                resId = R.string.ui_label_draw
            }
            "yes" -> {
                resId = R.string.ui_label_yes;
            }
            "no" -> {
                resId = R.string.ui_label_no;
            }
            "over 2.5 goals" -> {
                resId = R.string.ui_label_over_25_goals;
            }
            "under 2.5 goals" -> {
                resId = R.string.ui_label_under_25_goals;
            }
            "9 or less" -> {
                resId = R.string.ui_label_9_or_less;
            }
            "13 or more" -> {
                resId = R.string.ui_label_13_or_more;
            }
            else -> {
            }
        }

        // Matching runs on the lowercased name, so the text around the matched span also comes out
        // lowercased.
        val totalPointsUnderPattern = Pattern.compile("under (.+)pts")
        val totalPointsUnderMatcher = totalPointsUnderPattern.matcher(name.toLowerCase())

        val totalPointsOverPattern = Pattern.compile("over (.+)pts")
        val totalPointsOverMatcher = totalPointsOverPattern.matcher(name.toLowerCase())

        return if (resId > 0) {
            context.getString(resId)
        } else if (totalPointsUnderMatcher.find()) {
            // Example: "Under 150.5pts" lowercases to "under 150.5pts", the whole string matches
            // and is replaced by the resource text; under is tested before over.
            totalPointsUnderMatcher.replaceAll(context.getString(R.string.attr_selection_name_total_points_under))
        } else if (totalPointsOverMatcher.find()) {
            totalPointsOverMatcher.replaceAll(context.getString(R.string.attr_selection_name_total_points_over))
        } else {
            var newName = name

            // The config map is keyed by the exact, case-sensitive name.
            if (Config.dataDisplayPlayers[name] != null) {
                newName = Config.dataDisplayPlayers[name]!!
            }

            try {
                // Looks up a resource such as "player_hometeam" for "Home Team"; it overrides the
                // config map when both exist. getIdentifier returns 0 when none exists, getString
                // then throws, and the catch keeps the earlier name.
                newName = context.getString(context.resources.getIdentifier("player_${name.toLowerCase().replace(" ", "")}",
                        "string", context.packageName))
            } catch (ex: Exception) { }

            newName
        }
    }

    override fun compareTo(other: Selection): Int {
        val ordinalList = arrayListOf("draw", "the draw", "home or draw", "draw or away",
                "home or away", "yes", "no")
        // Names outside the list index as -1 and sort before "draw". Example: "Yes" is 5 and "No"
        // is 6, so Yes comes first.
        return ordinalList.indexOf(name.toLowerCase()).compareTo(ordinalList.indexOf(other.name.toLowerCase()))
    }
}
