/*
 * Drives betting end to end. Each test signs in, opens events from Upcoming and picks selections
 * in the markets list. It then confirms them from the snackbar, enters stakes in the bet dialog,
 * and reads the task the app queues under queue/tasks in the Realtime Database. The app keeps
 * selections in a process-wide object, which is reached by reflection and emptied before each test
 * so picks from an earlier test cannot leak in. until advances the main looper's clock, so delayed
 * UI work such as the snackbar runs. The last two tests check model equality directly.
 */
package com.almetro.betsim.android

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class BettingTest : AppTest() {

    /**
     * Loads the nested BettingPocket class by name; its Kotlin object singleton is read from the
     * static INSTANCE field.
     */
    private val pocket = Class.forName("com.almetro.betsim.android.viewmodel.fragment.EventMarketsViewModel\$BettingPocket")
    private val instance = pocket.getField("INSTANCE").apply { isAccessible = true }.get(null)

    /** The selections of a new process: the app keeps them in an object for the life of the process. */
    @Before
    fun emptyThePocket() {
        // Calls every declared method with one of these names, overloads included, and passes
        // false for each parameter. A method without parameters is therefore called bare, and
        // setTypeBetMultipleMode gets false.
        pocket.declaredMethods.filter { it.name in listOf("clearSimples", "clearMultiples", "setTypeBetMultipleMode") }
            .forEach { it.isAccessible = true; it.invoke(instance, *Array(it.parameterCount) { false }) }
    }

    /**
     * Flattens the tree depth-first, each view before its children, so first picks the topmost
     * match in tree order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Runs the app, its clock too, until [done] holds. */
    private fun until(what: String, done: () -> Boolean) = waitFor(20000, what) {
        // Moves the looper's clock 200 ms per round, so posted delays fire; the 20 s limit of
        // waitFor is wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        done()
    }

    private fun openEvent(explore: ExploreActivity, event: String): EventActivity {
        tap(explore, "Upcoming")
        // viewWithText throws when the event is absent, so runCatching turns the lookup into a
        // test the wait can repeat.
        waitFor(what = event) { runCatching { viewWithText(explore, event) }.isSuccess }
        tap(explore, event)
        // A shown TextView in the markets list means the markets have loaded.
        return follow(explore, EventActivity::class.java).also { screen ->
            until("the markets") { views(screen.findViewById(R.id.recycler_markets)).any { it is TextView && it.isShown } }
        }
    }

    /** Clicks the nearest view around [view] that listens for clicks. */
    private fun press(view: View) {
        var target = view
        // Climbs until a view with a click listener. If none exists up to the decor view, the cast
        // of the top parent fails and the test stops.
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
        idle()
    }

    /** The view showing [text] in the dialog shown last. */
    private fun shown(text: String) = views(ShadowDialog.getLatestDialog().window!!.decorView).first { it is TextView && it.isShown && it.text == text }

    /** Taps the selection [name] in the markets list. */
    private fun pick(screen: EventActivity, name: String) =
        press(views(screen.findViewById(R.id.recycler_markets)).first { it is TextView && it.text == name })

    /** Confirms the selections in the snackbar, once it has settled; returns the bet dialog. */
    private fun confirm(screen: EventActivity): AlertDialog {
        until("the snackbar") { "Confirm" in texts(screen) }
        // Gives the snackbar's delayed work a second of clock before its button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        views(screen.window.decorView).first { it is Button && it.text == "Confirm" }.performClick()
        idle()
        // The bet dialog is the latest shown; this file uses the platform AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun stakes(dialog: AlertDialog, vararg values: String) {
        // Inputs are paired in tree order with the values. For two rows, ("9", "100") puts 9 in
        // the first row and 100 in the second; surplus inputs stay untouched and surplus values
        // are dropped.
        views(dialog.window!!.decorView).filterIsInstance<EditText>().zip(values).forEach { (input, value) -> input.setText(value) }
        idle()
    }

    private fun place(dialog: AlertDialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The success message may appear in any dialog still showing, so inDialog searches all of
        // them.
        until("the success message") { inDialog("Bet placed!") != null }
    }

    private fun tasks(): List<Map<*, *>> {
        var tasks: Map<*, *>? = null
        // Reads queue/tasks once. No tasks gives a null value, which becomes an empty map so the
        // wait still ends; if the read is cancelled, tasks stays null and waitFor times out.
        FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-transactions.firebaseio.com/").reference.child("queue/tasks")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { tasks = snapshot.value as Map<*, *>? ?: emptyMap<Any, Any>() }
                override fun onCancelled(error: DatabaseError) {}
            })
        waitFor(what = "queue/tasks") { tasks != null }
        return tasks!!.values.map { it as Map<*, *> }
    }

    /**
     * Each named field as a string, "null" when absent, so numbers compare as "2.1" or "100"
     * whatever their stored type.
     */
    private fun Map<*, *>.fields(vararg names: String) = names.map { this[it].toString() }

    /** Picks [selection] on [screen], closes the single-bet dialog and turns the bet to a multiple. */
    private fun pickAsMultiple(screen: EventActivity, selection: String) {
        pick(screen, selection)
        // Picking first opens the single-bet dialog, which Cancel closes; the selection stays and
        // the snackbar follows.
        press(shown("Cancel"))
        until("the snackbar") { "Confirm" in texts(screen) }
        // Toggling the switch moves the held selection into multiple mode before the next event is
        // opened.
        screen.findViewById<Switch>(R.id.switch_type_bet).performClick()
    }

    /** Picks a selection on two events as one multiple and confirms it; returns the bet dialog. */
    private fun confirmMultiple(): AlertDialog {
        val explore = signIn()
        val first = openEvent(explore, "Real Madrid vs Barcelona")
        pickAsMultiple(first, "Real Madrid")
        // Going back to Explore keeps the selection, because the pocket object outlives the
        // activity.
        first.onBackPressed()
        val second = openEvent(explore, "Carlos Alcaraz vs Jannik Sinner")
        pick(second, "Carlos Alcaraz")
        return confirm(second)
    }

    @Test
    fun singleBetWritesTheTaskAndShowsTheSuccess() {
        val screen = openEvent(signIn(), "Real Madrid vs Barcelona")
        pick(screen, "Real Madrid")
        press(shown("Cancel"))
        val dialog = confirm(screen)
        // Keeps only the digits, so a text such as "Returns +5%" gives "5", which the task's
        // bonus_rate must match.
        val bonusRate = dialogTexts().first { it.startsWith("Returns +") }.filter { it.isDigit() }
        stakes(dialog, "100")
        place(dialog)
        // single fails unless exactly one task was queued.
        val task = tasks().single()
        // The default Google sign-in is the account whose uid the task must carry.
        assertEquals(listOf("bet_place_simple", "uid-google-ana"), task.fields("type", "user_id"))
        val bet = (task["data"] as List<*>).single() as Map<*, *>
        assertEquals(listOf("30000001", "1.180000001", "1001", "2.1", "100", bonusRate),
            bet.fields("event_id", "market_id", "selection_id", "fee", "value", "bonus_rate"))
    }

    @Test
    fun stakesUnderTheMinimumOrOverTheBankAreRefused() {
        val explore = signIn()
        val bank = FirebaseFirestore.getInstance().collection("users-bank").document("uid-google-ana")
        // Available 300 plus bonus 200 shows as 500, which the wait below looks for.
        bank.set(mapOf("init" to 10000L, "available" to 300L, "exposure" to 0L, "bonus" to 200L))
        val screen = openEvent(explore, "Real Madrid vs Barcelona")
        until("the bank") { "500" in texts(screen) }
        pick(screen, "Real Madrid")
        press(shown("Cancel"))
        pick(screen, "Over 2.5 goals")
        val dialog = confirm(screen)
        val accept = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse("no stake yet", accept.isEnabled)
        // Two rows, one per pick; 9 is below the minimum of 10.
        stakes(dialog, "9", "100")
        assertFalse("a stake under bet_amount_min", accept.isEnabled)
        // 800 is cut to the bank of 500, but 500 + 100 still exceeds it, so placing stays
        // disabled.
        stakes(dialog, "800", "100")
        assertTrue("a stake over the bank is cut to it", "500" in dialogTexts())
        assertFalse("stakes over the bank together", accept.isEnabled)
        // 400 + 100 = 500 fits the bank exactly.
        stakes(dialog, "400", "100")
        assertTrue(accept.isEnabled)
        stakes(dialog, "9", "100")
        // Removes the first row in tree order, the one holding 9, leaving 100 alone, which is
        // valid.
        press(views(dialog.window!!.decorView).first { it.id == R.id.selection_btn_remove })
        assertTrue("the row of the stake under the minimum removed", accept.isEnabled)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Available 5 with no bonus shows as 5, under the minimum of 10, so a new pick is refused
        // with a toast and no snackbar.
        bank.set(mapOf("init" to 10000L, "available" to 5L, "exposure" to 1000L, "bonus" to 0L))
        until("the bank") { "5" in texts(screen) }
        pick(screen, "Draw")
        assertEquals("You need at least 10 coins available to bet", ShadowToast.getTextOfLatestToast())
        assertFalse("Confirm" in texts(screen))
    }

    @Test
    fun aSelectionTakenBackAtOnceLeavesNoConfirmBar() {
        val screen = openEvent(signIn(), "Real Madrid vs Barcelona")
        pick(screen, "Real Madrid")
        press(shown("Cancel"))
        pick(screen, "Real Madrid")
        // A second of clock lets any delayed snackbar appear before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse("Confirm" in texts(screen))
    }

    @Test
    fun multipleBetHasOneLegPerEventAtTheProductOfTheOdds() {
        val dialog = confirmMultiple()
        // The total odds are the product of the legs: 2.1 × 1.8 = 3.78.
        assertTrue("total odds 2.1 x 1.8", "3.78" in dialogTexts())
        assertTrue("the soccer leg's market is named for soccer", "Match Odds" in dialogTexts())
        stakes(dialog, "100")
        place(dialog)
        val task = tasks().single()
        assertEquals("bet_place_multiple", task["type"])
        val data = task["data"] as Map<*, *>
        assertEquals("100", data["value"].toString())
        val legs = (data["_bets"] as List<*>).map { (it as Map<*, *>).fields("event_id", "selection_id", "fee") }
        // Compared as a set, so the order in which the legs are stored does not matter.
        assertEquals(setOf(listOf("30000001", "1001", "2.1"), listOf("30000002", "2001", "1.8")), legs.toSet())
    }

    @Test
    fun multipleStakeUnderTheMinimumOrOverTheBankIsRefused() {
        val dialog = confirmMultiple()
        val accept = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        assertFalse("no stake yet", accept.isEnabled)
        stakes(dialog, "9")
        assertFalse("a stake under bet_amount_min", accept.isEnabled)
        stakes(dialog, "20000")
        // A stake over the bank is refused with a toast, unlike the single dialog, which cuts it
        // to the bank.
        assertEquals("Not enough coins available for this bet", ShadowToast.getTextOfLatestToast())
        assertTrue("the stake before stays", "9" in dialogTexts())
        assertFalse(accept.isEnabled)
    }

    @Test
    fun aMultipleThatCannotTurnSingleForWantOfBankIsKept() {
        val explore = signIn()
        val screen = openEvent(explore, "Real Madrid vs Barcelona")
        pickAsMultiple(screen, "Real Madrid")
        FirebaseFirestore.getInstance().collection("users-bank").document("uid-google-ana")
            .set(mapOf("init" to 10000L, "available" to 5L, "exposure" to 1000L, "bonus" to 0L))
        until("the bank") { "5" in texts(screen) }
        // Switching back to singles needs 10 coins; with 5 it is refused and the multiple must
        // survive.
        screen.findViewById<Switch>(R.id.switch_type_bet).performClick()
        assertEquals("You need at least 10 coins available to bet", ShadowToast.getTextOfLatestToast())
        // Reads the pocket's multiples through their getter, since the object is not reachable
        // otherwise.
        val multiples = pocket.getDeclaredMethod("getBetMultiples").apply { isAccessible = true }.invoke(instance) as Map<*, *>
        assertEquals(1, multiples.size)
    }

    @Test
    fun theSliderReturnsFollowTheOddsLeftAfterARemoval() {
        val explore = signIn()
        // Switches stake input to the slider before any bet dialog is built.
        Betsim.app.userLoggedIn.settings.inputType = InputType.Option.SLIDE
        val first = openEvent(explore, "Bayern Munich vs Liverpool")
        pickAsMultiple(first, "Liverpool")
        first.onBackPressed()
        openEvent(explore, "Real Madrid vs Barcelona").also { pick(it, "Real Madrid") }.onBackPressed()
        val dialog = confirm(openEvent(explore, "Carlos Alcaraz vs Jannik Sinner").also { pick(it, "Carlos Alcaraz") })
        val returns = dialog.findViewById<TextView>(R.id.textViewDialogBetMultipleConfirmRevenue)
        val all = returns.text.toString()
        press(views(dialog.window!!.decorView).first { it.id == R.id.selection_btn_remove })
        val left = returns.text.toString()
        // Removing a leg must change the returns, since fewer odds remain in the product.
        assertTrue(left != all)
        val bar = dialog.findViewById<SeekBar>(R.id.selection_seekbar_handler_value)
        // Moving the slider and back makes the dialog recompute; the result must use the remaining
        // legs' odds, matching the text shown right after removal.
        bar.progress += 1
        bar.progress -= 1
        assertEquals(left, returns.text.toString())
    }

    @Test
    fun oddsBoostRaisesTheOddsThatTheTaskCarries() {
        val screen = openEvent(signIn(), "Real Madrid vs Barcelona")
        pick(screen, "Real Madrid")
        // The first three texts show base, boost and boosted odds: 2.1 + 0.25 = 2.35.
        assertEquals(listOf("2.1", "+0.25", "2.35"), dialogTexts().take(3))
        until("the boosted odds") { "2.35" in texts(screen) }
        val dialog = confirm(screen)
        stakes(dialog, "100")
        place(dialog)
        val bet = (tasks().single()["data"] as List<*>).single() as Map<*, *>
        // The task carries the boosted 2.35 as the fee, not the base odds.
        assertEquals(listOf("1001", "2.35"), bet.fields("selection_id", "fee"))
    }

    @Test
    fun bonusRateVideoRaisesTheBonusRateOfTheBet() {
        val dialog = confirmMultiple()
        // Reads the digits of the returns text; a missing text or one without digits counts as 0.
        val rate = { dialogTexts().firstOrNull { it.startsWith("Returns") }.orEmpty().filter { it.isDigit() }.ifEmpty { "0" }.toInt() }
        val before = rate()
        val banner = "Watch a video and get 5% more on your returns"
        until("the video banner") { banner in dialogTexts() }
        press(shown(banner))
        // The reward must add exactly 5 to the rate read before the video.
        until("the reward") { rate() == before + 5 }
        stakes(dialog, "100")
        place(dialog)
        assertEquals("${before + 5}", (tasks().single()["data"] as Map<*, *>)["bonus_rate"].toString())
    }

    @Test
    fun equalEventsShareAKeyAndSetMarketsAreTheirType() {
        // Two events with the same id and name make one hash-set entry, so their equals and
        // hashCode agree.
        assertEquals(1, hashSetOf(Event(30000001, "Real Madrid v Barcelona"), Event(30000001, "Real Madrid v Barcelona")).size)
        assertTrue(Market("1.2", "Carlos Alcaraz To Win A Set?").isType(Market.PLAYER_WIN_A_SET))
        assertFalse(Market("1.1", "Match Odds").isType("Carlos Alcaraz To Win A Set?"))
    }

    @Test
    fun aSelectionIsOneEntryWhateverItsStakeAndADrawReachesItsLastValue() {
        val pick = { stake: Long -> UserBetSelection(Market("1.180000001"), Selection(1001)).apply { value = stake } }
        // Selections differing only in stake are one entry, so stake takes no part in their
        // equality.
        assertEquals(1, hashSetOf(pick(100), pick(200)).size)
        // A range of one value returns it, so rand includes the range's last value.
        assertEquals(6, Util.rand(6..6))
    }
}
