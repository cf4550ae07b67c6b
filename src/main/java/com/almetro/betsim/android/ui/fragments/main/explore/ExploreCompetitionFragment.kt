/*
 * Shows the competitions of one event type in an expandable list grouped by region. onCreate reads
 * the event type from the arguments. onViews shows a loader, asks BetfairViewModel for
 * competitions and attaches an empty CompetitionAdapter. onResponse registers the callback that
 * fills that adapter. Clicking a competition passes the list's first visible position and the
 * competition's group index to loadFragmentEvents, while the breadcrumb returns to the event-type
 * list.
 */
package com.almetro.betsim.android.ui.fragments.main.explore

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
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.adapters.CompetitionAdapter
import com.almetro.betsim.android.ui.fragments.main.ExploreBaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickCompetitionListener
import com.almetro.betsim.android.viewmodel.BetfairViewModel

@RequireViewModel(BetfairViewModel::class)
class ExploreCompetitionFragment: ExploreBaseFragment() {

    private lateinit var eventType : EventType
    private lateinit var competitionAdapter: CompetitionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExploreActivity.setCurrentExploreFragment(javaClass.name)
        // The cast throws if the "eventType" argument is missing or holds another type, so callers
        // must always supply it.
        eventType = arguments?.getSerializable("eventType") as EventType
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    = inflater.inflate(R.layout.fragment_explore_competition, container, false)

    override fun onViews() {
        showLoader()
        viewModel.requestGetCompetitions(eventType)
        requireView().findViewById<TextView>(R.id.breadcrum)?.let { it.text = eventType.getName(baseActivity) }
        competitionAdapter = CompetitionAdapter(baseActivity)
        requireView().findViewById<ExpandableListView>(R.id.listview_competitions)?.let { it.setAdapter(competitionAdapter) }
    }

    override fun onListener() {
        requireView().findViewById<TextView>(R.id.breadcrum)?.let { it.setOnClickListener { back(baseActivity) } }
        // competitionAdapter is lateinit and only set in onViews, so onViews must run before
        // onListener.
        competitionAdapter.setOnItemClickListener(object : OnClickCompetitionListener {
            override fun onClick(competition: Competition) {
                // Falls back to position 0 when the list view is not found.
                val firstVisiblePosition = requireView().findViewById<ExpandableListView>(R.id.listview_competitions)?.firstVisiblePosition
                loadFragmentEvents(eventType, competition
                    , firstVisiblePosition?:0, competitionAdapter.getGroupPosition(competition.region))
            }
        })
    }

    override fun onResponse() {
        viewModel.onResponseCompetitions {
            loadCompetitions(it)
        }
    }

    private fun loadCompetitions(competitions: List<Competition>) {
        // With no competitions the no-data layout is shown and the adapter is left unfilled.
        if (competitions.isEmpty()) {
            showLayoutNotData()
        } else {
            // Example: regions [Spain, International, Italy, Spain] give keys [International,
            // Spain, Italy], with both Spain competitions kept in input order under one key.
            val (keys, pairs) = clusterUpSorting(competitions)
            competitionAdapter.setItems(keys, pairs)
            requireView().findViewById<ExpandableListView>(R.id.listview_competitions)?.let {
                expandGroupInExpandableListView(it)
                setItemPositionPreviousInListView(it)
            }
            hideLoader()
        }
    }

    // Groups competitions by region, putting the "International" region first
    private fun clusterUpSorting(competitions: List<Competition>): Pair<ArrayList<String>, HashMap<String, ArrayList<Competition>>> {
        val keys: ArrayList<String> = ArrayList()
        val pairs: HashMap<String, ArrayList<Competition>> = HashMap()
        for(competition in competitions) {
            val key = competition.region
            // The first pass takes only "International" entries, so that key is added before any
            // other region and sits at index 0.
            if (key != "International") continue
            if(keys.indexOf(key) < 0) keys.add(key)
            if (!pairs.containsKey(key)) pairs[key] = arrayListOf()
            pairs[key]?.add(competition)
        }
        for(competition in competitions) {
            val key = competition.region
            // The second pass adds the other regions in the order they are first seen;
            // keys.indexOf is a linear scan for each competition.
            if (key == "International") continue
            if(keys.indexOf(key) < 0) keys.add(key)
            if (!pairs.containsKey(key)) pairs[key] = arrayListOf()
            pairs[key]?.add(competition)
        }
        return Pair(keys, pairs)
    }

    companion object {
        /**
         * Replaces whatever fills the explore tab container with a new ExploreEventTypeFragment,
         * using slide animations. The transaction is not added to the back stack.
         */
        fun back(activity: FragmentActivity) {
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.setCustomAnimations(R.anim.transition_slide_enter_from_left, R.anim.transition_slide_exit_to_right
                , R.anim.transition_slide_enter_from_right, R.anim.transition_slide_exit_to_left)
            ft.replace(activity.findViewById<LinearLayout>(R.id.main_tabhost_tab_explore).id, ExploreEventTypeFragment())
            ft.commit()
        }
    }
}
