/*
 * Robolectric tests of the event screen's second pager page: the community's totals, the Stats
 * split by outcome, and the bettors' ranking with the user's place or an empty-state message.
 * openStats seeds two of the user's bets, opens the event from the Upcoming tab, waits for the
 * markets and fake-drags the ViewPager2 to the second page. settle then steps the main looper so
 * the scroll finishes. The last test removes an event's markets from the realtime database and
 * restores them, checking that the Ranking/Stats switch appears only once markets have loaded.
 */
package com.almetro.betsim.android

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J13: the event screen's second page, the community's bets and the bettors' ranking with my place. */
class EventStatsTest : AppTest() {

    /**
     * Opens the event [name] from the Upcoming tab, with [myStake] in progress on 30000001 (and a
     * settled bet there, which is not), and swipes to its stats.
     */
    private fun openStats(name: String, myStake: Long): EventActivity {
        // Fixed document ids mean each call overwrites the same two bets rather than adding more.
        FirebaseFirestore.getInstance().collection("users-bet").document("bet-0").set(mapOf(
            "id" to "bet-0", "uid" to "uid-google-ana", "event_type_id" to 1, "competition_id" to 117,
            "competition_name" to "Spanish La Liga", "event_id" to 30000001, "event_name" to "Real Madrid v Barcelona",
            "event_date" to 1905346800000L, "market_id" to "1.180000001", "market_name" to "Match Odds",
            "selection_id" to 1002, "selection_name" to "Barcelona", "fee" to 3.4, "status" to "REMOVED",
            "value" to 400L, "resolved" to true, "bonus_rate" to 0, "timestamp" to 1690000000000L))
        FirebaseFirestore.getInstance().collection("users-bet").document("bet-1").set(mapOf(
            "id" to "bet-1", "uid" to "uid-google-ana", "event_type_id" to 1, "competition_id" to 117,
            "competition_name" to "Spanish La Liga", "event_id" to 30000001, "event_name" to "Real Madrid v Barcelona",
            "event_date" to 1905346800000L, "market_id" to "1.180000001", "market_name" to "Match Odds",
            "selection_id" to 1001, "selection_name" to "Real Madrid", "fee" to 2.1, "status" to "ACTIVE",
            "value" to myStake, "resolved" to false, "bonus_rate" to 0, "timestamp" to 1700000000000L))
        val explore = signIn()
        tap(explore, "Upcoming")
        waitFor(what = name) { name in texts(explore) }
        tap(explore, name)
        val event = follow(explore, EventActivity::class.java)
        // The drag needs a laid-out pager. Waiting for market rows and then idling 500 ms gives
        // the first page time to render.
        waitFor(what = "the markets") { event.findViewById<RecyclerView>(R.id.recycler_markets).childCount > 0 }
        idle(500)
        swipeToStats(event)
        return event
    }

    private fun swipeToStats(event: EventActivity) {
        val pager = event.findViewById<ViewPager2>(R.id.eventViewPager)
        pager.beginFakeDrag()
        // A drag to the left of 60% of the width passes the halfway point, so endFakeDrag settles
        // on the next page instead of snapping back.
        pager.fakeDragBy(-pager.width * 0.6f)
        pager.endFakeDrag()
        settle()
    }

    /** Lets the pager's scroll run to its end. */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25)) }

    private fun assertShown(event: EventActivity, vararg shown: String) =
        waitFor(what = "${shown.toList()} in ${texts(event)}") { texts(event).containsAll(shown.toList()) }

    @Test
    fun statsShowTheCommunityAndMyRank() {
        val event = openStats("Real Madrid vs Barcelona", 1000)
        // With a stake of 1000, Ana falls between Luis at 1,200 and Joao at 900. 6.9 K and 22 are
        // the community totals shown above the ranking.
        assertShown(event, "6.9 K", "22", "Maria", "1,500", "Luis", "1,200", "Ana", "1,000", "Joao", "900")
        tap(event, "Stats")
        // The Stats split sums to 100: 54.55 + 27.27 + 18.18.
        assertShown(event, "Real Madrid", "54.55%", "Draw", "27.27%", "Barcelona", "18.18%")
    }

    @Test
    fun aStakeBelowTheListedBettorsGetsAnEstimatedPlace() {
        val event = openStats("Real Madrid vs Barcelona", 50)
        // A stake of 50 is below the lowest listed bettor, Ana P. with 100. The user's row shows
        // 50, with 17 as the estimated place.
        assertShown(event, "Ana P.", "100", "17", "Ana", "50")
    }

    @Test
    fun fewBettorsShowNoRanking() {
        val event = openStats("Carlos Alcaraz vs Jannik Sinner", 0)
        // The totals 400 and 3 still show while the ranking is replaced by the empty message.
        assertShown(event, "400", "3", "No data available")
    }

    @Test
    fun anEmptyRankingIsShownAgainAfterALookAtTheStats() {
        val event = openStats("Bayern Munich vs Liverpool", 0)
        assertShown(event, "No data available")
        tap(event, "Stats")
        tap(event, "Ranking")
        // Switching to Stats and back must bring the empty message back rather than leave a blank
        // list.
        assertShown(event, "No data available")
    }

    @Test
    fun marketsLoadedAfterAFirstLookAtTheStatsBringTheSwitch() {
        val markets = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-betfair.firebaseio.com/").reference
            .child("event/event_type_1/competition_228/event_30000004/market")
        // The market node is read once and kept so it can be written back later. Deleting it makes
        // the event open without markets.
        var saved: Any? = null
        markets.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { saved = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        waitFor { saved != null }
        markets.setValue(null)
        val explore = signIn()
        tap(explore, "Upcoming")
        waitFor { "Bayern Munich vs Liverpool" in texts(explore) }
        tap(explore, "Bayern Munich vs Liverpool")
        val event = follow(explore, EventActivity::class.java)
        idle(500)
        swipeToStats(event)
        assertShown(event, "No data available")
        // Without markets the Stats switch must be absent.
        assertFalse("the switch shows without markets", "Stats" in texts(event))
        // Restoring the markets and going back to the first page lets them load there. The second
        // page must then offer both Ranking and Stats.
        markets.setValue(saved)
        event.onBackPressed()
        settle()
        waitFor(what = "the markets") { event.findViewById<RecyclerView>(R.id.recycler_markets).childCount > 0 }
        swipeToStats(event)
        assertShown(event, "Ranking", "Stats")
    }
}
