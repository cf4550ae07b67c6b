/*
 * Robolectric tests of the My Bets screen for the Facebook user: current single bets, the paged
 * history of settled bets, multiple bets and their legs, and the queueing of settled but
 * unresolved bets for resolving. myBets signs in and opens the screen from the drawer. Several
 * tests first copy a seeded bet document under a new id to build the data they need. time formats
 * seconds the way the lists show them, so rows can be matched by their clock text.
 */
package com.almetro.betsim.android

import android.view.View
import android.widget.ListView
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.ui.activities.account.MyBetsActivity
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.BetMultipleAdapter
import com.almetro.betsim.android.ui.adapters.BetSimpleAdapter
import com.almetro.betsim.android.ui.fragments.bets.UserBetsMultipleFragment
import com.google.firebase.Timestamp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class MyBetsTest : AppTest() {

    private fun myBets(): MyBetsActivity {
        val explore = signIn("Facebook")
        drawer(explore, R.id.menu_main_item_my_bets)
        return follow(explore, MyBetsActivity::class.java)
    }

    /** The clock time of [seconds] in [zone] (by default the zone the app reads dates in), as the lists show it. */
    private fun time(seconds: Long, zone: TimeZone = TimeZone.getTimeZone(UserAccount.timezone)) =
        SimpleDateFormat("hh:mm a").apply { timeZone = zone }.format(Date(seconds * 1000)).lowercase()

    @Test
    fun currentSingleBetsAreListedAndOpenTheirEvent() {
        val myBets = myBets()
        waitFor { "Real Madrid" in texts(myBets) }
        assertTrue("Jannik Sinner" in texts(myBets))
        // The time is formatted in Europe/Madrid rather than the default zone, so the row must use
        // the user's zone. Rows are matched by prefix because more text follows the time.
        assertTrue("the event's time, in the user's zone", texts(myBets).any { it.startsWith(time(1905346800, TimeZone.getTimeZone("Europe/Madrid"))) })
        assertFalse("a leg of a multiple is not a single", "Bayern Munich" in texts(myBets))
        tap(myBets, "Real Madrid")
        val event = shadowOf(myBets).nextStartedActivity
        assertEquals(EventActivity::class.java.name, event.component!!.className)
        assertEquals(30000001, event.getParcelableExtra<Event>("event")!!.id)
    }

    @Test
    fun aSettledButUnresolvedBetIsQueuedForResolvingOnce() {
        val bets = FirebaseFirestore.getInstance().collection("users-bet")
        val settled = bets.document("bet-marta-3").get()
        waitFor { settled.isComplete }
        // A copy of settled bet 3 under a new id, with resolved set to false. The screen is then
        // opened twice, and the queue must still hold a single bet_resolve task for it.
        bets.document("bet-marta-7").set(settled.result.data!! + mapOf("id" to "bet-marta-7", "resolved" to false))
        myBets()
        idle(1000)
        launch(MyBetsActivity::class.java)
        idle(1000)
        var tasks: Map<*, *>? = null
        // The task queue lives in a separate realtime database. Its value is read as a map keyed
        // by task.
        FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-transactions.firebaseio.com/").reference.child("queue/tasks")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { tasks = snapshot.value as Map<*, *> }
                override fun onCancelled(error: DatabaseError) {}
            })
        waitFor { tasks != null }
        val resolve = tasks!!.values.map { it as Map<*, *> }.filter { it["type"] == "bet_resolve" }
        // Exactly one resolve task, whose data is a list holding the path of that bet.
        assertEquals(listOf(listOf("bet/uid-facebook-marta/bet-marta-7")), resolve.map { it["data"] })
    }

    @Test
    fun settledHistoryIsPagedByTimestamp() {
        val bets = FirebaseFirestore.getInstance().collection("users-bet")
        val settled = bets.document("bet-marta-4").get()
        waitFor { settled.isComplete }
        // 25 copies of settled bet 4, the i-th one i hours before 1714000000 seconds, so each has
        // a distinct timestamp to page by.
        for (i in 1..25) bets.document("old-$i").set(settled.result.data!! + mapOf("id" to "old-$i", "timestamp" to Timestamp(1714000000L - i * 3600, 0)))
        val myBets = myBets()
        waitFor { "Real Madrid" in texts(myBets) }
        click(myBets, "Show history")
        // The first page holds 17 bets. Moving the list to its last row is what asks for the next
        // page.
        waitFor { myBets.adapterHistoryBetsSimpleAdapter.count == 17 }
        val history = myBets.findViewById<ListView>(R.id.listview_mybets_bets_simple_history)
        history.setSelection(16)
        idle()
        // The second page fails first (no user key), then loads on try again.
        Betsim.app.userLoggedIn.isAnonymous = true
        // Invokes the view tree observer's scroll-changed dispatch by reflection, so scroll
        // listeners run after the selection moved.
        ReflectionHelpers.callInstanceMethod<Any>(history.viewTreeObserver, "dispatchOnScrollChanged")
        waitFor(what = "the try-again prompt") { myBets.findViewById<View>(R.id.baseActivity_layout_contentTryAgain).isShown }
        // The flag is cleared before Try again, so the retried request goes out for a signed-in
        // user.
        Betsim.app.userLoggedIn.isAnonymous = false
        myBets.findViewById<View>(R.id.baseActivity_button_tryAgainAccept).performClick()
        waitFor(what = "the second page") { myBets.adapterHistoryBetsSimpleAdapter.count == 27 }
        // All 27 ids being distinct shows the retry added the second page without repeating the
        // first.
        assertEquals(27, (0 until 27).map { myBets.adapterHistoryBetsSimpleAdapter.getItem(it).id }.toSet().size)
    }

    @Test
    fun multipleBetsListTheirLegsAndBackReturnsToTheList() {
        val myBets = myBets()
        tap(myBets, "Multiple")
        waitFor { "Double(2)" in texts(myBets) }
        assertTrue("8.16" in texts(myBets))
        // Multiple rows end with the time they were placed, formatted in the default zone.
        assertTrue("the time it was placed", texts(myBets).any { it.endsWith(" - " + time(1714520000)) })
        tap(myBets, "Single")
        tap(myBets, "Multiple")
        // Switching tabs must reuse the fragment, leaving exactly one UserBetsMultipleFragment.
        assertEquals(1, myBets.supportFragmentManager.fragments.count { it is UserBetsMultipleFragment })
        tap(myBets, "Double(2)")
        waitFor { "Bayern Munich" in texts(myBets) }
        assertTrue("Barcelona" in texts(myBets))
        // A scroll is dispatched while the legs are shown. Back must then close the legs rather
        // than finish the activity.
        ReflectionHelpers.callInstanceMethod<Any>(myBets.window.decorView.viewTreeObserver, "dispatchOnScrollChanged")
        myBets.onBackPressed()
        idle()
        assertFalse(myBets.isFinishing)
        assertTrue("Double(2)" in texts(myBets))
        assertFalse("Bayern Munich" in texts(myBets))
    }

    @Test
    fun betListsTakeTheirBetsAgainAfterAClearAndASingleShowsItsOdds() {
        val myBets = myBets()
        val bets = FirebaseFirestore.getInstance().collection("users-bet")
        val (leg, single) = listOf("bet-marta-5", "bet-marta-1").map { bets.document(it).get() }
        waitFor { leg.isComplete && single.isComplete }
        val singles = BetSimpleAdapter(myBets, Odds.Type.DECIMAL)
        listOf(leg, single).forEach { singles.add(Bet(it.result)) }
        val list = myBets.findViewById<ListView>(R.id.listview_mybets_bets_simple_current)
        // The view made for the leg at position 0 is passed back as convertView for the single at
        // position 1. The reused row must still show the single's fee.
        val row = singles.getView(1, singles.getView(0, null, list), list)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.bet_fee).visibility)
        val multiples = BetMultipleAdapter(myBets, Odds.Type.DECIMAL)
        val multiple = Bet.Multiple("mult-marta-1", 8.16, 100, 2).also { multiples.add(it) }
        singles.clear()
        multiples.clear()
        // After clear, neither adapter may still report the bets it held.
        assertEquals(listOf(false, false), listOf(singles.has(Bet(single.result)), multiples.has(multiple)))
    }

    @Test
    fun aSettledBetShowsTheResultOfItsEvent() {
        val myBets = myBets()
        waitFor { "Real Madrid" in texts(myBets) }
        click(myBets, "Show history")
        waitFor { "Sevilla" in texts(myBets) }
        tap(myBets, "Draw")
        // Tapping the draw of this settled bet shows a closed-event toast. Once a score is written
        // for event 30000003, tapping Sevilla opens a result dialog with both teams' goals.
        waitFor(what = "closed toast") { ShadowToast.getTextOfLatestToast() == "This event is closed" }
        FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-betfair.firebaseio.com/")
            .reference.child("event/event_type_1/competition_117/event_30000003/score").setValue(mapOf("home" to 2, "away" to 1))
        tap(myBets, "Sevilla")
        waitFor { "Result" in dialogTexts() }
        assertTrue(dialogTexts().any { it.startsWith("Sevilla (2)") && "Valencia  (1)" in it })
    }
}
