/*
 * Robolectric checks that the app starts as a Betsim application, that the launcher intent
 * resolves to LoginActivity, and that each activity in the manifest launches and inflates content.
 * GameActivity and PlayGameActivity get intents from their buildIntent helpers, and the rest get
 * an empty Intent.
 */
package com.almetro.betsim.android

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.ViewGroup
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.playwin.GameActivity
import com.almetro.betsim.android.ui.activities.playwin.PlayGameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class LaunchTest : AppTest() {

    @Test
    fun launcherOpensTheSignInScreenThroughBetsim() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is Betsim)
        // The !! fails the test if the package has no launcher intent.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertNotNull(launch(LoginActivity::class.java, intent).findViewById(R.id.login_social))
    }

    @Test
    fun everyActivityOfTheManifestOpensWithItsLayout() {
        val explore = signIn()
        val app = RuntimeEnvironment.getApplication()
        val intents = mapOf(
            GameActivity::class.java.name to GameActivity.buildIntent(explore, "1"),
            PlayGameActivity::class.java.name to PlayGameActivity.buildIntent(explore, "1", "file:///android_asset/game.html")
        )
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!.forEach {
            // Class.forName returns Class<*>, hence the unchecked cast. Activities missing from
            // the map get a bare Intent, so they must open without extras.
            val activity = launch(Class.forName(it.name) as Class<Activity>, intents[it.name] ?: Intent())
            // The activity name is the failure message, so a failure names the screen that put
            // nothing into its content frame.
            assertTrue(it.name, activity.findViewById<ViewGroup>(android.R.id.content).childCount > 0)
        }
    }
}
