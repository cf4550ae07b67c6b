package com.almetro.betsim.android

import android.app.Activity
import android.content.Intent
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import com.almetro.betsim.android.data.managers.CountDownVideoManager
import com.almetro.betsim.android.data.managers.PromoManager
import com.almetro.betsim.android.data.managers.TransactionManager
import com.almetro.betsim.android.data.persistence.AppDatabase
import com.almetro.betsim.android.ui.activities.account.LoginActivity
import com.almetro.betsim.android.ui.activities.main.ExploreActivity
import com.almetro.betsim.android.ui.dialogs.BonusDailyDialog
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.LocalServer
import standin.StandInData

/**
 * The host's part of being a phone: the VM's name (Retrofit then answers on the main thread, as
 * on a phone), the installed package's signing certificate (Armadillo reads it) and the content
 * provider of the manifest (Picasso's, which gives it its context).
 */
fun hostAsPhone() {
    System.setProperty("java.vm.name", "Dalvik")
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("0a0b0c"))
    Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso")
}

/**
 * Base of the job tests: the stand-ins start from the example data file (or [dataFile]) and the
 * local server answers; the helpers drive the app as a user does, as Robolectric hosts it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    open val dataFile = "stubs/data/example.json"

    @Before
    fun startStandIns() {
        System.setProperty(StandInData.PROPERTY, dataFile)
        StandInData.reset()
        LocalServer.start()
        hostAsPhone()
    }

    /** Runs the main thread's queue, giving background work (HTTP, timers) [millis] to answer. */
    fun idle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the app until [done] holds, failing after [millis]. */
    fun waitFor(millis: Long = 10000, what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle(50)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent()): T {
        intent.setClassName("com.almetro.betsim.android", type.name)
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Waits for [from] to start an activity of [type], and opens it as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>, millis: Long = 10000): T {
        var next: Intent? = null
        waitFor(millis, "${type.simpleName} to start") {
            next = shadowOf(from).nextStartedActivity
            next != null && next!!.component?.className == type.name
        }
        return launch(type, next!!)
    }

    /** The view showing [text] in [activity] (exactly, ignoring case). */
    fun viewWithText(activity: Activity, text: String): View =
        find(activity.window.decorView) { it is TextView && it.text.toString().equals(text, true) }
            ?: throw AssertionError("no view shows \"$text\"")

    fun click(activity: Activity, text: String) {
        viewWithText(activity, text).performClick()
        idle()
    }

    /** Taps [text] as a finger does: the click goes to the nearest clickable view holding it, or to its list row. */
    fun tap(activity: Activity, text: String) {
        var view = viewWithText(activity, text)
        while (!view.isClickable && view.parent is View) {
            val list = view.parent as? AdapterView<*>
            if (list != null) {
                val position = list.getPositionForView(view)
                list.performItemClick(view, position, list.getItemIdAtPosition(position))
                return idle()
            }
            view = view.parent as View
        }
        view.performClick()
        idle()
    }

    /** All texts shown on the screen of [activity]. */
    fun texts(activity: Activity): List<String> {
        val found = mutableListOf<String>()
        find(activity.window.decorView) { if (it is TextView && it.isShown) found.add(it.text.toString()); false }
        return found
    }

    /** All texts of the dialog shown last. */
    fun dialogTexts(): List<String> {
        val found = mutableListOf<String>()
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { find(it) { if (it is TextView && it.isShown) found.add(it.text.toString()); false } }
        return found
    }

    /** Picks the item [itemId] of the drawer menu of [activity]. */
    fun drawer(activity: Activity, itemId: Int) {
        activity.findViewById<NavigationView>(R.id.nav_main_side_view).menu.performIdentifierAction(itemId, 0)
        idle()
    }

    /** The view showing [text] (exactly, ignoring case) in any dialog on screen, or null. */
    fun inDialog(text: String): View? = ShadowDialog.getShownDialogs().filter { it.isShowing }.firstNotNullOfOrNull { dialog ->
        dialog.window?.decorView?.let { find(it) { view -> view is TextView && view.isShown && view.text.toString().equals(text, true) } }
    }

    fun clickInDialog(text: String) {
        (inDialog(text) ?: throw AssertionError("no dialog shows \"$text\"")).performClick()
        idle()
    }

    /**
     * A new start of the app: Robolectric keeps the app's objects from test to test, so what they
     * hold for the life of a process (requests made once, the video countdown, the database) goes.
     */
    fun newProcess() {
        fun reset(type: Class<*>, field: String, value: Any?) = type.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        reset(PromoManager::class.java, "bonusDailyAlreadyRequested", null)
        reset(PromoManager::class.java, "completeInvitesAlreadyRequested", null)
        reset(BonusDailyDialog::class.java, "isShowed", false)
        reset(AppDatabase::class.java, "instance", null)
        TransactionManager.removePendingBonusDaily()
        CountDownVideoManager.stop()
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    /** Signs in from the launcher with the [provider] account of the data file; returns Explore. */
    fun signIn(provider: String = "Google"): ExploreActivity {
        val login = launch(LoginActivity::class.java)
        click(login, provider)
        val signIn = shadowOf(login).nextStartedActivityForResult
        if (provider == "Google") assertNotNull("the Google sign-in was not started", signIn)
        signIn?.let { shadowOf(login).receiveResult(it.intent, Activity.RESULT_OK, it.intent) }
        return follow(login, ExploreActivity::class.java)
    }
}
