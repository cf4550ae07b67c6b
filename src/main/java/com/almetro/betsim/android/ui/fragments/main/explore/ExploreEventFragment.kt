/*
 * Shows the events of one event type and competition in an expandable list grouped under date
 * headings, and keeps each row's match score live. onCreate reads the event type and competition
 * from the fragment arguments. onViews requests the events and builds the adapter, and onResponse
 * passes the reply to loadEvents, which groups the events, shows them and starts live tracking.
 * Each event's tracking listener is kept in a map so that removeListener can unregister it from
 * the view model on pause, detach and destroy. Tapping an event opens EventActivity, and tapping
 * the breadcrumb goes back to the competition list.
 */
package com.almetro.betsim.android.ui.fragments.main.explore

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.adapters.EventAdapter
import com.almetro.betsim.android.ui.fragments.main.ExploreBaseFragment
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener
import com.almetro.betsim.android.ui.interfaces.OnClickEventListener
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import com.almetro.betsim.android.viewmodel.BetfairViewModel

@RequireViewModel(BetfairViewModel::class)
class ExploreEventFragment : ExploreBaseFragment() {

    companion object {
        /**
         * Goes back by replacing the explore tab's container with a new
         * ExploreCompetitionFragment. Only the event type is copied into that fragment's
         * arguments; the competition is left out.
         */
        fun back(activity: FragmentActivity, arguments: Bundle) {
            val fragment = ExploreCompetitionFragment()
            val transaction = activity.supportFragmentManager.beginTransaction()
            // The enter-from-left and exit-to-right pair makes the change slide like a backward
            // step. The second pair applies only when the transaction is popped.
            transaction.setCustomAnimations(R.anim.transition_slide_enter_from_left, R.anim.transition_slide_exit_to_right,
                R.anim.transition_slide_enter_from_right, R.anim.transition_slide_exit_to_left)
            val bundle = Bundle()
            bundle.putSerializable("eventType", arguments.getSerializable("eventType"))
            fragment.arguments = bundle
            val layout = activity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore)
            transaction.replace(layout.id, fragment).commit()
        }
    }

    private lateinit var eventAdapter: EventAdapter
    /**
     * Maps each tracked event to its listener, so removeListener can hand the same instance back
     * to the view model. Entries keep insertion order.
     */
    private val onTrackLiveEventListeners: MutableMap<Event, TrackLiveMatchEventChanged> = LinkedHashMap()
    private lateinit var eventType: EventType
    private lateinit var competition: Competition

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExploreActivity.setCurrentExploreFragment(this::class.java.name)
        // Both keys must be present. A missing bundle or key makes the cast of null to a non-null
        // type throw here.
        eventType = arguments?.getSerializable("eventType") as EventType
        competition = arguments?.getSerializable("competition") as Competition
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_event, container, false)
    }


    // =====================
    // Override
    // =====================

    override fun onViews() {
        showLoader()
        viewModel.requestGetEvents(eventType, competition)

        // onListener sets a click listener on this adapter. onViews must therefore run first, or
        // the lateinit access throws.
        eventAdapter = EventAdapter(baseActivity)
        requireView().findViewById<ExpandableListView>(R.id.listview_events)?.setAdapter(eventAdapter)

        // The breadcrumb reads as the event type name, " / ", then the competition's display name.
        requireView().findViewById<TextView>(R.id.breadcrum).text = StringBuilder().append(eventType.getName(activity!!)).append(" / ").append(competition.getDisplayName(activity!!)).toString()
    }

    override fun onListener() {
        requireView().findViewById<TextView>(R.id.breadcrum).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // An empty bundle stands in for null arguments, so back() still runs, with no
                // event type to pass on.
                back(baseActivity, arguments ?: Bundle())
            }
        })
        eventAdapter.setOnItemClickListener(object : OnClickEventListener {
            override fun onClick(event: Event) {
                intentEventActivity(eventType, competition, event)
            }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEvents {
            loadEvents(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        removeListener()
    }

    override fun onDetach() {
        super.onDetach()
        removeListener()
    }

    /**
     * Live tracking stops as soon as the fragment pauses, not only when it is detached or
     * destroyed.
     */
    override fun onPause() {
        super.onPause()
        removeListener()
    }


    // =====================
    // INFLATE VIEW
    // =====================

    private fun loadEvents(events : List<Event>) {
        // An empty result shows the no-data layout and returns before the adapter, the tracking or
        // hideLoader run.
        if (events.isEmpty()) {
            showLayoutNotData()
            return
        }
        // For example, events dated day A, day B, day A give the headings [A, B], with two events
        // under A and one under B.
        val (clusteredDateStrings, clusteredEvents) = clusterUpSorting(events)
        eventAdapter.setItems(clusteredDateStrings, clusteredEvents)
        // Tracking is registered for each event, not for each group, so every row gets its own
        // listener.
        for (event in events) {
            trackLive(event)
        }
        // Every group is expanded, so all headings open with their events visible.
        for (i : Int in 0 until clusteredDateStrings.size) {
            requireView().findViewById<ExpandableListView>(R.id.listview_events)?.expandGroup(i)
        }
        hideLoader()
    }

    private fun clusterUpSorting(events : List<Event>) : Pair<ArrayList<String>, HashMap<String, ArrayList<Event>>> {
        val clusteredDateStrings = ArrayList<String>()
        val clusteredEvents : HashMap<String, ArrayList<Event>> = HashMap<String, ArrayList<Event>>()
        for (event in events) {
            var date = event.date.getDateFriendly(baseActivity)
            // Events that are in play, or that are dated before now, share one key instead of
            // their day label, so they form a single group.
            if (event.status == Event.Status.IN_PLAY || event.date.beforeDate(DateUtil())) {
                date = R.string.ui_label_in_play.toString()
            }
            // The list keeps headings in the order they are first seen, because the HashMap has no
            // order. The order of the input therefore decides the order of the headings.
            if (clusteredDateStrings.indexOf(date) < 0) {
                clusteredDateStrings.add(date)
            }
            if (clusteredEvents.containsKey(date).not()) {
                clusteredEvents[date] = ArrayList<Event>()
            }
            clusteredEvents[date]?.add(event)
        }
        return Pair(clusteredDateStrings, clusteredEvents)
    }

    private fun trackLive(event : Event) {
        // An added or changed match updates this event's score in the adapter, and removal drops
        // the event's row.
        val onTrackLiveEventListener = TrackLiveMatchEventChanged(object : OnChangeMatchEventListener {
            override fun onAdded(match: Event.Match) {
                eventAdapter.updateMatchScore(event, match)
            }

            override fun onChanged(match: Event.Match) {
                eventAdapter.updateMatchScore(event, match)
            }

            override fun onRemoved() {
                eventAdapter.removeEvent(event)
            }
        })
        onTrackLiveEventListeners[event] = onTrackLiveEventListener
        viewModel.addChildEventListenerInPlayEvents(event, onTrackLiveEventListener)
    }

    private fun removeListener() {
        // Only the view model registrations are undone; the entries stay in the map.
        for ((event, listener) in onTrackLiveEventListeners) {
            viewModel.removeEventListenerInPlayEvents(event, listener)
        }
    }

    private fun intentEventActivity(eventType: EventType, competition: Competition, event: Event) {
        // The three objects are passed as serializable extras under the same keys the fragment
        // arguments use.
        val intent = Intent(context, EventActivity::class.java)
        intent.putExtra("eventType", eventType)
        intent.putExtra("competition", competition)
        intent.putExtra("event", event)
        baseActivity.startActivity(intent)
    }
}
