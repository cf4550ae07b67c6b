/*
 * Turns bets on one event into a queue task map. It has one entry per user selection, and each
 * entry repeats the same event, competition and event-type details. Each entry also carries its
 * own stake, its fee and the shared bonus rate.
 */
package com.almetro.betsim.android.data.network.models.firebase.queue

import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.user.UserBetSelection

/**
 * Competition and event type come in as separate arguments here rather than being read from the
 * event as in the multiple task.
 */
class TaskBetSimplePlace(
    private val userId: String,
    private val userBetSelections: List<UserBetSelection>,
    private val event: Event,
    private val competition: Competition,
    private val eventType: EventType,
    private val bonus: Int,
) : Task() {

    override fun getData(): MutableMap<String, Any> {
        val data = super.getData()
        data["type"] = Type.BET_PLACE_SIMPLE.name.lowercase()
        data["user_id"] = userId
        // Shares the "_bet_place" index format with the multiple placement task.
        data["index"] = "${userId}_bet_place"
        val dataBets: MutableList<MutableMap<String, Any>> = arrayListOf()
        // An empty selection list yields an empty "data" list, not a missing key.
        for (userBetSelection in userBetSelections) {
            dataBets.add(
                mutableMapOf(
                    "event_id" to event.id,
                    "event_name" to event.name,
                    "event_date" to event.openDateTimeStamp,
                    "competition_id" to competition.id,
                    "competition_name" to competition.name,
                    "event_type_id" to eventType.id,
                    "market_id" to userBetSelection.market.id,
                    "market_name" to userBetSelection.market.name,
                    "selection_id" to userBetSelection.selection.id,
                    "selection_name" to userBetSelection.selection.name,
                    "fee" to userBetSelection.selection.fee,
                    "value" to userBetSelection.value,
                    "bonus_rate" to bonus,
                )
            )
        }
        // "data" is a bare list of bets here, whereas the multiple task wraps its bets in a map
        // with a stake and bonus rate.
        data["data"] = dataBets
        return data
    }

}
