/*
 * Lists the event types and moves on to the competition list when one is tapped. onCreate marks
 * this fragment as the current explore fragment and passes 0 to setListViewItemPositionPrevious.
 * onViews shows the loader, requests the event types and attaches the adapter, and onResponse
 * passes the reply to loadEventTypes. A tap reads the list's first visible row and hands it to
 * loadFragmentCompetitions together with the chosen type.
 */
package com.almetro.betsim.android.ui.fragments.main.explore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.adapters.EventTypeAdapter
import com.almetro.betsim.android.ui.fragments.main.ExploreBaseFragment
import com.almetro.betsim.android.ui.interfaces.OnClickEventTypeListener
import com.almetro.betsim.android.viewmodel.BetfairViewModel

@RequireViewModel(BetfairViewModel::class)
class ExploreEventTypeFragment : ExploreBaseFragment() {

    private lateinit var eventTypeAdapter: EventTypeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExploreActivity.setCurrentExploreFragment(this::class.java.name)
        setListViewItemPositionPrevious(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_explore_main, container, false)
    }


    // =====================
    // Override
    // =====================

    override fun onViews() {
        showLoader()
        viewModel.requestGetEventTypes()
        eventTypeAdapter = EventTypeAdapter(baseActivity)
        // onListener sets its click listener on this adapter, so onViews has to run before it.
        requireView().findViewById<ListView>(R.id.main_explore_listview)?.adapter = eventTypeAdapter
    }

    override fun onListener() {
        eventTypeAdapter.setOnClickListener(object : OnClickEventTypeListener {

            override fun onClick(eventType: EventType) {
                // Falls back to 0 when the list view is not found.
                val firstVisiblePosition = requireView().findViewById<ListView>(R.id.main_explore_listview)?.firstVisiblePosition ?: 0
                loadFragmentCompetitions(eventType, firstVisiblePosition)
            }
        })
    }

    override fun onResponse() {
        viewModel.onResponseEventTypes {
            loadEventTypes(it)
        }
    }


    // =====================
    // INFLATE VIEW
    // =====================

    private fun loadEventTypes(eventTypes: List<EventType>) {
        // The loader is hidden before the empty check, so both branches leave it hidden until a
        // retry shows it again.
        hideLoader()
        if (eventTypes.isEmpty()) {
            // The retry shows the loader and sends the same requestGetEventTypes call as onViews.
            baseActivity.showDialogTryAgain {
                showLoader()
                viewModel.requestGetEventTypes()
            }
            showLayoutNotData()
            return
        }
        eventTypeAdapter.setItems(eventTypes)
        val listView = requireView().findViewById<ListView>(R.id.main_explore_listview)
        // The saved position is applied only after the items are set, and only when the list view
        // exists.
        if (listView != null) {
            setItemPositionPreviousInListView(listView)
        }
    }
}
