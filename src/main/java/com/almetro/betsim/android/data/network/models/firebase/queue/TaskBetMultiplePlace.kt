/*
 * Turns a multiple bet into a queue task map. The map holds the base task fields, a per-user
 * index, and under "data" the stake, the bonus rate and one entry per chosen event. Each entry
 * holds its event's details and that event's single selection.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.user.UserBetSelection

class TaskBetMultiplePlace(
    val userId: String,
    val betMultiple: Bet.Multiple,
    val userBetSelections: Map<Event, UserBetSelection>,
) : Task() {

    override fun getData(): MutableMap<String, Any> {
        val data = super.getData()
        data["type"] = Type.BET_PLACE_MULTIPLE.name.lowercase()
        data["user_id"] = userId
        // Same index string as the simple placement task, so both placement types for one user
        // share an index value, e.g. "u1_bet_place".
        data["index"] = "${userId}_bet_place"
        val dataBets: MutableList<MutableMap<String, Any>> = arrayListOf()
        // Keys are events, so each event contributes exactly one selection; entry order follows
        // the map's iteration order.
        for ((event, userBetSelection) in userBetSelections) {
            dataBets.add(
                mutableMapOf(
                    "event_id" to event.id,
                    "event_name" to event.name,
                    "event_date" to event.openDateTimeStamp,
                    "competition_id" to event.competition.id,
                    "competition_name" to event.competition.name,
                    "event_type_id" to event.eventType.id,
                    "market_id" to userBetSelection.market.id,
                    "market_name" to userBetSelection.market.name,
                    "selection_id" to userBetSelection.selection.id,
                    "selection_name" to userBetSelection.selection.name,
                    "fee" to userBetSelection.selection.fee,
                    "bonus_rate" to betMultiple.bonus_rate,
                )
            )
        }
        // The stake is only stored here, once for the whole combination, while bonus_rate is
        // repeated in every bet entry as well.
        data["data"] = mutableMapOf(
            "value" to betMultiple.value,
            "bonus_rate" to betMultiple.bonus_rate,
            "_bets" to dataBets
        )
        return data
    }

}
