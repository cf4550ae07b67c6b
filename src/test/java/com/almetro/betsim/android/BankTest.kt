package com.almetro.betsim.android

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.data.network.services.firestore.UserBankFirestoreService
import com.almetro.betsim.android.ui.activities.account.SettingsActivity
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class BankTest : AppTest() {

    /**
     * Blocks by idling the app until the get task completes; task.result then throws if the read
     * failed, so a failed read fails the test at this call.
     */
    private fun document(collection: String, id: String): DocumentSnapshot {
        val task = FirebaseFirestore.getInstance().collection(collection).document(id).get()
        waitFor { task.isComplete }
        return task.result
    }

    /**
     * The label abbreviates thousands, e.g. 10000 shows as "10 K", while 20 shows as "20".
     */
    private fun bankValue(activity: Activity) = activity.findViewById<TextView>(R.id.actionbar_userbank_value).text.toString()

    /**
     * Uses the Facebook account, whose bank and bet documents the tests below read and write.
     * Settings is reached through the drawer, as a user would.
     */
    private fun settings(): SettingsActivity {
        val explore = signIn("Facebook")
        drawer(explore, R.id.menu_main_item_settings)
        return follow(explore, SettingsActivity::class.java)
    }

    @Test
    fun theActionBarShowsTheBankAndItsDetailsTheExposureOfOpenBets() {
        // The legs of the multiple carry its stake of 100, which counts once.
        for (leg in listOf("bet-marta-5", "bet-marta-6")) FirebaseFirestore.getInstance().collection("users-bet").document(leg).update(mapOf("value" to 100))
        val settings = settings()
        // The label fills in only after the bank listener delivers, hence the wait rather than a
        // direct read.
        waitFor { bankValue(settings) == "12.7 K" }
        tap(settings, "12.7 K")
        // The figures the test expects satisfy 12,400 + 350 + 900 = 13,650.
        waitFor(what = "the exposure") { "900" in dialogTexts() }
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(listOf("My bank", "12,400", "350", "13,650")))
    }

    @Test
    fun resetFromSettingsCancelsOpenBetsAndRewritesTheBank() {
        val settings = settings()
        click(settings, "Reset bank")
        assertTrue("Your bank will start again with 10,000 coins. All bets in play are lost." in dialogTexts())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { bankValue(settings) == "10 K" }
        // Firestore returns whole numbers as Long, hence 10000L. The map must hold exactly these
        // four keys, so any leftover field fails the test.
        assertEquals(mapOf("init" to 10000L, "available" to 10000L, "exposure" to 0L, "bonus" to 0L), document("users-bank", "uid-facebook-marta").data)
        for (bet in listOf("bet-marta-1", "bet-marta-2", "bet-marta-5", "bet-marta-6")) {
            assertEquals(true, document("users-bet", bet).getBoolean("resolved"))
            assertEquals("REMOVED", document("users-bet", bet).getString("status"))
        }
        // An already settled bet keeps its status through the reset.
        assertEquals("WINNER", document("users-bet", "bet-marta-3").getString("status"))
        assertEquals("REMOVED", document("users-bet-multiple", "mult-marta-1").getString("status"))
    }

    @Test
    fun aBankBelowTwiceTheMinimumStakeIsResetWithoutCancellingBets() {
        val bank = FirebaseFirestore.getInstance().collection("users-bank").document("uid-facebook-marta")
        // Written before sign-in, so the first bank the app reads is 20; Int values come back as
        // Long.
        bank.set(mapOf("init" to 10000, "available" to 20, "exposure" to 0, "bonus" to 0))
        val explore = signIn("Facebook")
        idle(1000)
        assertEquals("20", bankValue(explore))
        // With a minimum stake of 10, twice it is 20, so 19 is the first value that triggers the
        // automatic reset.
        bank.update(mapOf("available" to 19))
        waitFor { bankValue(explore) == "10 K" }
        assertTrue("Bank reset" in dialogTexts())
        assertEquals(10000L, document("users-bank", "uid-facebook-marta").getLong("available"))
        // Unlike the Settings reset, open bets stay ACTIVE here.
        assertEquals("ACTIVE", document("users-bet", "bet-marta-1").getString("status"))
    }

    @Test
    fun aBankDocumentNotWrittenYetIsNoCrash() {
        // The callback throws, so any bank reported for a uid without a document fails the test;
        // the listener is removed so it does not outlive the test.
        val watch = UserBankFirestoreService.subscribeChangeBank("uid-without-bank") { throw AssertionError("a bank was reported") }
        idle()
        watch.remove()
    }
}
