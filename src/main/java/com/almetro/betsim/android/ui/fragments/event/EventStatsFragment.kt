/*
 * Shows aggregate statistics for one event: team names, total amount and users, and a content area
 * that holds either a ranking child fragment or a detail stats child fragment. The event comes in
 * through the arguments written by create. The host then calls initialize with the markets and the
 * user's total, which asks the view model for stats. The success observer fills the totals and
 * passes data to both children, while an error reaches only the ranking child. The switch listener
 * swaps which child fills the content area.
 */
package com.almetro.betsim.android.ui.fragments.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.responses.EventStatsResponse
import com.almetro.betsim.android.data.network.models.responses.ServiceErrorResponse
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.custom.SwitchButton
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.viewmodel.fragment.EventStatsViewModel

@RequireViewModel(value = EventStatsViewModel::class)
class EventStatsFragment : BaseFragment<EventStatsViewModel>() {

    /*=============================================================================
    | Parameters
    =============================================================================*/

    private var currentUserTotalAmount: Long = 0

    private var event: Event? = null
    /**
     * Stays empty until initialize gets a non-empty list, so a non-empty value also means stats
     * were already requested for those markets.
     */
    private var markets: List<Market> = emptyList()

    private val eventUserRankingFragment = EventUserRankingFragment()
    /**
     * This is a var because onViews replaces it with an instance built from the event. The default
     * instance stays in use only when the event is null.
     */
    private var eventDetailStatsFragment = EventDetailStatsFragment()


    /*=============================================================================
    | Companion Object
    =============================================================================*/

    companion object {

        fun create(
            event: Event
        ): EventStatsFragment {
            val bundle = Bundle().apply {
                // The key must match the one read back in onCreate.
                putParcelable("event", event)
            }
            val fragment = EventStatsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }


    /*=============================================================================
    | Lifecycles methods
    =============================================================================*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // The !! throws if arguments exist without an event, so build the fragment through
            // create. If arguments are null, event stays null and onViews and initialize do
            // nothing.
            event = getParcelable("event")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_event_stats, container, false)
    }


    /*=============================================================================
    | BaseFragment methods
    =============================================================================*/

    override fun onViews() {
        event?.apply {
            // Team names
            view?.findViewById<TextView>(R.id.textView_fragmentEventStats_textTeamLocalName)?.apply {
                text = getHomeTeam(baseActivity)
            }
            view?.findViewById<TextView>(R.id.textView_fragmentEventStats_textTeamAwayName)?.apply {
                text = getAwayTeam(baseActivity)
            }

            // Switch button
            view?.findViewById<SwitchButton>(R.id.switchButton_fragmentEventStats_switchButton)?.apply {
                // Starts unchecked to match the ranking fragment, which is rendered as the default
                // content just below.
                unCheck()
            }

            // Default Fragment into Content
            renderFragmentIntoSwitchContent(eventUserRankingFragment)

            // Detail stats fragment for this event
            eventDetailStatsFragment = EventDetailStatsFragment.create(event = this)
        }
    }

    override fun onListener() {
        // Switch button
        view?.findViewById<SwitchButton>(R.id.switchButton_fragmentEventStats_switchButton)?.apply {
            setOnSwitchListener {
                // Checked (true) shows the detail stats; unchecked shows the ranking.
                val fragmentToRender = if (it) { eventDetailStatsFragment } else { eventUserRankingFragment }
                renderFragmentIntoSwitchContent(fragment = fragmentToRender)
            }
        }
    }

    override fun onResponse() {
        viewModel.responseEventStatsLiveData.apply {
            observeSuccess(
                owner = this@EventStatsFragment,
                onResponse = { onSuccessGetEventStatsResponse(eventStatsResponse = it) }
            )
            // Errors go only to the ranking child; the detail child gets no error state.
            observeError(
                owner = this@EventStatsFragment,
                callback = { onErrorGetEventStatsResponse(serviceErrorResponse = it) }
            )
        }
    }


    /*=============================================================================
    | Initialize
    =============================================================================*/

    fun initialize(markets: List<Market>, currentUserTotalAmount: Long) {
        this.currentUserTotalAmount = currentUserTotalAmount

        event?.apply {
            // This checks the stored list, not the parameter. Once a non-empty list is stored,
            // later calls only refresh the ranking with the new total and show the switch, without
            // a new request.
            if (this@EventStatsFragment.markets.isNotEmpty()) {
                eventUserRankingFragment.refreshRender(currentUserTotalAmount = this@EventStatsFragment.currentUserTotalAmount)
                view?.findViewById<SwitchButton>(R.id.switchButton_fragmentEventStats_switchButton)?.apply {
                    visible()
                }
                return
            }

            view?.findViewById<SwitchButton>(R.id.switchButton_fragmentEventStats_switchButton)?.apply {
                // The switch is hidden when no markets are given. For example,
                // initialize(emptyList(), 500) hides the switch, stores the empty list and still
                // requests stats, so a later call with markets sends the request again.
                if (markets.isEmpty()) gone() else visible()
            }

            // The list is stored before the request so the success handler builds market stats
            // from this same list.
            this@EventStatsFragment.markets = markets
            viewModel.requestGetEventStats(
                eventId = this.id
            )
        }
    }


    /*=============================================================================
    | Response
    =============================================================================*/

    private fun onSuccessGetEventStatsResponse(eventStatsResponse: EventStatsResponse) {
        // This depends on the markets stored by initialize; a response arriving before that would
        // build from an empty list.
        val itemMarketStatsList = eventStatsResponse.buildListItemMarketStats(markets = markets)

        val totalAmount = eventStatsResponse.resultStats.totalAmount
        val totalUsers = eventStatsResponse.resultStats.totalUsers

        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_textTotalCurrencyValue)?.apply {
            // The total amount is shown abbreviated, while the user count is shown formatted in
            // full.
            text = Util.abbreviateValue(value = totalAmount)
        }
        view?.findViewById<TextView>(R.id.textView_fragmentEventStats_textTotalUsersValue)?.apply {
            text = Util.formatValue(value = totalUsers)
        }

        // Only the values of the ranking map are passed on, so its keys are dropped here.
        eventUserRankingFragment.renderData(
            ranking = eventStatsResponse.resultStats.ranking.map { it.value },
            currentUserTotalAmount = currentUserTotalAmount,
            totalUsers = totalUsers
        )
        eventDetailStatsFragment.renderData(
            itemsMarketStats = itemMarketStatsList,
            totalUsers = totalUsers
        )
    }

    private fun onErrorGetEventStatsResponse(serviceErrorResponse: ServiceErrorResponse) {
        eventUserRankingFragment.renderError()
    }


    /*=============================================================================
    | UI
    =============================================================================*/

    private fun renderFragmentIntoSwitchContent(fragment: Fragment) {
        view?.findViewById<LinearLayout>(R.id.frameLayout_fragmentEventStats_frameLayoutContent)?.apply {
            // Replaces whatever child sits in the container, using the container's own id.
            // commitAllowingStateLoss lets the swap run even after state is saved, but then the
            // change may not survive a restore. If the view is null, nothing happens.
            childFragmentManager.beginTransaction()
                .replace(id, fragment)
                .commitAllowingStateLoss()
        }
    }
}
