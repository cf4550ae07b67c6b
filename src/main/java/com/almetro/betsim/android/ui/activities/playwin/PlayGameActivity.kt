/*
 * Hosts a web game in a WebView and passes its scores to the view model. The intent from
 * buildIntent carries the game id, the page URL and, optionally, a competition id. onIntentExtras
 * copies them into the view model and closes the screen when either string is missing. The page
 * loads with JavaScript and DOM storage on, and each score sent through the "Android" bridge goes
 * to saveScore. When the game record arrives, its orientation sets the screen's orientation.
 */
package com.almetro.betsim.android.ui.activities.playwin

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.webkit.WebView
import android.webkit.WebViewClient
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.enums.miscellaneous.GameOrientation
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.web.PlayGameWebInterface
import com.almetro.betsim.android.viewmodel.PlayGameViewModel

/**
 * Plays a game page in a WebView. The page sends its scores through the "Android" bridge.
 */
@RequireViewModel(PlayGameViewModel::class)
class PlayGameActivity : BaseActivity<PlayGameViewModel>(R.layout.activity_play_game) {

    companion object {
        private const val EXTRA_GAME_ID = "gameId"
        private const val EXTRA_PLAY_URL = "playUrl"
        private const val EXTRA_COMPETITION_ID = "competitionId"

        fun buildIntent(context: Context, gameId: String, playUrl: String, competitionId: Int? = null): Intent {
            return Intent(context, PlayGameActivity::class.java)
                .putExtra(EXTRA_GAME_ID, gameId)
                .putExtra(EXTRA_PLAY_URL, playUrl)
                .apply { competitionId?.let { putExtra(EXTRA_COMPETITION_ID, it) } }
        }
    }

    private val playGameWebInterface = PlayGameWebInterface()

    override fun onIntentExtras() {
        super.onIntentExtras()
        // finish() returns Unit, so a missing extra skips the assignment, ends the method and
        // leaves the URL unread.
        viewModel.gameId = intent.getStringExtra(EXTRA_GAME_ID) ?: return finish()
        viewModel.playUrl = intent.getStringExtra(EXTRA_PLAY_URL) ?: return finish()
        // The hasExtra check keeps competitionId unchanged when the extra is absent, instead of
        // setting it to 0.
        if (intent.hasExtra(EXTRA_COMPETITION_ID)) {
            viewModel.competitionId = intent.getIntExtra(EXTRA_COMPETITION_ID, 0)
        }
    }

    override fun onViews() {
        findViewById<WebView>(R.id.webView_activityPlayGame_webViewGame).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
            addJavascriptInterface(playGameWebInterface, "Android")
            loadUrl(viewModel.playUrl)
        }
    }

    override fun onListeners() {
        playGameWebInterface.onReceivePlayGameScore = { viewModel.saveScore(it) }
    }

    override fun onResponse() {
        viewModel.gameLiveData.observeSuccess(this) { game ->
            viewModel.gameOrientation = game.orientation
            // BOTH leaves the orientation to the system.
            requestedOrientation = when (game.orientation) {
                GameOrientation.VERTICAL -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                GameOrientation.HORIZONTAL -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                GameOrientation.BOTH -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    override fun onRequestDispatches() {
        // No request is made when gameId is null.
        viewModel.gameId?.let { viewModel.getGameById(it) }
    }
}
