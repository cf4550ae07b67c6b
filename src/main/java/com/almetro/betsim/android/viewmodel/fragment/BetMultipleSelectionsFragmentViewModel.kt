/*
 * Fetches the bets of a multiple bet by its reference, and a single event by its type, competition
 * and event ids. Each result passes through a LiveData to a callback the screen registers. The
 * callbacks are read at the moment a value is forwarded, so the most recently set one receives it.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

class BetMultipleSelectionsFragmentViewModel(
    activity: ControllerApplicationActivity
): BaseViewModel(activity) {

    private var onCallbackBets: ((List<Bet>) -> Unit) = {}
    private var onCallbackEvent: ((Event) -> Unit) = {}

    private val liveDataSelectionBets = MutableLiveData<List<Bet>>()
    private val liveDataEvent = MutableLiveData<Event>()

    fun onResponseGetSelectionBets(onCallback: (List<Bet>) -> Unit) {
        onCallbackBets = onCallback
    }

    fun onResponseEvent(onCallback: (Event) -> Unit) {
        onCallbackEvent = onCallback
    }

    val userOddsType: Odds.Type get() = userProfileManager.getCurrentUserAccount().odds_type

    /**
     * On failure the LiveData is set to null rather than left unchanged. The first lambda given to
     * on re-issues this same request with the same reference, and the second forwards the value to
     * onCallbackBets.
     */
    fun requestGetSelectionBets(refMultiple: String) {
        userBetManager.getBetsByReferenceMultiple(
            refMultiple,
            onSuccess = { liveDataSelectionBets.value = it },
            onFailure = { liveDataSelectionBets.value = null }
        )
        on(liveDataSelectionBets, activity, {
            requestGetSelectionBets(refMultiple)
        }) {
            onCallbackBets(it)
        }
    }

    /**
     * This follows the same pattern as the bets request, and its first lambda repeats the call
     * with the same three ids.
     */
    fun requestGetEvent(eventTypeId: Int, competitionId: Int, eventId: Int) {
        betfairManager.getEventWithCompetitionAndEventTypeLinked(
            activity,
            eventTypeId,
            competitionId,
            eventId,
            callbackSuccess = { liveDataEvent.value = it },
            callbackFailure = { liveDataEvent.value = null }
        )
        on(liveDataEvent, activity, {
            requestGetEvent(eventTypeId, competitionId, eventId)
        }) {
            onCallbackEvent.invoke(it)
        }
    }
}
