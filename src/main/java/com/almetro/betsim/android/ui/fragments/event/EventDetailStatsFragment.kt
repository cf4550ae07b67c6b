/*
 * Shows how users split their picks on an event: a headline block for the match-odds market, then
 * a list of the event's other markets. Callers build it with create, which stores the event as a
 * parcelable argument that onCreate reads back. Data arrives through renderData, which may run
 * before the view exists; it stores the list and user count, and onViews replays them once the
 * layout is inflated before setting up the RecyclerView. Below a minimum user total the stats are
 * hidden behind a no-data text. Otherwise the match-odds market fills the home, away and optional
 * draw rows, and the remaining markets go to the adapter.
 */
package com.almetro.betsim.android.ui.fragments.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.ItemMarketStats
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.format
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.adapters.MarketStatsAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)
class EventDetailStatsFragment : BaseFragment<BaseViewModel>() {

    companion object {
        /**
         * renderData compares the total user count with this threshold: 19 users show the no-data
         * text, 20 show the stats.
         */
        private const val MIN_USERS_FOR_SHOW_STATS = 20
        /**
         * A main market with at least this many selections gets a draw row, read from index 1.
         * With only 2 selections the draw views are hidden.
         */
        private const val SIZE_SHOW_DRAW = 3
        fun create(event: Event): EventDetailStatsFragment {
            val args = Bundle()
            args.putParcelable("event", event)

            val eventDetailStatsFragment = EventDetailStatsFragment()
            eventDetailStatsFragment.arguments = args

            return eventDetailStatsFragment
        }
    }

    private var event: Event? = null

    private var totalUsers = 0

    private var itemsMarketStats: List<ItemMarketStats> = listOf()
    /**
     * Gets items only from renderData once a view exists, and onViews attaches it to the recycler.
     */
    private var marketStatsAdapter = MarketStatsAdapter()

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The !! makes a bundle without an "event" entry throw here. With no arguments at all,
            // event stays null and renderMainStats leaves the headline block untouched.
            event = arguments!!.getParcelable("event")!!
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_detail_stats, container, false)
    }

    override
    fun onViews() {

        // Replays whatever renderData stored before the view existed. If nothing came in,
        // totalUsers is still 0 and the no-data text is shown.
        renderData(itemsMarketStats, totalUsers)

        requireView().findViewById<RecyclerView>(R.id.recyclerView_fragmentEventDetailStats_recyclerMarkerStats)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_fragmentEventDetailStats_recyclerMarkerStats)?.layoutManager = LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView_fragmentEventDetailStats_recyclerMarkerStats)?.isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recyclerView_fragmentEventDetailStats_recyclerMarkerStats)?.adapter = marketStatsAdapter
    }

    /**
     * Before the fragment's view exists, this only stores the data for onViews to replay.
     */
    fun renderData(itemsMarketStats: List<ItemMarketStats>, totalUsers: Int) {
        this.itemsMarketStats = itemsMarketStats
        this.totalUsers = totalUsers
        view ?: return

        if (totalUsers < MIN_USERS_FOR_SHOW_STATS) {
            showTextNotData()
            return
        }
        showStats()
        renderMainStats()
        // The match-odds market is left out of the list because renderMainStats shows it above. A
        // null event is replaced by an empty Event() for the adapter.
        marketStatsAdapter.setItems(itemsMarketStats.filterNot { it.market.isTypeMatchOdds }, event?: Event())
    }

    private fun renderMainStats() {
        if (event != null) {
            val itemStats = getItemMarketStatsMain()
            if (itemStats != null) {
                // Home is taken as selection 0 and away as the last selection; with 3 selections
                // posVisitor is 2, leaving index 1 for the draw.
                val sizeSelections: Int = itemStats.market.selections.size
                val posVisitor = sizeSelections - 1
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textLocalTeamName)?.text = event?.getHomeTeam(baseActivity)
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textAwayTeamName)?.text = event?.getAwayTeam(baseActivity)

                val statsLocalTeam = itemStats.getSelectionStatsProgress(0)
                val statsAwayTeam = itemStats.getSelectionStatsProgress(posVisitor)

                // Progress is treated as a fraction: 0.625 times 100 is 62.5, rint rounds half to
                // even giving 62.0, and the bar is set to 62.
                requireView().findViewById<ProgressBar>(R.id.progressBar_fragmentEventDetailStats_progressLocalTeam)?.progress = Math.rint(statsLocalTeam.progress.times(100).toDouble()).toFloat().toInt()
                requireView().findViewById<ProgressBar>(R.id.progressBar_fragmentEventDetailStats_progressAwayTeam)?.progress = Math.rint(statsAwayTeam.progress.times(100).toDouble()).toFloat().toInt()
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textQuantityUserLocal)?.text = Util.abbreviateValue(statsLocalTeam.users)
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textQuantityUserAway)?.text = Util.abbreviateValue(statsAwayTeam.users)
                // The percent text runs the unrounded product through the format extension, not
                // the rounded bar value, so the text and the bar can differ.
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textLocalTeamPercent)?.text = statsLocalTeam.progress.times(100).format() + "%"
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textAwayTeamPercent)?.text = statsAwayTeam.progress.times(100).format() + "%"

                // Returning here skips every draw update, so only the home and away rows are
                // filled for a two-way market.
                if (sizeSelections < SIZE_SHOW_DRAW) {
                    requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textDraw)?.gone()
                    requireView().findViewById<ProgressBar>(R.id.progressBar_fragmentEventDetailStats_progressDraw)?.gone()
                    requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textQuantityUserDraw)?.gone()
                    requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textDrawPercent)?.gone()
                    return
                }

                val statsDraw = itemStats.getSelectionStatsProgress(1)
                requireView().findViewById<ProgressBar>(R.id.progressBar_fragmentEventDetailStats_progressDraw)?.progress = Math.rint(statsDraw.progress.times(100).toDouble()).toFloat().toInt()
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textQuantityUserDraw)?.text = Util.abbreviateValue(statsDraw.users)
                requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textDrawPercent)?.text = statsDraw.progress.times(100).format() + "%"
            }
        }
    }

    /**
     * Returns the first match-odds market in the list. If there is none it returns null, and
     * renderMainStats then changes no headline views.
     */
    private fun getItemMarketStatsMain(): ItemMarketStats? {
        for (item in itemsMarketStats) {
            if (item.market.isTypeMatchOdds) return item
        }
        return null
    }

    /**
     * This and showStats switch the stats block and the no-data text in opposite directions, so
     * later renderData calls can move between the two states.
     */
    private fun showTextNotData() {
        requireView().findViewById<LinearLayout>(R.id.linearLayout_fragmentEventDetailStats_contentStats)?.gone()
        requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textNotInfo)?.visible()
    }

    private fun showStats() {
        requireView().findViewById<LinearLayout>(R.id.linearLayout_fragmentEventDetailStats_contentStats)?.visible()
        requireView().findViewById<TextView>(R.id.textView_fragmentEventDetailStats_textNotInfo)?.gone()
    }

    override
    fun onListener() {
    }

    override
    fun onResponse() {

    }
}
