/*
 * Checks the support, follow-us and about screens, notification handling and the snackbar queue.
 * Most tests sign in, open a screen from the drawer and read its visible texts. Dialogs are
 * reached through Robolectric's latest-dialog shadows. Started activities are read from the shadow
 * of the activity or of the application, which records intents without running them. For that
 * reason, the retribution test launches the recorded Explore intent itself before it looks for the
 * credit.
 */
package com.almetro.betsim.android

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.ext.NotificationViewerActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.activities.promo.FollowUsActivity
import com.almetro.betsim.android.ui.activities.support.FAQActivity
import com.almetro.betsim.android.ui.activities.support.SupportActivity
import com.almetro.betsim.android.ui.helpers.Notify
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

class SupportTest : AppTest() {

    private fun support(): SupportActivity {
        val explore = signIn()
        drawer(explore, R.id.menu_main_item_support)
        // Waiting for more than one visible text gives the topics time to load before a test reads
        // them.
        return follow(explore, SupportActivity::class.java).also { waitFor(what = "the topics") { texts(it).size > 1 } }
    }

    private fun loadedUrl(): String? {
        // Depth-first search: it returns the first WebView met in child order, or null if the tree
        // has none.
        fun find(view: View): WebView? = view as? WebView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // Only the newest dialog is searched, so this reads the page opened by the button clicked
        // just before.
        return shadowOf(find(ShadowDialog.getLatestDialog().window!!.decorView)).lastLoadedUrl
    }

    @Test
    fun faqTopicsComeInOrderAndOpenTheirAnswers() {
        val support = support()
        val topics = texts(support)
        // indexOf gives -1 for a missing text, so a missing Bets makes the range empty and the
        // check fails. With Coins at 1 and Bets at 3, 1 in 0 until 3 holds.
        assertTrue(topics.indexOf("Coins") in 0 until topics.indexOf("Bets"))
        tap(support, "Bets")
        assertTrue(texts(follow(support, FAQActivity::class.java)).containsAll(listOf("How do I place a bet?", "Tap an odd, enter your stake and confirm.")))
    }

    @Test
    fun aTopicWithoutQuestionsStaysWithANotice() {
        val support = support()
        tap(support, "Contact")
        assertEquals("No questions for this topic yet", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(qualifiers = "es")
    fun aSpanishUserGetsTheSpanishTopics() {
        val topics = texts(support())
        assertTrue(topics.contains("Apuestas"))
        assertFalse(topics.contains("Bets"))
    }

    @Test
    fun followUsOpensTheBrandsPage() {
        val explore = signIn()
        drawer(explore, R.id.menu_main_item_follow_us)
        val followUs = follow(explore, FollowUsActivity::class.java)
        click(followUs, "Facebook")
        // The started intent is recorded and not opened, so its data URL is what the test can
        // check.
        assertEquals("https://www.facebook.example/app", shadowOf(followUs).nextStartedActivity.dataString)
    }

    @Test
    fun aboutShowsTheVersionAndTheTermsAndPrivacyOfTheUsersLanguage() {
        val explore = signIn()
        drawer(explore, R.id.menu_main_item_about_us)
        val about = ShadowDialog.getLatestDialog()
        assertTrue(dialogTexts().contains("2.7.0"))
        about.findViewById<Button>(R.id.btn_policiy_terms).performClick()
        // Both URLs carry en, matching the language this test runs in.
        assertEquals("https://www.oddsplay.example/en/terms", loadedUrl())
        about.findViewById<Button>(R.id.btn_policiy_private).performClick()
        assertEquals("https://www.oddsplay.example/en/privacy", loadedUrl())
    }

    @Test
    fun theRateDialogComesWhenRateThisAppsCriteriaAreMet() {
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_this_app", 0).edit()
            .putLong("install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).putInt("launch_times", 9).apply()
        signIn()
        assertEquals("Rate the app", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun aRetributionNotificationIsCreditedInExploreAfterSignIn() {
        val login = launch(LoginActivity::class.java, Intent().putExtra("Retribution", "500"))
        googleAnswers(login)
        // The shadow records the started Explore intent without running it, so the test launches
        // it itself to let Explore apply the credit.
        launch(ExploreActivity::class.java, startedAfterWait(login, ExploreActivity::class.java))
        waitFor(what = "the credit") { inDialog("You received 500") != null }
        val bank = FirebaseFirestore.getInstance().collection("users-bank").document("uid-google-ana").get()
        waitFor { bank.isComplete }
        assertEquals(500L, bank.result.getLong("bonus"))
    }

    @Test
    fun aMessageNotificationShowsItsTitleAndImage() {
        signIn()
        // The image comes from a file URI resolved against the working directory.
        val image = Uri.fromFile(File("stubs/data/placeholder.png").absoluteFile).toString()
        val viewer = launch(NotificationViewerActivity::class.java, Intent().putExtra("title", "Big match tonight")
            .putExtra("description", "Real Madrid v Barcelona").putExtra("imageUrl", image))
        waitFor(what = "the image") { viewer.findViewById<ImageView>(R.id.notify_image).drawable != null }
        assertTrue(texts(viewer).contains("Big match tonight"))
        // Only the title is on screen; the description is passed in but must not be shown.
        assertFalse(texts(viewer).contains("Real Madrid v Barcelona"))
    }

    @Test
    fun everyPushOpensExploreWhenTapped() {
        val app = RuntimeEnvironment.getApplication()
        Notify.push(app, "Coins", "500 coins")
        Notify.push(app, "Coins", "200 coins")
        // Each notification's PendingIntent is fired, and the application shadow records the two
        // starts in order.
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.forEach { it.contentIntent.send() }
        repeat(2) { assertEquals(ExploreActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className) }
    }

    @Test
    fun aQueuedSnackbarWaitsForTheOneShown() {
        val root = launch(LoginActivity::class.java).findViewById<View>(android.R.id.content)
        val (first, second) = listOf("first", "second").map { Snackbar.make(root, it, Snackbar.LENGTH_LONG) }
        Notify.showSnackBar(first)
        Notify.showSnackBar(second)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(first.isShown)
        // After one second on the clock, the first snackbar is shown and the second is still
        // queued behind it.
        assertFalse(second.isShown)
    }
}
