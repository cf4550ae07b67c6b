/*
 * Robolectric tests that sign in, walk the Explore screen through sports, competitions and the
 * Upcoming and In play tabs, and open the event screen to check what it shows. Each test starts
 * from signIn and moves between screens the same way: wait for a label, tap it, then follow the
 * started activity into EventActivity. Seeded data is changed directly in Firestore or the
 * realtime database, before or during a test, to drive the screens. One test builds two
 * MarketSelectionsAdapter instances by hand and links them, to check how locking and selection
 * interact across markets.
 */
package com.almetro.betsim.android

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.EventViewPagerAdapter
import com.almetro.betsim.android.ui.adapters.MarketSelectionsAdapter
import com.almetro.betsim.android.ui.fragments.main.InPlayEventsFragment
import com.almetro.betsim.android.ui.fragments.main.UpcomingEventsFragment
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J05–J08: Explore's sports, competitions and events, the Upcoming and Live tabs, the event screen. */
class BrowseTest : AppTest() {

    /**
     * Reference to the root of the realtime database that holds the live scores. It is a getter,
     * so each use looks the instance up again.
     */
    private val betfair get() = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-betfair.firebaseio.com/").reference

    /** Waits until [activity] shows all of [shown]. */
    private fun assertShown(activity: Activity, vararg shown: String) =
        waitFor(what = "${shown.toList()} in ${texts(activity)}") { texts(activity).containsAll(shown.toList()) }

    /** Waits for [text] on the screen and taps it. */
    private fun pick(activity: Activity, text: String) {
        // Waiting first means the tap only runs once the label is among the activity's texts,
        // since the lists can fill after the screen opens.
        assertShown(activity, text)
        tap(activity, text)
    }

    /** Opens an event of the Upcoming tab. */
    private fun openUpcoming(name: String): EventActivity {
        // Signs in, switches to the Upcoming tab and taps the event by its label. follow then
        // returns the EventActivity started by that tap.
        val explore = signIn()
        pick(explore, "Upcoming")
        pick(explore, name)
        return follow(explore, EventActivity::class.java)
    }

    /** The selection card showing [name] in the event's market list. */
    private fun selectionCard(event: Activity, name: String): View {
        // Depth-first search of the view tree for the first TextView whose text equals name
        // exactly. Leaves that are not TextViews give null, and groups try their children in order
        // until one matches.
        fun find(view: View): TextView? = if (view is TextView && view.text.toString() == name) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The matched text is expected to sit two levels below its card, so its grandparent is
        // returned. The !! fails the test if the name is not in the market list.
        return find(event.findViewById(R.id.recycler_markets))!!.parent.parent as View
    }

    /** A single bet in progress of the signed-in user on event 30000001. */
    private fun betInProgress(selection: Int, value: Long) {
        // The document id is built from the selection, so two calls with the same selection
        // overwrite one bet instead of adding a second. The uid is the same one ANA holds in
        // CoinsTest, and the bet is on market 1.180000001.
        FirebaseFirestore.getInstance().collection("users-bet").document("bet-$selection").set(mapOf(
            "id" to "bet-$selection", "uid" to "uid-google-ana", "event_type_id" to 1, "competition_id" to 117,
            "competition_name" to "Spanish La Liga", "event_id" to 30000001, "event_name" to "Real Madrid v Barcelona",
            "event_date" to 1905346800000L, "market_id" to "1.180000001", "market_name" to "Match Odds",
            "selection_id" to selection, "selection_name" to "", "fee" to 2.1, "status" to "ACTIVE",
            "value" to value, "resolved" to false, "bonus_rate" to 0, "timestamp" to 1700000000000L))
    }

    /**
     * Sport rows show their event counts, and a sport with no events is absent. The ESP country
     * group is opened before its competition, and that list shows both the in-play event with its
     * minute and the upcoming one.
     */
    @Test
    fun exploreGoesFromSportsToCompetitionsToEvents() {
        val explore = signIn()
        assertShown(explore, "Soccer", "3 events", "Tennis", "1 event")
        assertFalse("a sport without events is listed", "Basketball" in texts(explore))
        pick(explore, "Soccer")
        assertShown(explore, "International", "UEFA Champions League")
        pick(explore, "ESP")
        pick(explore, "Spanish La Liga")
        assertShown(explore, "Soccer / Spanish La Liga", "Sevilla vs Valencia", "67'", "Real Madrid vs Barcelona")
        // Back from the event list returns to the competitions, so Spanish La Liga has to be
        // picked again to reach the event.
        explore.onBackPressed()
        idle()
        pick(explore, "Spanish La Liga")
        pick(explore, "Real Madrid vs Barcelona")
        val event = follow(explore, EventActivity::class.java)
        assertShown(event, "Spanish La Liga", "Real Madrid", "Barcelona", "Match Odds")
        // Swapping the fragments of the live pager adapter must attach the new ones. isAdded on
        // the first new page shows that the swap took effect.
        val newPages = listOf(Fragment(), Fragment())
        (event.findViewById<ViewPager2>(R.id.eventViewPager).adapter as EventViewPagerAdapter).setFragments(newPages)
        waitFor(what = "the new pages") { newPages[0].isAdded }
    }

    @Test
    fun exploreReadsTheDatabaseWhenTheCacheRefuses() {
        val explore = signIn()
        // Rotating cache_token in the admin database makes the cache refuse, as the test name
        // says. The odds 3.5 and 2.9 still appearing shows the event was read from the database
        // instead.
        FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-admin.firebaseio.com/").reference.child("config/cache_token").setValue("rotated")
        pick(explore, "Soccer")
        pick(explore, "UEFA Champions League")
        pick(explore, "Bayern Munich vs Liverpool")
        val event = follow(explore, EventActivity::class.java)
        assertShown(event, "Match Odds", "Bayern Munich", "3.5", "2.9")
    }

    @Test
    fun upcomingTabListsTheComingEvents() {
        val explore = signIn()
        pick(explore, "Upcoming")
        assertShown(explore, "3 upcoming events", "Real Madrid vs Barcelona", "Carlos Alcaraz vs Jannik Sinner", "Bayern Munich vs Liverpool")
        // Moving between tabs three times must reuse one fragment per tab. Counting each class
        // among the fragment manager's fragments expects exactly one of each.
        tap(explore, "In play")
        tap(explore, "Upcoming")
        tap(explore, "In play")
        val fragments = explore.supportFragmentManager.fragments
        assertEquals(listOf(1, 1), listOf(UpcomingEventsFragment::class.java, InPlayEventsFragment::class.java).map { type -> fragments.count { type.isInstance(it) } })
    }

    @Test
    fun liveTabFollowsTheScore() {
        val explore = signIn()
        pick(explore, "In play")
        assertShown(explore, "1 event in play", "Sevilla vs Valencia", "2-1", "67'")
        // Writing a new home score for event 30000003 while the tab is open checks that the list
        // follows changes instead of reading once. The score should move from 2-1 to 3-1.
        betfair.child("events_play/30000003/live/score/home").setValue(3)
        idle()
        assertShown(explore, "3-1")
    }

    @Test
    fun eventScreenShowsMarketsAndLocksWhatIAlreadyBet() {
        // Two bets, on outcomes 1001 and 1002 of Match Odds. The third outcome, Barcelona, is then
        // expected to lose its click listener, while the Over/Under market stays clickable.
        betInProgress(1001, 100)
        betInProgress(1002, 100)
        val event = openUpcoming("Real Madrid vs Barcelona")
        assertShown(event, "Spanish La Liga", "Real Madrid", "Barcelona", "Match Odds", "2.1", "Draw", "3.6", "3.4",
            "Over/Under 2.5 Goals", "Under 2.5 goals", "2.2")
        waitFor(what = "the third outcome of a market I bet twice to lock") { !selectionCard(event, "Barcelona").hasOnClickListeners() }
        assertTrue(selectionCard(event, "Under 2.5 goals").hasOnClickListeners())
    }

    @Test
    fun anEventScreenOpenedWithoutAnEventClosesOnBack() {
        signIn()
        // Launched with no event extra. Back must still finish the activity.
        val event = launch(EventActivity::class.java)
        event.onBackPressed()
        assertTrue(event.isFinishing)
    }

    @Test
    fun myBetLockedOnEachLoadCountsOnceAndLeavesTheLinkedMarketUnlocked() {
        // Match Odds is built with true as its last argument and Double Chance with false, and
        // each is linked to the other. The final assertion only holds if the draw can still be
        // selected after the double lock and after a select-then-unselect in the linked market.
        val app = RuntimeEnvironment.getApplication()
        val event = Event(30000001, "Real Madrid v Barcelona")
        val outcomes = listOf(1001 to "Real Madrid", 1002 to "The Draw", 1003 to "Barcelona", 1201 to "Home or Draw", 1203 to "Home or Away")
            .map { (id, name) -> Selection(id, name, 2.0) }
        // List destructuring reaches component5 here, so the list must hold at least five
        // outcomes.
        val (home, draw, away, homeOrDraw, homeOrAway) = outcomes
        val odds = MarketSelectionsAdapter(app, event, Market("1.1", "Match Odds", arrayListOf(home, draw, away)), Odds.Type.DECIMAL, true)
        val chance = MarketSelectionsAdapter(app, event, Market("1.2", "Double Chance", arrayListOf(homeOrDraw, homeOrAway)), Odds.Type.DECIMAL, false)
        odds.setItems(listOf(home, draw, away))
        chance.setItems(listOf(homeOrDraw, homeOrAway))
        odds.addLinkedAdapter(chance)
        chance.addLinkedAdapter(odds)
        repeat(2) { odds.applyLockerBySelection(home) }
        chance.selectItem(homeOrAway)
        chance.unselectItem(homeOrAway)
        odds.selectItem(draw)
        assertEquals(listOf(draw), odds.getSelectedItems())
    }

    @Test
    fun eventInPlayClosesBetsAndShowsTheLiveScore() {
        val explore = signIn()
        pick(explore, "In play")
        pick(explore, "Sevilla vs Valencia")
        // The intent is peeked so that waiting does not consume it. It is then taken and built
        // with setup() by hand, which keeps the controller for the pause, resume, stop and destroy
        // calls below.
        waitFor { shadowOf(explore).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(EventActivity::class.java, shadowOf(explore).nextStartedActivity).setup()
        val event = screen.get()
        assertShown(event, "Sevilla", "2", "1", "Valencia", "2nd half", "The event has started; betting is now in play", "Sponsored content")
        // While the event is in play the markets list is hidden, alongside the message that
        // betting is now in play.
        assertFalse(event.findViewById<View>(R.id.recycler_markets).isShown)
        // The live clock goes on after a pause, and stops with the screen.
        screen.pause().resume()
        idle()
        val clock = event.findViewById<TextView>(R.id.live_time)
        // The clock text is sampled after resume and must then change, which shows the timer runs
        // again after the pause.
        val time = clock.text.toString()
        waitFor(what = "the clock to go on") { clock.text.toString() != time }
        screen.pause().stop().destroy()
        // Idles 1500 ms after destroy, so any clock tick still scheduled runs inside the test.
        idle(1500)
    }
}
