/*
 * Loads betting catalogue data (event types, competitions, events, markets and event-type images)
 * from the Firebase Realtime Database, trying a cache first. Most getters build a Firebase Query
 * through BetfairFirebaseDatabaseService and pass its location string as the key to
 * CacheManager.request, together with a CacheQuery and two callbacks. The success callback turns
 * the cached JsonObject into model objects. The failure callback, which the inline comments say
 * runs when nothing is cached, does a one-shot Firebase read through an executeQueryByFirebase
 * overload. A per-call preProcessor lambda runs on both paths, so linking or context setup happens
 * no matter where the data came from. getEventWithCompetitionAndEventTypeLinked runs three of
 * these getters in a fixed order and shares one local variable between their callbacks.
 */
package com.almetro.betsim.android.data.managers

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.Query
import com.google.gson.JsonObject
import com.almetro.betsim.android.data.helpers.CacheQuery
import com.almetro.betsim.android.data.network.factory.BetfairFactory
import com.almetro.betsim.android.data.network.models.betfair.BetfairObject
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.services.firebase.BetfairFirebaseDatabaseService
import com.almetro.betsim.android.ui.listeners.ValueEventResponse

/**
 * A singleton object, so firebaseService and cacheManager are shared by every caller in the
 * process.
 */
object BetfairManager : BaseManager() {


    /********************************************************************************
     ********************************************************************************
     *********************PUBLIC API**************************************************
     ********************************************************************************
     ********************************************************************************/
    private val firebaseService = BetfairFirebaseDatabaseService
    /**
     * Every cached getter (all but getEventTypeImageReference and the listener pair) goes through
     * this CacheManager. The cache key is always the query's DatabaseReference string, which is
     * the node location only. Ordering or filtering set on the Query itself is not part of the
     * key.
     */
    private val cacheManager = CacheManager

    /**
     * Returns all event types. A cache hit is an object whose entries are each one EventType. On a
     * miss, each child of the Firebase result becomes one EventType.
     */
    fun getEventTypes(owner: LifecycleOwner,
                      callbackSuccess: (ArrayList<EventType>) -> Unit,
                      callbackFailure: () -> Unit = {}){
        val queryRef = firebaseService.getEventTypes()
        val factory = BetfairFactory(EventType::class.java)
        // Identity pre-processor, kept so both paths share the same shape as the other list
        // getters.
        val preProcessor = { list: ArrayList<EventType> -> list }
        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            val list = ArrayList<EventType>()
            jsonObject.entrySet().forEach { entry -> list.add(factory.build(entry.value.asJsonObject)) }
            callbackSuccess(preProcessor(list))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, callbackSuccess, callbackFailure, preProcessor) }
        // Expiration 60*60 = 3600, four times the 900 used for events. orderBy and startAt are
        // passed to the cache as they are; how they are applied is up to CacheManager.
        val cacheQuery = CacheQuery(expiration = 60*60, orderBy = "eventCount", startAt = 1)
        // Only the failure callback reaches Firebase, so a cache hit never touches the network
        // here.
        cacheManager.request(owner, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Takes an AppCompatActivity rather than any LifecycleOwner because each Competition needs
     * setContext(activity). The activity is also passed to the cache as its owner.
     */
    fun getCompetitions(activity: AppCompatActivity,
                        eventType: EventType,
                        callbackSuccess: (ArrayList<Competition>) -> Unit,
                        callbackFailure: () -> Unit = {}){
        // Competitions live under the given event type's keyId, so the cache entry is per event
        // type.
        val queryRef = firebaseService.getCompetitions(eventType.keyId)
        val factory = BetfairFactory(Competition::class.java)
        // onEach changes each Competition in place and returns the same list. This runs on cached
        // and fresh data alike.
        val preProcessor = { list: ArrayList<Competition> -> list.onEach { competition -> competition.setContext(activity) } }
        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            val list = ArrayList<Competition>()
            jsonObject.entrySet().forEach { entry -> list.add(factory.build(entry.value.asJsonObject)) }
            callbackSuccess(preProcessor(list))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, callbackSuccess, callbackFailure, preProcessor) }
        val cacheQuery = CacheQuery(expiration = 60*60, orderBy = "eventCount", startAt = 1)
        cacheManager.request(activity, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Returns the open events of one competition, with each Event linked back to the given
     * EventType and Competition objects.
     */
    fun getEvents(owner: LifecycleOwner,
                  eventType: EventType,
                  competition: Competition,
                  callbackSuccess: (ArrayList<Event>) -> Unit,
                  callbackFailure: () -> Unit = {}){
        // Event.Status.OPEN is part of the service call, so this query is for open events only.
        val queryRef = firebaseService.getEvents(eventType.keyId, competition.keyId, Event.Status.OPEN)
        val factory = BetfairFactory(Event::class.java)
        //Link every event to its event type and competition
        val preProcessor = { list: ArrayList<Event> ->
            list.onEach { item ->
                item.eventType = eventType
                // The links are set after the objects are built, because neither cached nor
                // Firebase data sets them here.
                item.competition = competition
            }
        }
        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            val list = ArrayList<Event>()
            jsonObject.entrySet().forEach { entry -> list.add(factory.build(entry.value.asJsonObject)) }
            callbackSuccess(preProcessor(list))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, callbackSuccess, callbackFailure, preProcessor) }
        // Expiration 60*15 = 900, a quarter of the catalogue lists, since open events change more
        // often.
        val cacheQuery = CacheQuery(expiration = 60*15, orderBy = "active", wasOpen = true)
        cacheManager.request(owner, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Unlike getEvents, each upcoming item is a composite node holding "event", "competition",
     * "eventType" and an optional "live". So both paths use factoryConstructorEvent instead of the
     * factory.
     */
    fun getEventsUpcoming(owner: LifecycleOwner,
                  callbackSuccess: (ArrayList<Event>) -> Unit,
                  callbackFailure: () -> Unit = {}){
        val queryRef = firebaseService.getUpcomingEvents()
        val factory = BetfairFactory(Event::class.java)
        val preProcessor = { list: ArrayList<Event> -> list }
        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            val list = ArrayList<Event>()
            jsonObject.entrySet().forEach { entry -> list.add(factoryConstructorEvent(entry.value.asJsonObject)) }
            callbackSuccess(preProcessor(list))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, ::factoryConstructorEvent, callbackSuccess, callbackFailure, preProcessor) }
        // Expiration 60*5 = 300.
        val cacheQuery = CacheQuery(expiration = 60*5, unordered = true)
        cacheManager.request(owner, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Same composite shape and flow as getEventsUpcoming.
     */
    fun getEventsInPlay(owner: LifecycleOwner,
                          callbackSuccess: (ArrayList<Event>) -> Unit,
                          callbackFailure: () -> Unit = {}){
        val queryRef = firebaseService.getInPlayEvents()
        val factory = BetfairFactory(Event::class.java)
        val preProcessor = { list: ArrayList<Event> -> list }
        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            val list = ArrayList<Event>()
            jsonObject.entrySet().forEach { entry -> list.add(factoryConstructorEvent(entry.value.asJsonObject)) }
            callbackSuccess(preProcessor(list))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, ::factoryConstructorEvent, callbackSuccess, callbackFailure, preProcessor) }
        // Expiration 60, the shortest of all the getters.
        val cacheQuery = CacheQuery(expiration = 60, unordered = true)
        cacheManager.request(owner, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Fetches one EventType by id. The cached JsonObject is the single item itself, not a map of
     * items, so it is built directly.
     */
    fun getEventType(owner: LifecycleOwner, eventTypeId : Int,
                     callbackSuccess: (EventType) -> Unit,
                     callbackFailure: () -> Unit = {}){
        val queryRef = firebaseService.getQueryEventType(eventTypeId)
        val factory = BetfairFactory(EventType::class.java)
        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            callbackSuccess(factory.build(jsonObject))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, callbackSuccess, callbackFailure) }
        // Expiration 60*30 = 1800, the same as getCompetition.
        val cacheQuery = CacheQuery(expiration = 60*30, unordered = true)
        cacheManager.request(owner, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Single Competition lookup under its event type. The flow is the same as getEventType.
     */
    fun getCompetition(owner: LifecycleOwner, eventTypeId : Int, competitionId : Int,
                     callbackSuccess: (Competition) -> Unit,
                     callbackFailure: () -> Unit = {}){
        val queryRef = firebaseService.getQueryCompetition(eventTypeId, competitionId)
        val factory = BetfairFactory(Competition::class.java)

        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            callbackSuccess(factory.build(jsonObject))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, callbackSuccess, callbackFailure) }
        val cacheQuery = CacheQuery(expiration = 60*30, unordered = true)
        cacheManager.request(owner, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Single Event lookup at eventType/competition/event.
     */
    fun getEvent(owner: LifecycleOwner, eventTypeId : Int, competitionId : Int, eventId : Int,
                           callbackSuccess: (Event) -> Unit,
                           callbackFailure: () -> Unit = {}){
        val queryRef = firebaseService.getQueryEvent(eventTypeId, competitionId, eventId)
        val factory = BetfairFactory(Event::class.java)
        //Read from cache
        val callbackCacheSuccess = { jsonObject: JsonObject ->
            callbackSuccess(factory.build(jsonObject))
        }
        //Not cached: execute the query by firebase and return the response
        val callbackCacheFailure = {  executeQueryByFirebase(queryRef, factory, callbackSuccess, callbackFailure) }
        // Expiration 60*10 = 600, shorter than the 1800 used for the parent type and competition
        // lookups.
        val cacheQuery = CacheQuery(expiration = 60*10, unordered = true)
        cacheManager.request(owner, queryRef.ref.toString(), cacheQuery,callbackCacheSuccess,callbackCacheFailure)
    }

    /**
     * Markets skip BetfairFactory and are built with Market().build, from a JsonObject on a hit
     * and from a DataSnapshot on a miss. onFailure has no default here, unlike the other getters.
     */
    fun getMarkets(owner: LifecycleOwner, eventType: EventType, competition: Competition, event: Event,
                            onSuccess: (List<Market>) -> Unit,
                            onFailure: () -> Unit) {
        // The service may return null for this path. In that case the run branch below reports
        // failure without asking the cache.
        firebaseService.getMarkets(eventType.keyId, competition.keyId, event.keyId)?.let { marketsRef ->
            //Cache query
            val cacheQuery = CacheQuery(expiration = 60*30, orderBy = "totalMatched")
            val preprocessor = { list: ArrayList<Market> -> list }
            //Read from cache
            val callbackCacheSuccess = { jsonObject: JsonObject ->
                val list = ArrayList<Market>()
                jsonObject.entrySet().forEach { entry -> list.add(Market().build(entry.value.asJsonObject)) }
                onSuccess(preprocessor(list))
            }

            //Not cached: execute the query by firebase and return the response
            val callbackCacheFailure = {
                marketsRef.addListenerForSingleValueEvent(ValueEventResponse({ dataSnapshot: DataSnapshot ->
                    val list = ArrayList<Market>()
                    // Unlike executeQueryByFirebase's first overload, the built Market does not
                    // get its dataSnapshot field set here.
                    dataSnapshot.children.forEach { dataItem -> list.add(Market().build(dataItem)) }
                    onSuccess(preprocessor(list))
                }, onFailure))
            }

            // The cache call happens only once marketsRef is non-null, so marketsRef.ref is
            // available for the key.
            cacheManager.request(owner, marketsRef.ref.toString(), cacheQuery, callbackCacheSuccess, callbackCacheFailure)
        } ?: run {
            // Runs when getMarkets returned null.
            onFailure.invoke()
        }
    }

    /**
     * Resolves an event, then its competition, then its event type, one after another. It sets the
     * last two on the Event before handing it to callbackSuccess. For example, a call with ids (1,
     * 10, 100) runs getEvent(1, 10, 100), then getCompetition(1, 10), then getEventType(1). A
     * failure at any step calls callbackFailure and the later steps never start.
     */
    fun getEventWithCompetitionAndEventTypeLinked(owner: LifecycleOwner, eventTypeId : Int, competitionId : Int, eventId : Int,
                                 callbackSuccess: (Event) -> Unit, callbackFailure: () -> Unit = {}
                                 ){



        // Shared between the callbacks below. It is assigned in onGetEventSuccess before the later
        // callbacks can run, since each step is started only from the previous step's success.
        var event: Event? = null


        //Response
        val onGetEventTypeSuccess ={ eventType: EventType ->
            event!!.eventType = eventType
            callbackSuccess.invoke(event!!)
        }

        //Response
        val onGetCompetitionSuccess ={ competition: Competition ->
            event!!.competition = competition
            getEventType(owner, eventTypeId, onGetEventTypeSuccess, callbackFailure)
        }


        //Response
        val onGetEventSuccess ={ fetchedEvent: Event? ->
            event = fetchedEvent
            getCompetition(owner, eventTypeId, competitionId, onGetCompetitionSuccess, callbackFailure)
        }

        // Starts the chain. The callbacks are declared in reverse order above so each one can
        // refer to the next.
        getEvent(owner,eventTypeId, competitionId, eventId, onGetEventSuccess,callbackFailure)
    }

    /**
     * Not cached. It does a single-value read of the event type's image node each time it is
     * called.
     */
    fun getEventTypeImageReference(eventTypeKeyId: String,
                                   onSuccess: (String)-> Unit,
                                   onFailure: () -> Unit = {}){
        // A null reference from the service goes straight to onFailure.
        firebaseService.getEventTypeImageRef(eventTypeKeyId)?.let {
            // ValueEventResponse gets the snapshot handler and onFailure. A read error ends up at
            // onFailure just like a node with no image.
            it.addListenerForSingleValueEvent(ValueEventResponse({snapshot: DataSnapshot ->

                if(snapshot.exists() && (snapshot.hasChild("image_url") || snapshot.hasChild("image_svg"))) {
                    // If the node is missing, or has neither image_url nor image_svg, onFailure
                    // is called instead.
                    snapshot.buildImageUrl(onSuccess)
                } else onFailure()

            },onFailure))
        }?:run {
            onFailure.invoke()
        }
    }



    /**
     * A live child listener for an in-play event, handed straight to the service. It bypasses the
     * cache and stays attached until removed.
     */
    fun addChildEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        firebaseService.addChildEventListenerInPlayEvents(event,childEventListener)
    }

    /**
     * Must get the same listener instance that was added, so the service can detach it.
     */
    fun removeEventListenerInPlayEvents(event: Event, childEventListener: ChildEventListener) {
        firebaseService.removeEventListenerInPlayEvents(event,childEventListener)
    }












    /********************************************************************************
     ********************************************************************************
     *********************PRIVATE API**************************************************
     ********************************************************************************
     ********************************************************************************/


    internal fun factoryConstructorEvent(dataItem: DataSnapshot): Event {
        // Builds an Event from a composite snapshot. The "event" child is the base object, and the
        // sibling "competition", "eventType" and "live" children are attached to it. The "live"
        // child is always passed on, even when the node has none.
        return Event().build(dataItem.child("event")).apply {
            competition = Competition().build(dataItem.child("competition"))
            eventType = EventType().build(dataItem.child("eventType"))
            match = Event.Match.getFromDataSnapshot(dataItem.child("live"))
        }
    }

    /**
     * JsonObject twin of the DataSnapshot version, used on cache hits. "event", "competition" and
     * "eventType" must be present as objects.
     */
    internal fun factoryConstructorEvent(jsonItem: JsonObject): Event {
        return Event().build(jsonItem.getAsJsonObject("event")).apply {
            competition = Competition().build(jsonItem.getAsJsonObject("competition"))
            eventType = EventType().build(jsonItem.getAsJsonObject("eventType"))

            // match is set only when "live" exists, so cached events without it keep Event's
            // default match.
            if(jsonItem.has("live"))
                match = Event.Match.getFromJsonObject(jsonItem.getAsJsonObject("live"))
        }
    }



    /*********************EXECUTE QUERIES**************************/

    /**
     * executeQueryByFirebase: base function to execute firebase query
     * @param query A query to retrieve data by firebase engine
     * @param factory Factory to be used to convert in response
     * @param callbackSuccess Callback to be executed when the response type must be list
     * @param callbackFailure Callback to be executed if there is an error
     * @param function A function applied to the mapped list before it is returned
     */
    internal fun <BetfairClass: BetfairObject> executeQueryByFirebase(query: Query,
                                                             factory: BetfairFactory<BetfairClass>,
                                                             callbackSuccess: (ArrayList<BetfairClass>) -> Unit,
                                                             callbackFailure: () -> Unit,
                                                             function : ((ArrayList<BetfairClass>) -> ArrayList<BetfairClass>)= {arrayList ->
                                                                 arrayList}) {
        // A single-value listener fires once and is then removed. One call gives at most one
        // callbackSuccess or callbackFailure.
        query.addListenerForSingleValueEvent(ValueEventResponse({ dataSnapshot: DataSnapshot ->
            val list = ArrayList<BetfairClass>()
            // Children are visited in the order Firebase returns them for this query, so the list
            // keeps the query's ordering.
            dataSnapshot.children.forEach { dataItem: DataSnapshot ->
                list.add(factory.build(dataItem).apply {
                    // Stores the source snapshot on each object. Objects built from the cache in
                    // the getters above don't get this.
                    this.dataSnapshot = dataItem
                })
            }
            // The pre-processor runs once on the full list before the caller sees it.
            callbackSuccess(function(list))
        }, callbackFailure))
    }

    /**
     * List overload for composite nodes: each child is turned into an object by
     * factoryConstructor. The factory argument is not used inside this overload.
     */
    internal fun <BetfairClass: BetfairObject> executeQueryByFirebase(query: Query,
                                        factory: BetfairFactory<BetfairClass>,
                                        factoryConstructor: (DataSnapshot) -> (BetfairClass),
                                        callbackSuccess: (ArrayList<BetfairClass>) -> Unit,
                                        callbackFailure: () -> Unit,
                                        function : ((ArrayList<BetfairClass>) -> ArrayList<BetfairClass>)= {arrayList ->
                                            arrayList}) {
        query.addListenerForSingleValueEvent(ValueEventResponse({ dataSnapshot: DataSnapshot ->
            val list = ArrayList<BetfairClass>()
            // factoryConstructor's result is added as it is, so dataSnapshot is not set here,
            // unlike the first overload.
            dataSnapshot.children.forEach { dataItem: DataSnapshot -> list.add(factoryConstructor(dataItem)) }
            callbackSuccess(function(list))
        }, callbackFailure))
    }

    /**
     * Single-object overload used by getEventType, getCompetition and getEvent. The snapshot is
     * the item node itself, not a parent of items.
     */
    internal fun <BetfairClass: BetfairObject> executeQueryByFirebase(query: Query,
                                                                     factory: BetfairFactory<BetfairClass>,
                                                                     callbackSuccess: (BetfairClass) -> Unit,
                                                                     callbackFailure: () -> Unit) {
        // Hands the snapshot to mapItem together with a builder, callbackSuccess and
        // callbackFailure. mapItem decides which callback the caller gets.
        query.addListenerForSingleValueEvent(ValueEventResponse({ dataSnapshot: DataSnapshot ->

                dataSnapshot.mapItem({dataItem: DataSnapshot ->
                    return@mapItem factory.build(dataItem).apply {
                        // As in the list overload, the source snapshot is kept on the built
                        // object.
                        this.dataSnapshot = dataItem
                    }
                },callbackSuccess, callbackFailure)
        }, callbackFailure))
    }
}
