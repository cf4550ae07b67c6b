/*
 * Shows a two-page pager for the Event parcelable passed in the intent: a markets page and a stats
 * page. Selecting the markets page registers callbacks that record its loaded markets and the
 * user's in-progress bet total, then refreshes it. Selecting the stats page passes it whatever
 * those callbacks last recorded. Back from the stats page returns to the markets page. Otherwise
 * the activity goes back and opens ExploreActivity, unless that was the previous activity. Ads
 * load once MobileAds finishes initialising.
 */
package com.almetro.betsim.android.ui.activities.main

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.MobileAds
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.EventViewPagerAdapter
import com.almetro.betsim.android.ui.fragments.EventMarketsFragment
import com.almetro.betsim.android.ui.fragments.event.EventStatsFragment
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)
class EventActivity : BaseActivity<BaseViewModel>(R.layout.content_event) {

    /**
     * This is the sum of the in-progress bet values, computed as a Double and truncated to Long;
     * for example, 1.5 and 2.7 give 4.2, which becomes 4.
     */
    private var currentUserTotalAmount: Long = 0

    private val eventViewPagerAdapter: EventViewPagerAdapter by lazy {
        EventViewPagerAdapter(this)
    }

    /**
     * Pager positions index into this list, so position 0 must stay the markets fragment to match
     * INDEX_FRAGMENT_MARKETS.
     */
    private var fragments = listOf<Fragment>()
    private var markets = listOf<Market>()

    override fun onViews() {
        val event = intent.getParcelableExtra<Event?>("event")
        // Without an event, this returns before the adapter is attached, so the pager shows no
        // pages and fragments stays empty.
        event ?: return

        fragments = listOf(EventMarketsFragment(), EventStatsFragment.create(event))

        eventViewPagerAdapter.setFragments(fragments)

        findViewById<ViewPager2>(R.id.eventViewPager).adapter = eventViewPagerAdapter

        // loadAds runs in the initialisation callback and reads the fragments list assigned above.
        MobileAds.initialize(this) { loadAds() }
    }

    override fun onListeners() {
        findViewById<ViewPager2>(R.id.eventViewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                val fragment = fragments[position]

                if (fragment is EventMarketsFragment) {
                    fragment.apply {
                        // These callbacks are set again each time the markets page is selected.
                        this.setOnLoadMarkets {
                            markets = it
                        }

                        this.setOnLoadUserBetsInProgress {
                            currentUserTotalAmount = it.sumOf { bet -> bet.value.toDouble() }.toLong()
                        }
                        refreshMarkets()
                    }
                }
                if (fragment is EventStatsFragment) {
                    // If the markets page never reported, this passes an empty list and 0.
                    fragment.initialize(markets, currentUserTotalAmount)
                }
            }
        })
    }

    override fun onResponse() {}

    override fun onBackPressed() {
        // If the pager view is missing, the index falls back to 0.
        val currentItem = findViewById<ViewPager2>(R.id.eventViewPager)?.currentItem ?: 0
        if (fragments.getOrNull(currentItem) is EventStatsFragment) findViewById<ViewPager2>(R.id.eventViewPager).currentItem =
            INDEX_FRAGMENT_MARKETS
        else {
            super.onBackPressed()
            if (previousActivity is ExploreActivity) return
            startActivity(Intent(this, ExploreActivity::class.java))
        }
    }

    private fun loadAds() {
        fragments.forEach {
            if (it is EventMarketsFragment) it.loadAds()
        }
    }

    companion object {
        /**
         * This must equal the index of EventMarketsFragment in fragments.
         */
        private const val INDEX_FRAGMENT_MARKETS = 0;
    }
}
