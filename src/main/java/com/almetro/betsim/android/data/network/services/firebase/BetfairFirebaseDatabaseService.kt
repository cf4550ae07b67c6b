/*
 * Reads betting data from its own database instance, laid out as event_type,
 * competition/{eventType}/{competition} and event/{eventType}/{competition}/{event}, with status
 * and market nested under each event. Most methods only build a Query or DatabaseReference from
 * reference, supplied through FirebaseDatabaseService, and callers attach listeners themselves.
 * String arguments are full child keys, while the Int variants build those keys as event_type_N,
 * competition_N and event_N. The in-play and upcoming lists are kept synced locally, and per-event
 * in-play listeners are attached and detached through a matched pair of methods.
 */
package com.almetro.betsim.android.data.network.services.firebase

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.almetro.betsim.android.data.interfaces.FirebaseDatabaseService
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.config.App

object BetfairFirebaseDatabaseService: FirebaseDatabaseService {

    //region Instance
    private val database = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-betfair.firebaseio.com/")
    //endregion

    override fun getDatabase(): FirebaseDatabase {
        return database
    }

    /**
     * Children with a numeric eventCount of at least 1, so an event type whose count is 0 is left
     * out.
     */
    fun getEventTypes(): Query =
        reference
                .child("event_type")
                .orderByChild("eventCount")
                .startAt(1.0)

    @Deprecated("")
    fun getEventType(id: Int, callbackComplete: (EventType) -> Unit, attempt: Int = 1) {
        // Reads the node once; on cancellation, a lambda that calls this method again with attempt
        // + 1 is handed to App.newAttempt along with the current attempt.
        reference.child("event_type")
                .child("event_type_$id")
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(error: DatabaseError) {
                        App.newAttempt(error, { getEventType(id, callbackComplete, attempt + 1) }, attempt)
                    }

                    override fun onDataChange(data: DataSnapshot) {
                        callbackComplete(EventType().build(data))
                    }
                })
    }

    fun getCompetitions(eventTypeKeyId: String): Query {
        return reference
                .child("competition")
                .child(eventTypeKeyId)
                .orderByChild("eventCount")
                .startAt(1.0)
    }

    /**
     * Filters one competition's events to those whose status field equals the enum constant's name
     * string.
     */
    fun getEvents(eventTypeKeyId: String, competitionKeyId: String, status: Event.Status): Query {
        return reference
                .child("event")
                .child(eventTypeKeyId)
                .child(competitionKeyId)
                .orderByChild("status")
                .equalTo(status.name)
    }

    fun getQueryEventType(eventTypeId: Int): Query {
        return reference.child("event_type/event_type_$eventTypeId")
    }

    /**
     * For example, eventTypeId 1 and competitionId 2 give competition/event_type_1/competition_2.
     */
    fun getQueryCompetition(eventTypeId: Int, competitionId : Int): Query {
        return reference.child("competition/event_type_$eventTypeId/competition_$competitionId")
    }

    fun getQueryEvent(eventTypeId: Int, competitionId: Int, eventId: Int): Query {
        return reference.child("event/event_type_$eventTypeId/competition_$competitionId/event_$eventId")
    }

    fun getStatusEvent(eventTypeKeyId: String, competitionKeyId: String, eventKeyId: String): Query {
        return reference
                .child("event")
                .child(eventTypeKeyId)
                .child(competitionKeyId)
                .child(eventKeyId)
                .child("status")
    }

    /**
     * Markets under one event, ordered ascending by totalMatched.
     */
    fun getMarkets(eventTypeKeyId: String, competitionKeyId: String, eventKeyId: String): Query {
        return reference
                .child("event")
                .child(eventTypeKeyId)
                .child(competitionKeyId)
                .child(eventKeyId)
                .child("market")
                .orderByChild("totalMatched")
    }

    fun getInPlayEvents(): Query {
            val ref = reference
                    .child("events_play")
            // keepSynced keeps this node cached and in sync even with no listener attached. It
            // runs again on every call.
            ref.keepSynced(true)
            return ref
                    .orderByKey()
        }

    /**
     * Same pattern as getInPlayEvents, for the events_upcoming node.
     */
    fun getUpcomingEvents(): Query {
            val ref = reference
                    .child("events_upcoming")
            ref.keepSynced(true)
            return ref
                    .orderByKey()
        }

    fun getEventTypeImageRef(eventTypeKeyId: String): DatabaseReference {
        return reference
                .child("event_type")
                .child(eventTypeKeyId)
                .child("_image")
    }

    /**
     * Uses the raw event id as the key, not the event_N form, and the listener stays attached
     * until removeEventListenerInPlayEvents is called with the same event and the same listener
     * instance.
     */
    fun addChildEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        reference
                .child("events_play")
                .child(event.id.toString())
                .addChildEventListener(childEventListener)
    }

    fun removeEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        reference
                .child("events_play")
                .child(event.id.toString())
                .removeEventListener(childEventListener)
    }
}
