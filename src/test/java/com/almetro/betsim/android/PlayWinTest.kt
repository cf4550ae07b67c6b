/*
 * Robolectric tests of the Play & Win section: the games and competitions lists and their storage
 * in the Room AppDatabase, a game page's reward table, a competition's ranking, and saving the
 * scores a game page sends. Several tests edit the server section of StandInData.root() before a
 * request to shape what comes back. play follows into PlayGameActivity and calls the page's
 * Android JavaScript interface the way the game would. scores then reads the userPlayGameScores
 * table back as space-separated rows.
 */
package com.almetro.betsim.android

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.data.network.models.playwin.RewardContract
import com.almetro.betsim.android.data.persistence.AppDatabase
import com.almetro.betsim.android.data.persistence.converters.RewardContractConverter
import com.almetro.betsim.android.ui.activities.playwin.GameActivity
import com.almetro.betsim.android.ui.activities.playwin.GameCompetitionActivity
import com.almetro.betsim.android.ui.activities.playwin.PlayGameActivity
import com.almetro.betsim.android.ui.activities.playwin.PlayWinActivity
import com.almetro.betsim.android.ui.web.PlayGameWebInterface
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInData

class PlayWinTest : AppTest() {

    @Before
    fun newStart() = newProcess()

    /**
     * AppDatabase.getInstance is called again on each use.
     */
    private val database get() = AppDatabase.getInstance(RuntimeEnvironment.getApplication())

    private fun playWin(from: Activity): PlayWinActivity {
        drawer(from, R.id.menu_main_item_play_win)
        // Waiting for both games and the competition means callers tap only once the lists have
        // loaded.
        return follow(from, PlayWinActivity::class.java).also { screen ->
            waitFor(what = "the games") { texts(screen).containsAll(listOf("Space Runner Cup", "Space Runner", "Penalty Kick")) }
        }
    }

    /** The game page loaded in PlayGameActivity sends [score] through the app's bridge. */
    private fun play(from: Activity, url: String, score: Int, type: Int) {
        val webView = follow(from, PlayGameActivity::class.java).findViewById<WebView>(R.id.webView_activityPlayGame_webViewGame)
        // The web view must have loaded the game URL, which carries the competition id in its
        // query when played from a competition.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val page = shadowOf(webView).getJavascriptInterface("Android") as PlayGameWebInterface
        // A first report with reward 0 and score 0, then the real one with reward 11. scores() is
        // later expected to hold a single row for this game, type and competition.
        page.sendPlayGameScore("""{"reward": 0, "score": 0, "time_init": 1714500000, "time_finish": 1714500060, "type": $type}""")
        page.sendPlayGameScore("""{"reward": 11, "score": $score, "time_init": 1714500000, "time_finish": 1714500090, "type": $type}""")
    }

    private fun scores(): List<String> = database.openHelper.readableDatabase
        .query("SELECT gameId, score, type, competition, userId FROM userPlayGameScores").use { row ->
            generateSequence { if (row.moveToNext()) (0..4).joinToString(" ") { row.getString(it) ?: "-" } else null }.toList()
        }

    @Test
    fun activeGamesAndRunningCompetitionsAreListedAndStoredInRoom() {
        val screen = playWin(signIn())
        // Neither may be listed: by the test's name, only active games and running competitions
        // are shown.
        assertFalse(texts(screen).contains("Old Slots"))
        assertFalse(texts(screen).contains("Fruit Match Weekend"))
        assertEquals("12,500", screen.findViewById<TextView>(R.id.textView_fragmentGameCompetition_textCompetitionReward).text.toString())
        runBlocking {
            assertEquals(listOf("space-runner", "fruit-match", "penalty-kick"), database.getGameDAO().getGames("en", 0, 10).map { it.id })
            assertEquals(listOf(11), database.getGameCompetitionDAO().getCompetitions(2).map { it.id })
        }
        // A copy of competition 11 with id 12 and no reward contract. Passing it to
        // onSuccessGetCompetitions must replace the page, whose reward then reads 0.
        val other = runBlocking { database.getGameCompetitionDAO().getCompetitions(2).single() }.copy(id = 12, rewardContract = emptyList())
        screen.onSuccessGetCompetitions(listOf(other))
        val reward = { screen.findViewById<TextView>(R.id.textView_fragmentGameCompetition_textCompetitionReward).text.toString() }
        waitFor(what = "the page of the new competition") { reward() == "0" }
        // Appending 0 to the server's games makes the next page request fail. The games already
        // shown must stay.
        StandInData.root().getAsJsonObject("server").getAsJsonArray("games").add(0)
        screen.viewModel.getGames()
        waitFor(what = "the failed page") { !screen.viewModel.isRequestInProgress }
        assertTrue("the games shown before a failed page stay", texts(screen).contains("Penalty Kick"))
    }

    @Test
    fun aGamesPageThatFailedIsAskedForAgain() {
        // A game the server cannot read makes it answer the first page with an error.
        val games = StandInData.root().getAsJsonObject("server").getAsJsonArray("games").apply { add("broken") }
        val explore = signIn()
        drawer(explore, R.id.menu_main_item_play_win)
        val screen = follow(explore, PlayWinActivity::class.java)
        waitFor(what = "the failed page") { !screen.findViewById<View>(R.id.recyclerView_activityPlayWin_recyclerGames).isShown }
        // With the unreadable entry removed, asking again must fill the list.
        games.remove(games.size() - 1)
        screen.viewModel.getGames()
        waitFor(what = "the games") { texts(screen).containsAll(listOf("Space Runner", "Penalty Kick")) }
    }

    @Test
    fun aGamesPageShowsItsRewardTableAndItsPlayedScoreIsSaved() {
        val list = playWin(signIn())
        tap(list, "Space Runner")
        val game = follow(list, GameActivity::class.java)
        waitFor(what = "the game") { texts(game).contains("Dodge the asteroids as long as you can.") }
        val table = game.findViewById<RecyclerView>(R.id.recyclerView_activityGame_recyclerTableReward)
        // 20 reward rows, the first mapping score 200 to reward 11.
        assertEquals(20, table.adapter!!.itemCount)
        val firstRow = table.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("200", firstRow.findViewById<TextView>(R.id.textView_itemGameTableReward_textScore).text.toString())
        assertEquals("11", firstRow.findViewById<TextView>(R.id.textView_itemGameTableReward_textReward).text.toString())
        click(game, "Play")
        play(game, "https://games.example/space-runner/play", 1800, 1)
        waitFor(what = "the score") { scores().isNotEmpty() }
        // competition is null for a game played outside a competition, so that column shows -.
        assertEquals(listOf("space-runner 1800 1 - $ANA"), scores())
    }

    @Test
    fun theLastOfAFullRankingIsPlacedLast() {
        // Ana is appended to the first competition's ranking, and total_users is set to 8. Her
        // position must then read 8, the last place.
        val competition = StandInData.root().getAsJsonObject("server").getAsJsonArray("competitions")[0].asJsonObject
        competition.getAsJsonArray("ranking").add(JsonParser.parseString("""{"user_id": "$ANA", "username": "Ana", "image": "", "country": "ES", "score": 300}"""))
        competition.addProperty("total_users", 8)
        val list = playWin(signIn())
        tap(list, "Join in")
        val ranking = follow(list, GameCompetitionActivity::class.java)
        val position = ranking.findViewById<TextView>(R.id.textView_activityGameCompetition_textMyPositionValue)
        waitFor(what = "my position") { position.isShown }
        assertEquals("8", position.text.toString())
    }

    @Test
    fun aCompetitionShowsItsRankingAndTheUsersBestPosition() {
        val list = playWin(signIn())
        tap(list, "Join in")
        val competition = follow(list, GameCompetitionActivity::class.java)
        waitFor(what = "the ranking") { texts(competition).containsAll(listOf("Maria", "Emma", "Luis")) }
        click(competition, "Play")
        play(competition, "https://games.example/space-runner/play?competition=11", 2000, 2)
        // Played from competition 11, the score row now carries 11 in its competition column.
        waitFor(what = "the score") { scores() == listOf("space-runner 2000 2 11 $ANA") }
        val again = playWin(competition)
        tap(again, "Join in")
        val ranking = follow(again, GameCompetitionActivity::class.java)
        val position = ranking.findViewById<TextView>(R.id.textView_activityGameCompetition_textMyPositionValue)
        waitFor(what = "my position") { position.isShown }
        // After scoring 2000, reopening the competition shows the user in second place.
        assertEquals("2", position.text.toString())
    }

    @Test
    fun rewardContractsKeepTheirContentThroughTheDatabaseColumn() {
        val column = RewardContractConverter()
        // A round trip through the column converter keeps an empty list empty. A contract with a
        // reward and winners comes back equal, so a set of both has size 1; this depends on
        // RewardContract's equals and hashCode.
        assertEquals(emptyList<RewardContract>(), column.convertStringTo(column.convertToString(emptyList())))
        val contract = RewardContract().apply { reward = 500; winners = listOf(1.0, 3.0) }
        assertEquals(1, hashSetOf(contract, column.convertStringTo(column.convertToString(listOf(contract))).single()).size)
    }
}
