/*
 * Robolectric tests of the coin sources that credit the bonus in Firestore's users-bank: the daily
 * streak bonus, rewarded videos with their countdown, and the IronSource and OfferToro offer
 * walls. Two top-level helpers read a user's bank bonus and their users-activity records, each
 * blocking in waitFor until the Firestore task completes. Each test starts with newProcess. Two
 * video tests first write the countdown store so the video button can be enabled.
 */
package com.almetro.betsim.android

import android.widget.Button
import at.favre.lib.armadillo.Armadillo
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.promo.ProfitCoinsActivity
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * uids of the seeded users. signIn() is paired with ANA and signIn("Facebook") with MARTA
 * throughout the tests.
 */
const val ANA = "uid-google-ana"
const val MARTA = "uid-facebook-marta"

/** The bank's bonus of [uid] (Firestore users-bank). */
fun AppTest.bonus(uid: String): Long? {
    val bank = FirebaseFirestore.getInstance().collection("users-bank").document(uid).get()
    waitFor { bank.isComplete }
    // getLong gives null when the document lacks the field, hence the nullable return.
    return bank.result.getLong("bonus")
}

/** The activities of type [type] recorded for [uid]: their "meta-" fields. */
fun AppTest.activities(uid: String, type: String): List<Map<String, Any?>> {
    val query = FirebaseFirestore.getInstance().collection("users-activity").whereEqualTo("uid", uid).whereEqualTo("type", type).get()
    waitFor { query.isComplete }
    // Only meta- fields are kept, so comparisons ignore uid, type and timestamp.
    return query.result.documents.map { document -> document.data!!.filterKeys { it.startsWith("meta-") } }
}

class CoinsTest : AppTest() {

    @Before
    fun newStart() = newProcess()

    private fun profitCoins(explore: ExploreActivity): ProfitCoinsActivity {
        drawer(explore, R.id.menu_main_item_profit_coins)
        return follow(explore, ProfitCoinsActivity::class.java)
    }

    private fun videoButton(screen: ProfitCoinsActivity) = screen.findViewById<Button>(R.id.btn_video)

    /** The last video countdown of an earlier run ended an hour ago. */
    private fun countdownEnded() {
        val context = RuntimeEnvironment.getApplication()
        // Opens the encrypted Armadillo preferences named countdownVideo, keyed by the context's
        // fingerprint, and stores timestampFinish in seconds, 3600 in the past. commit writes
        // synchronously, so the value is there before the screen reads it.
        Armadillo.create(context, "countdownVideo").encryptionFingerprint(context).build().edit()
            .putLong("timestampFinish", System.currentTimeMillis() / 1000 - 3600).commit()
    }

    @Test
    fun theDailyBonusOfTheStreakIsCreditedToTheBankBonus() {
        signIn("Facebook")
        waitFor(what = "the daily bonus") { inDialog("Get 200 coins") != null }
        clickInDialog("Get 200 coins")
        // 550 is the seeded 350, which the OfferToro test reads unchanged for this user, plus the
        // 200 of the streak. The single recorded activity shows the bonus was credited once.
        waitFor(what = "the bonus credited") { bonus(MARTA) == 550L }
        assertEquals(listOf(mapOf("meta-amount" to 200L)), activities(MARTA, "ProfitCoinsByBonusDaily"))
    }

    @Test
    fun theDailyBonusWaitsForTheTermsAndTheMainGuide() {
        val explore = signIn()
        clickInDialog("Accept")
        // Just after the terms are accepted, the daily bonus must not show yet. It appears only
        // after the main guide is dismissed with Got it.
        assertNull(inDialog("Daily bonus"))
        click(explore, "Got it")
        waitFor(what = "the daily bonus") { inDialog("Get 100 coins") != null }
        val profile = FirebaseFirestore.getInstance().collection("users-profile").document(ANA).get()
        waitFor { profile.isComplete }
        // After the guide, the profile's tutorial field reads MAIN.
        assertEquals("MAIN", profile.result.getString("tutorial"))
    }

    @Test
    fun aRewardedVideoCreditsItsCoinsAndTheCountdownHoldsTheNext() {
        countdownEnded()
        val profit = profitCoins(signIn())
        waitFor(what = "the video button") { videoButton(profit).isEnabled }
        click(profit, "Watch video")
        // From a bonus of 0 the first video gives 14 coins, and the extra video 5 more, for 19.
        waitFor(what = "the video's coins") { bonus(ANA) == 14L }
        click(profit, "Watch another video for 5 coins more")
        waitFor(what = "the bonus video's coins") { bonus(ANA) == 19L }
        // The button then shows an mm:ss countdown between 04:00 and 05:59 and stays disabled.
        waitFor(what = "the countdown") { videoButton(profit).text.matches(Regex("0[45]:[0-5][0-9]")) }
        assertFalse(videoButton(profit).isEnabled)
        // One activity per video, with providers admob and admob-bonus. Sorting removes any
        // dependence on query order.
        assertEquals(listOf("admob", "admob-bonus"), activities(ANA, "ProfitCoinsByVideoAd").map { it["meta-provider"] }.sortedBy { it.toString() })
    }

    @Test
    fun aVideoWithinTheCountdownOfTheLastOneIsRefused() {
        countdownEnded()
        // An admob video recorded 120 seconds before now, which falls inside the countdown.
        FirebaseFirestore.getInstance().collection("users-activity").document().set(mapOf("uid" to ANA, "type" to "ProfitCoinsByVideoAd",
            "meta-provider" to "admob", "meta-amount" to 14, "timestamp" to Timestamp(System.currentTimeMillis() / 1000 - 120, 0)))
        val profit = profitCoins(signIn())
        waitFor(what = "the video button") { videoButton(profit).isEnabled }
        click(profit, "Watch video")
        // The wait message and an unchanged bonus of 0 show that no video was credited.
        waitFor(what = "the wait message") { inDialog("You can watch the next video in 3 minutes") != null }
        assertEquals(0L, bonus(ANA))
    }

    @Test
    fun theIronSourceWallCreditsItsCreditsToTheBankBonus() {
        val profit = profitCoins(signIn())
        val wall = profit.supportFragmentManager.findFragmentById(R.id.fragmentSectionIronSources)!!.requireView()
        waitFor(what = "the offers") { wall.findViewById<Button>(R.id.buttonOpenOffers).isEnabled }
        Betsim.app.userLoggedIn.bank = Bank(0, 0, 0, 50) // a cached bonus the store no longer holds
        // The credit must build on the stored bonus rather than the cached 50: 0 stored plus 120
        // credited gives 120.
        wall.findViewById<Button>(R.id.buttonOpenOffers).performClick()
        waitFor(what = "the credits") { activities(ANA, "ProfitCoinsByIronSource").isNotEmpty() }
        assertEquals(120L, bonus(ANA))
        assertEquals(listOf(mapOf("meta-amount" to 120L, "meta-total" to 120L)), activities(ANA, "ProfitCoinsByIronSource"))
    }

    @Test
    fun aUserOfAnOfferToroCountrySeesOfferToroWhoseCreditsTheServerPays() {
        val profit = profitCoins(signIn("Facebook"))
        val offerToro = profit.supportFragmentManager.findFragmentById(R.id.fragmentSectionOfferToroOffers)!!.requireView()
        // For this user the IronSource section is hidden. The OfferToro click only shows a notice:
        // the bonus stays at the seeded 350 and no IronSource activity is written.
        assertFalse(profit.supportFragmentManager.findFragmentById(R.id.fragmentSectionIronSources)!!.requireView().isShown)
        waitFor(what = "the offers") { offerToro.findViewById<Button>(R.id.buttonOpenOffers).isEnabled }
        offerToro.findViewById<Button>(R.id.buttonOpenOffers).performClick()
        waitFor(what = "the notice") { inDialog("You will receive 80 coins soon") != null }
        assertEquals(350L, bonus(MARTA))
        assertTrue(activities(MARTA, "ProfitCoinsByIronSource").isEmpty())
    }
}
