/*
 * Robolectric tests of the account, settings, first-use guide and country flows, built on helpers
 * inherited from AppTest. Each test drives screens through their views, then checks the outcome
 * both in the visible text and in the signed-in user's Firestore "users-profile" document.
 * Firestore writes finish asynchronously, so checks poll with waitFor instead of asserting right
 * after a click. Local helpers find list-dialog entries and showing ShowcaseViews by walking
 * adapters and the view tree.
 */
package com.almetro.betsim.android

import android.app.Activity
import android.content.res.Resources
import android.os.LocaleList
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.ui.activities.account.MyAccountActivity
import com.almetro.betsim.android.ui.activities.account.MyBetsActivity
import com.almetro.betsim.android.ui.activities.account.SettingsActivity
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.dialogs.EditProfileDialog
import com.almetro.betsim.android.ui.helpers.InputRegexValidator
import com.github.amlcurran.showcaseview.ShowcaseView
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.JsonNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.StandInData
import java.time.Duration

class AccountTest : AppTest() {

    /**
     * The default uid is the one the Facebook sign-in tests read; other tests pass their own uid.
     */
    private fun profile(uid: String = "uid-facebook-marta"): DocumentSnapshot {
        val task = FirebaseFirestore.getInstance().collection("users-profile").document(uid).get()
        // Polls until the read completes; task.result throws if the read failed.
        waitFor { task.isComplete }
        return task.result
    }

    private fun <T : Activity> open(explore: ExploreActivity, item: Int, type: Class<T>): T {
        // Picks the drawer item, then returns the activity of the given type that it started.
        drawer(explore, item)
        return follow(explore, type)
    }

    /** Picks [item] in the list dialog shown last. */
    private fun choose(item: String, dialog: AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog) {
        val list = dialog.listView
        // first throws when no entry's text matches, so a missing option fails the test at once.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
        list.performItemClick(list, index, index.toLong())
        idle()
    }

    /** The first-use guide showing on [activity], if any. */
    private fun guide(activity: Activity): ShowcaseView? {
        // A depth-first search that returns the first showing ShowcaseView in child order; hidden
        // ones are skipped.
        fun find(view: View): ShowcaseView? = if (view is ShowcaseView && view.isShowing) view
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)
    }

    private fun hideGuide(activity: Activity) {
        guide(activity)!!.hide()
        // Advances the main looper by one second so that work delayed by hide() runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun editProfileSavesNameLastNameAndEmail() {
        val account = open(signIn("Facebook"), R.id.menu_main_item_account, MyAccountActivity::class.java)
        click(account, "Edit profile")
        val form = (account.supportFragmentManager.findFragmentByTag("EditProfileDialog") as EditProfileDialog).dialogLayout
        val name = form.findViewById<EditText>(R.id.user_name)
        // A blank name must be rejected: the field gets an error and the stored name stays
        // unchanged.
        name.setText("")
        form.findViewById<Button>(R.id.action_update).performClick()
        idle()
        assertNotNull(name.error)
        assertEquals("Marta", profile().getString("name"))
        name.setText("Martina")
        form.findViewById<EditText>(R.id.user_lastname).setText("Lopez Ruiz")
        form.findViewById<EditText>(R.id.user_email).setText("martina@example.com")
        form.findViewById<Button>(R.id.action_update).performClick()
        // Waits for the screen to show the new name before reading the stored fields.
        waitFor { "Martina" in texts(account) }
        assertEquals(listOf("Martina", "Lopez Ruiz", "martina@example.com"), listOf("name", "lastname", "email").map { profile().getString(it) })
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun myAccountListsTheLastActivities() {
        val account = open(signIn("Facebook"), R.id.menu_main_item_account, MyAccountActivity::class.java)
        waitFor { "Bet won: 100 coins" in texts(account) }
        val shown = texts(account)
        assertTrue(shown.toString(), shown.containsAll(listOf("Signed in with Facebook", "Bet of 500 coins placed on Real Madrid vs Barcelona", "Bank started with 10,000 coins")))
        assertTrue(shown.indexOf("Signed in with Facebook") < shown.indexOf("Bet won: 100 coins"))
    }

    @Test
    fun linkAnotherLoginThenUnlinkTheFirst() {
        val account = open(signIn("Facebook"), R.id.menu_main_item_account, MyAccountActivity::class.java)
        // A long press on the provider used to sign in must refuse to unlink and show this toast.
        account.findViewById<LinearLayout>(R.id.btn_link_facebook).performLongClick()
        idle()
        assertEquals("The account you signed in with cannot be unlinked", ShadowToast.getTextOfLatestToast())
        tap(account, "Connect to Twitter")

        // Linking adds a Twitter entry whose value is the "@"-prefixed handle that
        // AuthenticationManager uses as authId.
        waitFor { (profile().get("auth") as Map<*, *>)["Twitter"] == "@martalopez" }
        assertTrue("@martalopez" in texts(account))
        account.findViewById<LinearLayout>(R.id.btn_link_facebook).performLongClick()
        // The Facebook link can now be removed, leaving Twitter as the only entry.
        waitFor { profile().get("auth") == mapOf("Twitter" to "@martalopez") }
        assertTrue("Connect to Facebook" in texts(account))
    }

    @Test
    fun aLoginWhoseProfileCheckFailsShowsItsMessage() {
        val account = open(signIn(), R.id.menu_main_item_account, MyAccountActivity::class.java)
        val accounts = StandInData.root().getAsJsonObject("auth").getAsJsonObject("accounts")
        // The data is changed after the click but before idle(), so the pending sign-in reads the
        // changed account.
        account.findViewById<LinearLayout>(R.id.btn_link_facebook).performClick()
        accounts.getAsJsonObject("facebook").add("id", JsonNull.INSTANCE)
        idle()
        assertEquals("Facebook sign-in failed", ShadowToast.getTextOfLatestToast())
        account.findViewById<LinearLayout>(R.id.btn_link_twitter).performClick()
        accounts.getAsJsonObject("twitter").addProperty("token", "revoked")
        idle()
        assertEquals("Twitter sign-in failed", ShadowToast.getTextOfLatestToast())
        // After both failures the loader dialog must be closed.
        assertFalse(ReflectionHelpers.getField<AlertDialog?>(account, "dialogLoader")!!.isShowing)
    }

    @Test
    fun settingsChangeLanguageTimeZoneOddsAndInputAndTheScreensFollow() {
        // Sets the system locale list, English first, before the app starts.
        Resources.getSystem().configuration.setLocales(LocaleList.forLanguageTags("en-US,es-ES"))
        val explore = signIn("Facebook")
        val settings = open(explore, R.id.menu_main_item_settings, SettingsActivity::class.java)
        tap(settings, "Odds format")
        choose("Fractional")
        waitFor { profile().getString("odds_type") == "fractional" }
        tap(settings, "Time zone")
        choose("America/Bogota")
        waitFor { "(GMT-5:00) America/Bogota" in texts(settings) }
        tap(settings, "Amount input")
        choose("Slider")
        waitFor { (profile().get("metadata") as Map<*, *>)["setting-inputtype"] == "SLIDE" }
        tap(settings, "Language")
        choose("Español")
        waitFor { profile().getString("lang") == "es" }
        // Changing the language starts SettingsActivity again.
        assertEquals(SettingsActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        val myBets = open(explore, R.id.menu_main_item_my_bets, MyBetsActivity::class.java)
        // A fractional odd such as 11/10 in My Bets shows the odds setting reaches other screens.
        waitFor { "11/10" in texts(myBets) }
    }

    @Test
    fun termsOnFirstRunThenEachGuideOnceAndRecorded() {
        val bets = FirebaseFirestore.getInstance().collection("users-bet")
        val settled = bets.document("bet-marta-3").get()
        waitFor { settled.isComplete }
        // Copies a settled bet to the second user so that My Bets has a history for it.
        bets.document("bet-ana-1").set(settled.result.data!! + mapOf("id" to "bet-ana-1", "uid" to "uid-google-ana"))
        val explore = signIn()
        // single requires exactly one shown dialog with an "Accept" button.
        val terms = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().single { it.getButton(AlertDialog.BUTTON_POSITIVE)?.text == "Accept" }
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { (profile("uid-google-ana").get("metadata") as Map<*, *>?)?.get("terms") == true }
        waitFor(what = "the Explore guide") { guide(explore) != null }
        hideGuide(explore)
        // The tutorial field is a "|"-separated list of finished guide keys.
        waitFor { profile("uid-google-ana").getString("tutorial")!!.split("|").contains("MAIN") }
        val myBets = open(explore, R.id.menu_main_item_my_bets, MyBetsActivity::class.java)
        click(myBets, "Show history")
        // Each poll advances the main looper by 500 ms so that delayed work can run.
        waitFor(what = "the My Bets guide") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); guide(myBets) != null }
        hideGuide(myBets)
        waitFor { profile("uid-google-ana").getString("tutorial")!!.split("|").contains("MY_BETS_SHOW_CURRENT") }
        tap(explore, "Upcoming")
        waitFor(what = "the event") { "Real Madrid vs Barcelona" in texts(explore) }
        tap(explore, "Real Madrid vs Barcelona")
        val event = follow(explore, EventActivity::class.java)
        // The event screen shows three guide steps in turn, and each must be hidden.
        for (step in 1..3) {
            waitFor(what = "event guide step $step") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); guide(event) != null }
            hideGuide(event)
        }
        waitFor { profile("uid-google-ana").getString("tutorial")!!.split("|").contains("EVENT") }
        // Once the guides are recorded, launching Explore again must show no guide.
        assertNull(guide(launch(ExploreActivity::class.java)))
    }

    @Test
    fun countryChosenOnExploreIsSavedAndShownInMyAccount() {
        val explore = signIn()
        // Waits until the latest dialog is a list dialog.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView != null }
        val countries = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog is kept before My Account opens, so choose still targets it even if later
        // dialogs are shown.
        assertTrue("Ana" in texts(open(explore, R.id.menu_main_item_account, MyAccountActivity::class.java)))
        choose("Spain", countries)
        // Picking the country name stores its ISO code.
        waitFor { profile("uid-google-ana").getString("country") == "ES" }
        val account = open(explore, R.id.menu_main_item_account, MyAccountActivity::class.java)
        assertTrue("Spain" in texts(account))
    }

    @Test
    fun aNameFieldLeftInvalidStaysInvalidWhenFocusedAgain() {
        val field = EditText(RuntimeEnvironment.getApplication()).apply { setText("Ana 2") }
        val validator = InputRegexValidator(field, InputRegexValidator.REGEX_PERSON_NAME)
        // Losing focus validates a name containing a digit; regaining focus must not reset the
        // result to valid.
        field.onFocusChangeListener.onFocusChange(field, false)
        field.onFocusChangeListener.onFocusChange(field, true)
        assertFalse(validator.isValid)
    }
}
