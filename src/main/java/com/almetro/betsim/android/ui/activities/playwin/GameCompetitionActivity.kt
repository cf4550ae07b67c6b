/*
 * Shows one game competition's details and a paged leaderboard, with the signed-in user's own high
 * score merged into it and a native ad slot on the first page. The competition arrives as a
 * serializable intent extra and is stored in the view model, and every view and dialog reads it
 * back from there. Each onResume shows the progress bar and requests a ranking page once the ad
 * load callback runs. Scrolling to the bottom requests further pages until the loaded count
 * reaches the server's total. Results come back through the GameCompetitionViewIO callbacks, which
 * merge the user's row and the ad before appending to the adapter.
 */
package com.almetro.betsim.android.ui.activities.playwin

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.analytics.UserRank
import com.almetro.betsim.android.data.persistence.entities.GameCompetition
import com.almetro.betsim.android.data.persistence.entities.UserRankCompetition
import com.almetro.betsim.android.extensions.addWithIndexIf
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.extensions.onScrollBottom
import com.almetro.betsim.android.extensions.postDelayed
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.UserRankAdapter
import com.almetro.betsim.android.ui.dialogs.GameCompetitionTableRewardDialog
import com.almetro.betsim.android.ui.dialogs.modalview.MessageModalViewDialog
import com.almetro.betsim.android.viewmodel.GameCompetitionViewModel
import com.almetro.betsim.android.viewmodel.io.activities.GameCompetitionViewIO

import kotlin.Pair

@RequireViewModel(GameCompetitionViewModel::class)
class GameCompetitionActivity : BaseActivity<GameCompetitionViewModel>(R.layout.activity_game_competition),
    GameCompetitionViewIO {

    /**
     * One adapter holds every page loaded so far, and its itemCount is read as the loaded count by
     * the paging and completion checks.
     */
    private val userRankingAdapter = UserRankAdapter(1, R.drawable.ic_baseline_stars)

    override fun onIntentExtras() {
        super.onIntentExtras()
        try {
            // A missing extra, or any exception thrown while checking for it, closes the screen,
            // and only the exception case is reported to Crashlytics, so setCompetition runs only
            // when the extra is present.
            if (!intent.hasExtra(EXTRA_COMPETITION)) {
                onBackPressed(); return
            }
        } catch (e: java.lang.Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            onBackPressed(); return
        }

        viewModel.setCompetition(intent.extras?.getSerializable(EXTRA_COMPETITION) as GameCompetition)
    }

    override fun onViews() {
        // With no competition stored, the title and cover are left unset.
        viewModel.getCompetition()?.let {
            val lang = viewModel.getUserLang()
            findViewById<TextView>(R.id.textView_activityGameCompetition_textCompetitionTitle).text = it.name.getLang(lang)
            findViewById<ImageView>(R.id.imageView_activityGameCompetition_imageCompetitionCover).loadImageUrl(it.image.getLang(lang))
        }

        with(findViewById<RecyclerView>(R.id.recyclerView_activityGameCompetition_recyclerRanking)) {
            adapter = userRankingAdapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the extra again, so the competition is set anew each time the screen resumes.
        onIntentExtras()

        findViewById<ProgressBar>(R.id.progressBar_activityGameCompetition_progressBarRanking).visible()

        // The ranking request is made inside the ad-load callback, so the ad result is asked for
        // before the first page is handled.
        viewModel.loadFacebookNativeAd("YOUR_FACEBOOK_NATIVE_AD_PLACEMENT_ID") {
            viewModel.getRanking()
        }
    }

    override fun onListeners() {
        findViewById<Button>(R.id.materialButton_activityGameCompetition_buttonPlay).setOnClickListener {
            viewModel.getCompetition()?.let {
                startActivity(PlayGameActivity.buildIntent(this, it.gameId, it.playUrl, it.id))
            }
        }

        findViewById<Button>(R.id.button_activityGameCompetition_buttonTableReward).setOnClickListener {
            openGameCompetitionTableRewardDialog()
        }

        findViewById<Button>(R.id.button_activityGameCompetition_buttonDescription).setOnClickListener {
            openModalDescriptionDialog()
        }

        findViewById<NestedScrollView>(R.id.nestedScrollView_activityGameCompetition_scrollView).onScrollBottom {

            // Paging stops once all rows are loaded, and a scroll that arrives while a request is
            // in progress is ignored.
            if (isLoadedAllDataRanking()) return@onScrollBottom
            if (viewModel.isRequestInProgress()) return@onScrollBottom

            findViewById<ProgressBar>(R.id.progressBar_activityGameCompetition_progressBarRanking).visible()

            // Scrolls to the callback's height plus the progress bar's height after 100 ms, then
            // requests the next page after 1000 ms.
            postDelayed(100) {
                findViewById<NestedScrollView>(R.id.nestedScrollView_activityGameCompetition_scrollView).smoothScrollTo(0, it.height + findViewById<ProgressBar>(R.id.progressBar_activityGameCompetition_progressBarRanking).height)
            }

            postDelayed(1000) {
                viewModel.getRanking()
            }
        }
    }

    override fun onSuccessGetUserRanking(result: Pair<Int, List<UserRankCompetition>>) {
        findViewById<ProgressBar>(R.id.progressBar_activityGameCompetition_progressBarRanking).gone()

        val items = result.second
        // The server total is stored first, and if the adapter already holds that many items,
        // nothing is appended.
        viewModel.setCountRanking(result.first)

        if (viewModel.getCountRanking() == userRankingAdapter.itemCount) return

        // A first page with 5 or fewer entries shows the no-data message instead of a list. For
        // example, 3 entries with an empty adapter show the message and add no rows.
        if (items.size <= 5 && userRankingAdapter.itemCount == 0) {
            findViewById<TextView>(R.id.textView_activityGameCompetition_textMessageRankingNotData).visible()
            return
        }

        val rank = items.map { it.buildToUserRank() }.toMutableList()
        // The ad is passed with index 3 and the condition itemCount == 0, so it is offered only
        // for the first page.
        var rankWithAds: MutableList<Any> = maskCurrentUserPositionInRanking(rank).toMutableList()
        val facebookAds = viewModel.getFacebookAds()
        if (facebookAds != null) {
            rankWithAds = rankWithAds.addWithIndexIf(
                OFFSET_AD_INTO_RANKING,
                facebookAds,
                userRankingAdapter.itemCount == 0
            ).toMutableList()
        }

        userRankingAdapter.addItems(rankWithAds.toList())
        findViewById<RecyclerView>(R.id.recyclerView_activityGameCompetition_recyclerRanking).visible()
        findViewById<TextView>(R.id.textView_activityGameCompetition_textLabelUserRanking).visible()
    }

    override fun onErrorGetUserRanking() {
        findViewById<RecyclerView>(R.id.recyclerView_activityGameCompetition_recyclerRanking).gone()
        findViewById<TextView>(R.id.textView_activityGameCompetition_textLabelUserRanking).gone()
        findViewById<ProgressBar>(R.id.progressBar_activityGameCompetition_progressBarRanking).gone()
    }

    // Removes the current user from the page and re-inserts them according to their high score
    private fun maskCurrentUserPositionInRanking(ranking: List<UserRank>): List<UserRank> {
        // The current user is removed from the page by uid, and with a high score of 0 the page is
        // returned without them.
        val currentUid = viewModel.getCurrentUserAccount().uid
        val result = ranking.filter { it.uid != currentUid }.toMutableList()
        val userHighScore = viewModel.getUserHighScore().toLong()

        if (userHighScore == 0L) return result

        // Finds the first entry the user's score meets or beats. For example, totals [900, 700,
        // 400] and a score of 750 give index 1, and position 2 is shown.
        val index = result.indexOfFirst { userHighScore >= it.total}
        val userRank = UserRank.create(viewModel.getCurrentUserAccount(), userHighScore)
        userRank.isCurrentUser = true

        // With -1 the score is below every row on this page. The position comes from the complete
        // ranking and the competition's totalUsers, or 0 without a competition. The user is
        // appended only when this page brings the loaded count to the server total.
        if (index == -1) {
            val userRankingComplete = viewModel.getUserRankingComplete().map { it.buildToUserRank() }
            val position = viewModel.calculatePositionInRanking(userHighScore, userRankingComplete, viewModel.getCompetition()?.totalUsers ?: 0)
            if (viewModel.getCountRanking() == (userRankingAdapter.itemCount + ranking.size)) {
                userRank.customPosition = position
                result.add(userRank)
            }

            renderMyCurrentPosition(position = position)
        } else {
            // The view model flag stops the user row from being inserted again on later pages.
            if (!viewModel.getUserCurrentPositionAdded()) {
                result.add(index, userRank)
                viewModel.setUserCurrentPositionAdded(true)
            }

            renderMyCurrentPosition(position = index + 1)
        }

        // Sorting by total places an appended user row among the others, and equal totals keep
        // their order.
        return result.sortedByDescending { it.total }
    }

    private fun renderMyCurrentPosition(position: Int) {
        // Only the first call sets the position label, so later pages never overwrite it.
        if (findViewById<TextView>(R.id.textView_activityGameCompetition_textLabelMyPosition).visibility == View.VISIBLE) return

        findViewById<TextView>(R.id.textView_activityGameCompetition_textLabelMyPosition).visible()
        findViewById<TextView>(R.id.textView_activityGameCompetition_textMyPositionValue).visible()
        findViewById<TextView>(R.id.textView_activityGameCompetition_textMyPositionValue).text = Util.formatValue(position)
    }

    private fun openGameCompetitionTableRewardDialog() {
        viewModel.getCompetition()?.let {
            GameCompetitionTableRewardDialog(it.rewardContract).show(supportFragmentManager)
        }
    }

    private fun openModalDescriptionDialog() {
        // Uses an empty string when the competition or its description is missing.
        val strMessage = Util.getHtmlString(viewModel.getCompetition()?.description?.getLang(viewModel.getUserLang()) ?: "")
        MessageModalViewDialog(this, strMessage)
            .setTitle(getString(R.string.ui_label_description))
            .build()
            .show()
    }

    fun isLoadedAllDataRanking(): Boolean {
        // Counts as complete when the adapter size or the view model offset equals the server
        // total.
        return viewModel.getCountRanking() == userRankingAdapter.itemCount || viewModel.getOffset() == viewModel.getCountRanking()
    }

    override fun onResponse() {}

    companion object {
        private const val EXTRA_COMPETITION = "competition"
        /**
         * Index in the first page where the ad is inserted.
         */
        private const val OFFSET_AD_INTO_RANKING = 3

        /**
         * The competition is put in as a serializable extra under EXTRA_COMPETITION, which
         * onIntentExtras reads back with getSerializable.
         */
        fun buildIntent(context: Context, competition: GameCompetition): Intent {
            val intent = Intent(context, GameCompetitionActivity::class.java)
            intent.putExtra(EXTRA_COMPETITION, competition)
            return intent
        }
    }
}
