/*
 * Shows live events in an expandable list grouped by event type, and keeps each row's score
 * current. onViews shows the loader, asks the view model for in-play events and attaches the
 * adapter; the result arrives through the callback registered in onResponse, which runs
 * loadEvents. loadEvents groups the events, fills the adapter and registers one live listener per
 * event with the view model. Those listeners are kept in a map so that removeListener can
 * unregister them on pause, detach or destroy.
 */
package com.almetro.betsim.android.ui.fragments.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.extensions.sortBy
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.InPlayEventAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import com.almetro.betsim.android.viewmodel.BetfairViewModel

@RequireViewModel(BetfairViewModel::class)
class InPlayEventsFragment : BaseFragment<BetfairViewModel>() {

    /**
     * Created in onViews, so onListener and every live callback depend on onViews having run
     * first.
     */
    private lateinit var inPlayEventAdapter: InPlayEventAdapter
    /**
     * Each event is mapped to the listener registered for it, so removeListener can pass the same
     * pair back to the view model.
     */
    private val onTrackLiveEventListeners = mutableMapOf<Event, TrackLiveMatchEventChanged>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_events_in_play,container,false)
    }

    override fun onViews() {
        showLoader()
        // The request is sent before the adapter exists; the data is only applied when the
        // onResponse callback runs.
        viewModel.requestGetInPlayEvents()
        inPlayEventAdapter = InPlayEventAdapter(baseActivity)
        val listView = requireView().findViewById<ExpandableListView>(R.id.listview_tab_events_in_play)
        listView?.setAdapter(inPlayEventAdapter)
    }

    override fun onListener() {
        inPlayEventAdapter.setOnClickItemEventListener(object : OnClickEventListener {
            override fun onClick(event: Event) { intentEventActivity(event) }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEvents { loadEvents(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeListener()
    }

    override fun onDetach() {
        super.onDetach()
        removeListener()
    }

    override fun onPause() {
        super.onPause()
        removeListener()
    }

    private fun loadEvents(events: List<Event>) {
        // The title is set before the empty check, so an empty list still shows a count of zero.
        setTitle(events.size)

        if (events.isEmpty()) {
            showLayoutNotData()
            return
        }

        // Groups are the adapter's parent rows and each map entry holds that group's children,
        // keyed by event type id.
        val (eventTypes, eventsByTypeId) = clusterUpSorting(events)

       inPlayEventAdapter.setItems(eventTypes,eventsByTypeId)

        val listView = requireView().findViewById<ExpandableListView>(R.id.listview_tab_events_in_play)
        // Only the first group, the lowest type after sorting, is opened by default.
        listView?.expandGroup(0)

        // Every shown event gets its own live listener, so score changes and removals reach the
        // adapter row by row.
        events.forEach { event ->
            trackLive(event)
        }

        hideLoader()
    }


    /**
     * AGRUPAR LOS EVENTOS POR EVENT TYPE Y ORDENARLOS POR ID
     * @param events: (List<Event>): Lista de objeto de tipo Event.
     * */
    private fun clusterUpSorting(events: List<Event>): Pair<ArrayList<EventType>, HashMap<Int, ArrayList<Event>>> {
        val eventTypes = ArrayList<EventType>()
        val eventsByTypeId = hashMapOf<Int, ArrayList<Event>>()
        val eventTypesIds = arrayListOf<Int>()

        // Types are collected in first-seen order and then sorted. For example, events with type
        // ids 7, 1, 7 give types [7, 1] and the map {7: [first, third], 1: [second]}.
        for (event in events) {
            // The id list, not the EventType objects, detects duplicates, so two EventType
            // instances with the same id count as one group.
            if (eventTypesIds.indexOf(event.eventType.id) < 0) {
                eventTypes.add(event.eventType)
                eventTypesIds.add(event.eventType.id)
            }

            if (!eventsByTypeId.containsKey(event.eventType.id)) {
                eventsByTypeId[event.eventType.id] = arrayListOf()
            }

            eventsByTypeId[event.eventType.id]?.add(event)
        }

        return Pair(ArrayList(eventTypes.sortBy(EventType.SortBy.ID)), eventsByTypeId)
    }

    /**
     *  SE DEBE DE ACTUALIZAR EL TITULO DE LA CANTIDAD DE EVENTOS.
     *  @Parma len(Int): Cantidad de eventos a mostrar
     * */
    private fun  setTitle(len: Int) {
        val titleView = requireView().findViewById<TextView>(R.id.title_inplay_events)
        // len is passed both as the plural quantity and as the format argument, so the text shows
        // the number itself.
        titleView?.text = baseActivity.resources.getQuantityString(R.plurals.ui_msg_events_in_play, len, len)
    }

    /**
     * SE ABRE LA PATALLA DEL EVENTO.
     * */
    fun intentEventActivity(event: Event) {
        val intent = Intent(context, EventActivity::class.java)
        // The type and competition are sent as separate extras next to the event.
        intent.putExtra("event", event)
        intent.putExtra("eventType", event.eventType)
        intent.putExtra("competition", event.competition)
        baseActivity.startActivity(intent)
    }

    private fun trackLive(event: Event) {
        val onTrackLiveEventListener = TrackLiveMatchEventChanged(object :
            OnChangeMatchEventListener {

            // A removal deletes the row; an added or changed match only updates that event's
            // score.
            override fun onRemoved() { inPlayEventAdapter.removeEvent(event) }

            override fun onAdded(match: Event.Match) { inPlayEventAdapter.updateMatchScore(event, match) }

            override fun onChanged(match: Event.Match) { inPlayEventAdapter.updateMatchScore(event, match) }

        })

        onTrackLiveEventListeners[event] = onTrackLiveEventListener
        viewModel.addChildEventListenerInPlayEvents(event, onTrackLiveEventListener)
    }

    private fun removeListener() {
        onTrackLiveEventListeners.forEach {
            viewModel.removeEventListenerInPlayEvents(it.key, it.value)
        }
    }

}
