/*
 * Covers sign-in and what surrounds it: three providers, cancelled and failed answers, the
 * one-account-per-device shield, admin flags for maintenance and a minimum version, links followed
 * after sign-in, and logout. The top-level helpers reach other test classes through the AppTest
 * receiver. admin writes the nodes the tests change to steer the app, googleAnswers plays the
 * Google result, and startedAfterWait moves the main looper's clock until a delayed start appears.
 * The maintenance test flips its flag while the login screen is open; the other admin writes come
 * before the screen that should react is launched.
 */
package com.almetro.betsim.android

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.playwin.PlayWinActivity
import com.almetro.betsim.android.ui.activities.support.SupportActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** A node of the admin database, as its console would set it. */
fun admin(path: String) = FirebaseDatabase.getInstance("https://YOUR_PROJECT_ID-admin.firebaseio.com/").reference.child(path)

/** Answers the Google sign-in that [login] starts with [resultCode] and [data] (else the account). */
fun AppTest.googleAnswers(login: LoginActivity, resultCode: Int = Activity.RESULT_OK, data: Intent? = null) {
    click(login, "Google")
    val signIn = shadowOf(login).nextStartedActivityForResult
    // When data is null, the request intent itself is handed back as the result data. The tests
    // pass an empty Intent to stand for a dismissed or failed answer.
    shadowOf(login).receiveResult(signIn.intent, resultCode, data ?: signIn.intent)
}

/** The intent of [type] that [from] starts while the clock runs on (the banner wait before a redirect). */
fun AppTest.startedAfterWait(from: Activity, type: Class<*>): Intent {
    var next: Intent? = null
    waitFor(what = "${type.simpleName} after the wait") {
        // Each poll moves the clock one second and then takes the next recorded start. Starts of
        // other types are consumed and dropped, so a start posted three seconds out is found on
        // the third poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        next = shadowOf(from).nextStartedActivity
        next?.component?.className == type.name
    }
    // waitFor returns only after the check has held, and a matching class name means next is not
    // null.
    return next!!
}

class SignInTest : AppTest() {

    private fun signInAgain(): LoginActivity {
        // Signing out first stops LoginActivity from going straight on with the kept session,
        // which aKeptSessionSignsInAtStart shows it otherwise does.
        FirebaseAuth.getInstance().signOut()
        return launch(LoginActivity::class.java).also { click(it, "Facebook") }
    }

    @Test
    fun firstGoogleSignInCreatesTheProfileAndOpensExplore() {
        signIn()
        val profile = FirebaseFirestore.getInstance().collection("users-profile").document("uid-google-ana").get()
        waitFor { profile.isComplete }
        assertEquals("ana.garcia@example.com", profile.result.getString("email"))
    }

    @Test
    fun aReturningFacebookUserIsLoaded() {
        val explore = signIn("Facebook")
        assertEquals("Marta Lopez", explore.findViewById<TextView>(R.id.nav_profile_name).text.toString())
    }

    @Test
    fun aFirstTwitterSignInOpensExplore() {
        signIn("Twitter")
        assertEquals("Signed in with Twitter", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cancelledSignInReturnsToTheButtonsAndAFailedOneShowsTheAppsMessage() {
        val login = launch(LoginActivity::class.java)
        googleAnswers(login, Activity.RESULT_CANCELED, Intent())
        idle()
        // A cancel must stay silent: there is no toast at all and the Google button is still on
        // screen.
        assertNull(ShadowToast.getLatestToast())
        assertTrue(viewWithText(login, "Google").isShown)
        // RESULT_OK with an empty Intent carries no account, and the app must treat it as a
        // failure: it shows a toast and no Firebase user exists.
        googleAnswers(login, Activity.RESULT_OK, Intent())
        idle()
        assertEquals("Google sign-in failed", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun shieldRefusesAnotherAccountOfThisDeviceButNotItsOwner() {
        // Set before the first sign-in, so the flag is in force for all three sign-ins.
        admin("config/shield_multiaccount").setValue(true)
        // the first sign-in stores this device's id in the profile, the second finds it there
        signIn("Facebook")
        follow(signInAgain(), ExploreActivity::class.java)
        val profiles = FirebaseFirestore.getInstance().collection("users-profile")
        val own = profiles.document("uid-facebook-marta").get()
        waitFor { own.isComplete }
        // A second profile now carries the same device id, so the next sign-in finds this device
        // tied to another account.
        profiles.document("uid-other").set(mapOf("instance_id" to own.result.getString("instance_id")))
        signInAgain()
        waitFor(what = "the refusal") { dialogTexts().contains("Only one account per device is allowed.") }
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun aKeptSessionSignsInAtStart() {
        signIn()
        follow(launch(LoginActivity::class.java), ExploreActivity::class.java)
    }

    @Test
    fun maintenanceFlagShowsTheNoticeUntilItIsOff() {
        launch(LoginActivity::class.java)
        admin("system/maintenance/enable").setValue(true)
        idle()
        assertTrue(dialogTexts().contains("Warning"))
        admin("system/maintenance/enable").setValue(false)
        idle()
        assertFalse(Config.MODE_MAINTENANCE)
    }

    @Test
    fun aRequiredNewerVersionHoldsSignInWithTheUpdateNotice() {
        // The required name, 2.8.0, is above the installed 2.7.0 that the notice quotes.
        admin("config/require_min_android_version").setValue("{\"name\":\"2.8.0\",\"code\":360,\"channel\":\"manual\"}")
        val login = launch(LoginActivity::class.java)
        assertTrue(dialogTexts().contains("You have version 2.7.0. Version 2.8.0 is available, please update."))
        // While the update notice is up, the provider buttons stay hidden, so sign-in cannot
        // start.
        assertFalse(viewWithText(login, "Google").isShown)
    }

    @Test
    fun aScreenOpenedBeforeSignInGoesOnceToTheLauncherAndReopensAfter() {
        // an activity that finishes in onCreate goes no further
        val support = Robolectric.buildActivity(SupportActivity::class.java).create().get().also { idle() }
        // generateSequence pulls recorded starts until none is left. The assertion therefore
        // checks that the launcher was started exactly once and that nothing else was started.
        val started = generateSequence { shadowOf(support).nextStartedActivity }.toList()
        assertEquals(listOf(LoginActivity::class.java.name), started.map { it.component!!.className })
        // Passing the recorded intent keeps whatever the redirect put into it. After sign-in, the
        // app must reopen SupportActivity with previousRedirect set.
        val login = launch(LoginActivity::class.java, started[0])
        googleAnswers(login)
        assertTrue(follow(login, SupportActivity::class.java).intent.getBooleanExtra("previousRedirect", false))
    }

    @Test
    fun anEventLinkOpensTheEventAfterSignIn() {
        val link = "https://app.oddsplay.example/en/explorer/event/soccer/1/la-liga/117/real-madrid-v-barcelona/30000001"
        val login = launch(LoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        googleAnswers(login)
        // Only the event's name is checked against the event the link points to.
        val event = startedAfterWait(login, EventActivity::class.java).getParcelableExtra<Event>("event")
        assertEquals("Real Madrid v Barcelona", event!!.name)
    }

    @Test
    fun aPlayWinLinkOpensPlayWinAfterSignIn() {
        val login = launch(LoginActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://app.oddsplay.example/es/play-win")))
        googleAnswers(login)
        startedAfterWait(login, PlayWinActivity::class.java)
    }

    @Test
    fun logoutFromTheDrawerSignsOutAndReturnsToTheLauncher() {
        val explore = signIn()
        drawer(explore, R.id.menu_main_item_logout)
        val login = follow(explore, LoginActivity::class.java)
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(viewWithText(login, "Google").isShown)
    }
}
