/*
 * Shows the details of one game. The game id comes from the launching intent and is passed to
 * GameViewModel to load. When the game arrives through liveDataGame, the screen fills in the
 * title, cover, HTML description and a reward table. Listeners are attached after each game
 * arrives. The play button opens PlayGameActivity with the game's id and play URL, and the help
 * button explains the table in a modal dialog.
 */
package com.almetro.betsim.android.ui.activities.playwin

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.persistence.entities.Game
import com.almetro.betsim.android.extensions.loadImageUrl
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.GameTableRewardAdapter
import com.almetro.betsim.android.ui.dialogs.modalview.MessageModalViewDialog
import com.almetro.betsim.android.viewmodel.GameViewModel
import kotlin.math.floor

@RequireViewModel(GameViewModel::class)
class GameActivity : BaseActivity<GameViewModel>(R.layout.activity_game) {

    companion object {
        private const val EXTRA_GAME_ID = "gameId"

        /**
         * Callers should launch through this so the id sits under the key that onIntentExtras
         * reads.
         */
        fun buildIntent(context: Context, gameId: String): Intent {
            return Intent(context, GameActivity::class.java)
                .putExtra(EXTRA_GAME_ID, gameId)
        }
    }

    /**
     * One adapter lives as long as the activity; each setupGame reattaches it and buildTableReward
     * replaces its items.
     */
    private val gameTableRewardAdapter = GameTableRewardAdapter()

    override fun onIntentExtras() {
        super.onIntentExtras()
        // Without the id extra the screen backs out before any load, and an exception while
        // checking is recorded to Crashlytics and backs out the same way.
        try {
            if (!intent.hasExtra(EXTRA_GAME_ID)) {
                onBackPressed()
                return
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            onBackPressed()
            return
        }
        // A missing value or one that is not a String finishes the activity instead of loading.
        val gameId =
            intent.extras?.getSerializable(EXTRA_GAME_ID) as? String ?: return finish()

        viewModel.loadGameById(gameId)
    }

    override fun onViews() {

    }

    override fun onListeners() {
        // The game is read from the view model at click time, so a click before loading does
        // nothing.
        findViewById<Button>(R.id.materialButton_activityGame_buttonPlay).setOnClickListener {
            viewModel.getGame()?.apply {
                startActivity(PlayGameActivity.buildIntent(this@GameActivity, id, playUrl))
            }
        }

        findViewById<ImageButton>(R.id.imageButton_activityGame_imageButtonHelpTableReward).setOnClickListener {
            openDialogHelpTableReward()
        }
    }

    override fun onResponse() {
        // A null game closes the screen; otherwise listeners are set again on every emission,
        // replacing the previous click handlers.
        viewModel.liveDataGame.observe(this) {
            if (it == null) {
                finish()
                return@observe
            }
            setupGame(it)
            onListeners()
        }
    }

    private fun setupGame(game: Game) {

        findViewById<TextView>(R.id.textView_activityGame_textGameTitle).apply {
            text = game.name
        }

        findViewById<ImageView>(R.id.imageView_activityGame_imageGameCover).apply {
            loadImageUrl(game.image)
        }
        findViewById<TextView>(R.id.textView_activityGame_textGameDescription).apply {
            text = Util.getHtmlString(game.description)
        }
        findViewById<RecyclerView>(R.id.recyclerView_activityGame_recyclerTableReward).apply {
            adapter = gameTableRewardAdapter
        }

        buildTableReward(game)
    }

    private fun openDialogHelpTableReward() {
        viewModel.getGame()?.apply {
            // The pair's first element is the decimals and its second the integers, which the
            // message template receives integers first.
            val (ratioDecimals, ratioIntegers) = earnRatioDisplay
            val message = Util.getHtmlString(
                String.format(
                    getString(R.string.msg_modal_description_reward_table),
                    Util.formatValue(ratioIntegers),
                    Util.formatValue(ratioDecimals)
                )
            )
            val title = getString(R.string.msg_modal_title_reward_table)

            MessageModalViewDialog(
                this@GameActivity,
                message
            ).setTitle(title).build().show()
        }
    }

    // Twenty rows, the multiplier on the base amount growing by 0.3 per row
    private fun buildTableReward(game: Game) {
        val ratioIntegers = game.earnRatioDisplay.second
        val list = mutableListOf<Pair<Int, Int>>()
        var betAmount = 1.0f
        for (i in 1..20) {
            // With ratioIntegers 10, row one wagers floor(10 × 1.0) = 10 and row two about 13.
            val wagerAmount = floor(ratioIntegers * betAmount).toInt()
            // Each row pairs the wager with the reward the game computes for it.
            val winAmount = game.computeReward(wagerAmount)
            list.add(wagerAmount to winAmount)
            betAmount += 0.3f
        }
        gameTableRewardAdapter.setItems(list)
    }

}
