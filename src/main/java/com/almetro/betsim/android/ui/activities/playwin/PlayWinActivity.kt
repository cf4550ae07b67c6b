/*
 * Shows a carousel of game competitions that advances on its own above a list of games loaded page
 * by page. onViews attaches the adapters, asks the view model for competitions, starts the
 * carousel timer, and requests the first games page only after the native ad has loaded. The view
 * model reports back through the onSuccess and onError methods. Scrolling to the bottom requests
 * the next page unless all pages are loaded or a request is running.
 */
package com.almetro.betsim.android.ui.activities.playwin

import android.content.Intent
import android.os.Handler
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.extensions.addWithIndexIf
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.onScrollBottom
import com.almetro.betsim.android.extensions.postDelayed
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.adapters.GameCompetitionPageAdapter
import com.almetro.betsim.android.ui.adapters.GamesAdapter
import com.almetro.betsim.android.viewmodel.PlayWinViewModel
import com.almetro.betsim.android.viewmodel.io.activities.PlayWinViewIO
import java.util.Timer
import java.util.TimerTask

@RequireViewModel(PlayWinViewModel::class)
class PlayWinActivity :
    BaseActivity<PlayWinViewModel>(R.layout.activity_play_win),
    PlayWinViewIO {

    private val gamesAdapter = GamesAdapter()
    private val gameCompetitionPageAdapter by lazy { GameCompetitionPageAdapter(this@PlayWinActivity) }
    /**
     * A java.util.Timer cannot be scheduled again once cancelled, so initTimer must run only once
     * for each activity instance.
     */
    private val timer = Timer()
    /**
     * These getters call findViewById on every access and cache nothing.
     */
    private val recyclerView_activityPlayWin_recyclerGames: RecyclerView get() = findViewById(R.id.recyclerView_activityPlayWin_recyclerGames)
    private val viewPager2_activityPlayWin_viewPagerCompetitions: ViewPager2 get() = findViewById(R.id.viewPager2_activityPlayWin_viewPagerCompetitions)
    private val nestedScrollView_activityPlayWin_scrollView: NestedScrollView get() = findViewById(R.id.nestedScrollView_activityPlayWin_scrollView)
    private val progressBar_activityPlayWin_progressGames: ProgressBar get() = findViewById(R.id.progressBar_activityPlayWin_progressGames)

    override fun onViews() {
        recyclerView_activityPlayWin_recyclerGames.adapter = gamesAdapter
        viewPager2_activityPlayWin_viewPagerCompetitions.adapter = gameCompetitionPageAdapter
        viewModel.getGameCompetitions()
        initTimer()
        // The first games request waits for the ad callback, so onSuccessGetGames can find the ad
        // when the first page arrives.
        viewModel.loadFacebookNativeAd("YOUR_FACEBOOK_PLACEMENT_ID") {
            viewModel.getGames()
        }
    }

    override fun onListeners() {
        gamesAdapter.setOnClickItemListener { game -> onClickGame(game) }
        gameCompetitionPageAdapter.setClickItemListener { competition -> onClickGameCompetition(competition) }
        viewPager2_activityPlayWin_viewPagerCompetitions.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Only a user drag stops auto-advance, and it does not restart for the life of
                // this activity.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    cancelTimer()
                }
            }
        })
        nestedScrollView_activityPlayWin_scrollView.onScrollBottom { lastChild ->

            if (viewModel.isAlreadyLoadedAll) {
                return@onScrollBottom
            }

            // Skipping here keeps repeated bottom-scroll events from sending overlapping page
            // requests.
            if (viewModel.isRequestInProgress) {
                return@onScrollBottom
            }

            progressBar_activityPlayWin_progressGames.visible()
            // The delay gives the newly visible progress bar time to be laid out, so its height
            // counts in the scroll target.
            postDelayed(100L) {
                nestedScrollView_activityPlayWin_scrollView.smoothScrollTo(
                    0,
                    lastChild.height + progressBar_activityPlayWin_progressGames.height
                )
            }
            postDelayed(500L) {
                viewModel.getGames()
            }
        }
    }

    override fun onResponse() {
        //not used
    }

    override fun onSuccessGetCompetitions(competitions: List<GameCompetition>) {
        gameCompetitionPageAdapter.setItems(competitions)
        viewPager2_activityPlayWin_viewPagerCompetitions.visible()
    }

    override fun onErrorGetCompetitions() {
        viewPager2_activityPlayWin_viewPagerCompetitions.gone()
    }

    override fun onSuccessGetGames(games: List<Game>) {
        progressBar_activityPlayWin_progressGames.gone()
        // An empty page only hides the progress bar and leaves the existing list as it is.
        if (games.isNullOrEmpty()) {
            return
        }
        recyclerView_activityPlayWin_recyclerGames.visible()
        val facebookAd = viewModel.getFacebookAds()
        if (facebookAd != null) {
            // The ad goes in at index 1 only while the adapter is still empty, which is the first
            // page. For example, 10 games become 11 items with the ad second.
            gamesAdapter.addItems(
                games.toMutableList()
                    .addWithIndexIf(1, facebookAd, gamesAdapter.itemCount == 0)
            )
        } else {
            gamesAdapter.addItems(games.toMutableList())
        }
    }

    /**
     * The progress bar is hidden on every failure, so a later scroll to the bottom can show it
     * again.
     */
    override fun onErrorGetGames() {
        progressBar_activityPlayWin_progressGames.gone()
        // Games already shown stay, so the list can still be scrolled to ask for the page again.
        if (gamesAdapter.itemCount == 0) recyclerView_activityPlayWin_recyclerGames.gone()
    }


    private fun onClickGame(game: Game) {
        startActivity(GameActivity.buildIntent(this@PlayWinActivity, game.id))
    }

    private fun onClickGameCompetition(gameCompetition: GameCompetition) {
        startActivity(GameCompetitionActivity.buildIntent(this@PlayWinActivity, gameCompetition))
    }


    private fun initTimer() {
        // Advances the competitions pager to the next page, wrapping back to the first one
        val update = Runnable {
            viewPager2_activityPlayWin_viewPagerCompetitions.currentItem =
                when (gameCompetitionPageAdapter.itemCount - 1 > viewPager2_activityPlayWin_viewPagerCompetitions.currentItem) {
                    true -> viewPager2_activityPlayWin_viewPagerCompetitions.currentItem + 1
                    else -> 0
                }
        }
        // Handler() binds to the looper of the calling main thread. TimerTask.run executes on the
        // timer's own thread, so the view update is posted here.
        val handler = Handler()
        timer.schedule(object : TimerTask() {
            override fun run() {
                handler.post(update)
            }
        }, 4000L, 5000L)
    }

    private fun cancelTimer() {
        // Timer.cancel may be called again, so onDestroy still works after a drag has already
        // cancelled the timer.
        timer.purge()
        timer.cancel()
    }


    override fun onDestroy() {
        super.onDestroy()
        cancelTimer()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // When the previous screen was not an ExploreActivity, an ExploreActivity is started after
        // super finishes this one.
        if (previousActivity is ExploreActivity) {
            return
        }
        startActivity(Intent(this@PlayWinActivity, ExploreActivity::class.java))
    }
}
