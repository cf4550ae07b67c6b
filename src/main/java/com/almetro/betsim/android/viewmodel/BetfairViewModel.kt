/*
 * Requests event types, competitions and events through betfairManager and passes each result to a
 * callback the screen registers. Each request stores a success in a LiveData, or null on failure,
 * then hands that LiveData to `on` with the activity, a lambda that repeats the same request, and
 * a lambda that calls the current callback. Four request methods share the event list LiveData, so
 * they all report through one callback. In-play changes can also be followed directly with a
 * Firebase child listener.
 */
package com.almetro.betsim.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.ChildEventListener
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

class BetfairViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    /**
     * A failed request stores null here rather than an empty list.
     */
    private val liveDataEventTypes = MutableLiveData<List<EventType>>()
    private val liveDataCompetitions = MutableLiveData<List<Competition>>()
    private val liveDataEvents = MutableLiveData<List<Event>>()

    /**
     * These stay no-ops until an onResponse method registers a callback. The observer lambdas read
     * these fields when they fire, so a callback registered after the request still receives its
     * result.
     */
    private var onCallbackEventTypes: (List<EventType>) -> Unit = {}
    private var onCallbackCompetitions: (List<Competition>) -> Unit = {}
    private var onCallbackEvents: (List<Event>) -> Unit = {}

    fun requestGetEventTypes() {
        betfairManager.getEventTypes(
            owner = activity,
            callbackSuccess = {liveDataEventTypes.value = it},
            callbackFailure = {liveDataEventTypes.value = null}
        )
        liveDataEventTypes.on(activity, {requestGetEventTypes()}, {
            onCallbackEventTypes(it)
        })
    }

    fun requestGetCompetitions(eventType: EventType) {
        betfairManager.getCompetitions(
            activity = activity,
            eventType = eventType,
            callbackSuccess = {liveDataCompetitions.value = it},
            callbackFailure = {liveDataCompetitions.value = null}
        )
        // The retry lambda captures eventType, so a repeat asks for the same competitions.
        liveDataCompetitions.on(activity, {requestGetCompetitions(eventType)}, {
            onCallbackCompetitions(it)
        })
    }

    fun requestGetEvents(eventType: EventType, competition: Competition) {
        betfairManager.getEvents(
            owner = activity,
            eventType = eventType,
            competition = competition,
            callbackSuccess = {liveDataEvents.value = it},
            callbackFailure = {liveDataEvents.value = null}
        )
        // liveDataEvents is shared with the upcoming and in-play requests. If several are in
        // flight, the last response to arrive replaces the list, and each one reaches
        // onCallbackEvents.
        liveDataEvents.on(activity, {requestGetEvents(eventType, competition)}, {
            onCallbackEvents(it)
        })
    }

    fun requestGetUpcomingEvents() {
        betfairManager.getEventsUpcoming(
            owner = activity,
            callbackSuccess = {liveDataEvents.value = it},
            callbackFailure = {liveDataEvents.value = null}
        )
        liveDataEvents.on(activity, {requestGetUpcomingEvents()}, {
            onCallbackEvents(it)
        })
    }

    fun requestGetInPlayEvents() {
        betfairManager.getEventsInPlay(
            owner = activity,
            callbackSuccess = {liveDataEvents.value = it},
            callbackFailure = {liveDataEvents.value = null}
        )
        liveDataEvents.on(activity, {requestGetInPlayEvents()}, {
            onCallbackEvents(it)
        })
    }

    /**
     * A new registration replaces any earlier callback, so only one is kept per kind.
     */
    fun onResponseEventTypes(onCallback: (List<EventType>) -> Unit) {
        onCallbackEventTypes = onCallback
    }

    fun onResponseCompetitions(onCallback: (List<Competition>) -> Unit) {
        onCallbackCompetitions = onCallback
    }

    fun onResponseEvents(onCallback: (List<Event>) -> Unit) {
        onCallbackEvents = onCallback
    }

    /**
     * This forwards straight to betfairManager with no LiveData. The caller keeps the listener and
     * passes the same instance to removeEventListenerInPlayEvents to detach it.
     */
    fun addChildEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        betfairManager.addChildEventListenerInPlayEvents(event, childEventListener)
    }

    fun removeEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        betfairManager.removeEventListenerInPlayEvents(event, childEventListener)
    }
}
