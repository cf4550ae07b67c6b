/*
 * Drives the redeem-code, invite and account screens under Robolectric, then checks both what the
 * app shows and what ends up in the databases. Each test reaches its screen through the drawer
 * after signIn and acts on views found by id. redeemCode and redeem hold the shared steps.
 * promoCodeUses reads a counter from the admin database, so a test can check a side effect that
 * the screen never shows. Every redeem closes its result dialog, so several calls can follow one
 * another on the same screen.
 */
package com.almetro.betsim.android

import android.content.ClipboardManager
import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.almetro.betsim.android.ui.activities.account.MyAccountActivity
import com.almetro.betsim.android.ui.activities.promo.InviteActivity
import com.almetro.betsim.android.ui.activities.promo.RedeemCodeActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class PromoTest : AppTest() {

    @Before
    fun newStart() = newProcess()

    private fun redeemCode(): RedeemCodeActivity {
        val explore = signIn()
        drawer(explore, R.id.menu_main_item_redeem_code)
        return follow(explore, RedeemCodeActivity::class.java)
    }

    /** Types [code] and presses the button under the field; waits for the answer [shown]. */
    private fun redeem(screen: RedeemCodeActivity, code: String, shown: String) {
        val field = screen.findViewById<EditText>(R.id.edittext_code)
        field.setText(code)
        (field.parent as ViewGroup).let { it.getChildAt(it.indexOfChild(field) + 1) }.performClick()
        waitFor(what = "\"$shown\"") { inDialog(shown) != null }
        // Closing the dialog leaves the screen ready for the next redeem call in the same test.
        clickInDialog("Close")
    }

    private fun promoCodeUses(key: String): Any? {
        var uses: Any? = null
        FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-admin.firebaseio.com/").reference.child("promocodes/$key/use")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) { uses = snapshot.value }
                override fun onCancelled(error: DatabaseError) {}
            })
        // uses is set only if onDataChange has run by the time idle() returns; otherwise, or after
        // onCancelled, null is returned.
        idle()
        return uses
    }

    @Test
    fun aRetributionCodeIsCreditedOnce() {
        val screen = redeemCode()
        redeem(screen, "RWELCOME500", "You received 500 coins.")
        assertEquals(500L, bonus(ANA))
        // pc1 is the database key that is read, not the code that was typed; 4 is the use count
        // expected to be stored after this redemption.
        assertEquals(4L, promoCodeUses("pc1"))
        redeem(screen, "RWELCOME500", "You have already used this code")
        assertEquals(500L, bonus(ANA))
    }

    @Test
    fun anInviteCodeCreditsTheInviteBonusOnce() {
        val screen = redeemCode()
        redeem(screen, "BK7M2Q", "Invited by Marta: you received 500 coins.")
        assertEquals(500L, bonus(ANA))
        assertEquals(listOf(mapOf("meta-amount" to 500L, "meta-user_from" to MARTA)), activities(ANA, "PurchaseInvite"))
        redeem(screen, "BK7M2Q", "You have already used an invite code")
        assertEquals(500L, bonus(ANA))
    }

    @Test
    fun wrongCodesShowTheAppsMessages() {
        val screen = redeemCode()
        redeem(screen, "XMAS", "Invalid code")
        redeem(screen, "RNOSUCHCODE", "Invalid code")
        redeem(screen, "BNOSUCH", "Invalid code")
        redeem(screen, "RSUMMER", "This code is disabled")
        redeem(screen, "RFIRST10", "This code has reached its limit of uses")
        // None of the five refused codes may credit anything, so the bonus must still be 0.
        assertEquals(0L, bonus(ANA))
    }

    @Test
    fun theInviteScreenShowsAndCopiesTheUsersCode() {
        val explore = signIn()
        drawer(explore, R.id.menu_main_item_invite)
        val invite = follow(explore, InviteActivity::class.java)
        val code = invite.findViewById<TextView>(R.id.invite_code)
        val profile = FirebaseFirestore.getInstance().collection("users-profile").document(ANA).get()
        // The Task's result cannot be read before the task completes, so the test waits first.
        waitFor { profile.isComplete }
        assertEquals(profile.result.getString("invite_code"), code.text.toString())
        code.performClick()
        val clipboard = invite.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // primaryClip is null if the click copied nothing; the test then fails on the !! instead
        // of on the assertion.
        assertEquals(code.text.toString(), clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun completedInvitesRaiseTheBonusRate() {
        val explore = signIn()
        waitFor(what = "the invites message") { inDialog("2 friends have completed your invite: your bonus rate is now up to 20%.") != null }
        drawer(explore, R.id.menu_main_item_account)
        val account = follow(explore, MyAccountActivity::class.java)
        assertEquals("10%", account.findViewById<TextView>(R.id.bonus_rate_current).text.toString())
        assertEquals("20%", account.findViewById<TextView>(R.id.bonus_rate_max).text.toString())
    }
}
