/*
 * Runs the main explore screen: a three-tab host whose explore tab holds a fragment stack, while
 * the upcoming and in-play tabs create their fragments the first time they are selected. The
 * shared companion field records which explore fragment is showing, and onBackPressed reads it to
 * step back inside that stack before it offers to close the app. When the activity resumes it may
 * ask for a country and requests the daily bonus. The view model hands the result to the callback
 * registered in onResponse, which opens the bonus dialog. Startup also checks that the terms are
 * accepted, shows a one-time tutorial and handles retribution notifications.
 */
package com.almetro.betsim.android.ui.activities.main

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TabHost
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.onViewTreeGlobalLayoutListener
import com.almetro.betsim.android.lib.config.Config
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.dialogs.BonusDailyDialog
import com.almetro.betsim.android.ui.dialogs.ConfirmCloseAppDialog
import com.almetro.betsim.android.ui.dialogs.CountrySelectorDialog
import com.almetro.betsim.android.ui.fragments.main.InPlayEventsFragment
import com.almetro.betsim.android.ui.fragments.main.UpcomingEventsFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreCompetitionFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreEventFragment
import com.almetro.betsim.android.ui.fragments.main.explore.ExploreEventTypeFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.TutorialMaker
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.ExploreViewModel

@RequireViewModel(ExploreViewModel::class)
class ExploreActivity : BaseActivity<ExploreViewModel>(
        R.layout.content_main,
        R.id.menu_main_item_explore) {

    companion object {
        private const val MAIN_TAB_EXPLORE = "main_tab_explore"
        private const val MAIN_TAB_UPCOMING = "main_tab_upcoming"
        private const val MAIN_TAB_LIVE = "main_tab_live"
        /**
         * Holds the class name of the fragment shown in the explore tab, set from outside through
         * setCurrentExploreFragment. As a companion field it is shared by every instance and
         * survives activity recreation within the process.
         */
        private var currentExploreFragment: String = ExploreEventTypeFragment::class.java.name

        fun setCurrentExploreFragment(name: String) {
            currentExploreFragment = name
        }
    }


    /**
     * Assigned in initTabHost, so resetTabsColor and the tab listener must not run before it.
     */
    lateinit var tabhost: TabHost

    override fun onViews() {
        initTabHost()
        showTerms()
        showModalRateApp()
        showTutorial()
        processNotificationTypes()
    }

    override fun onListeners() {

    }

    override fun onResponse() {
        viewModel.onResponseGetBonusDaily { bonus, days -> showBonusDailyDialog(bonus, days) }
    }

    override fun onBackPressed() {

        // An open drawer takes priority, so the press only closes it.
        if (findViewById<DrawerLayout>(R.id.layout_root).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.layout_root).closeDrawer(GravityCompat.START)
            return
        }

        // This local shadows the tabhost property and looks the view up again by id.
        val tabhost = findViewById<TabHost>(R.id.main_tabhost)

        if(tabhost.currentTabTag == MAIN_TAB_EXPLORE) {
            if(currentExploreFragment == ExploreCompetitionFragment::class.java.name) {
                ExploreCompetitionFragment.back(this@ExploreActivity)
                return
            }

            // The event fragment's arguments are passed to back. If the cast or the !! throws, the
            // exception is swallowed and the press is still consumed, so the app does not close.
            if(currentExploreFragment == ExploreEventFragment::class.java.name) {
                try {
                    val explore_tab_frame: Int = com.almetro.betsim.android.alt.R.id.main_tabhost_tab_explore
                    val fragmentContainer = supportFragmentManager.findFragmentById(explore_tab_frame) as ExploreEventFragment
                    val extras = fragmentContainer.arguments!!
                    ExploreEventFragment.back(this@ExploreActivity, extras)
                } catch (e: Exception) { }
                return
            }
        }

        // Reached on the upcoming or live tab, or when the explore tab shows any other fragment,
        // such as its root.
        ConfirmCloseAppDialog(this).show()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so both the country check and the bonus request repeat each time
        // the screen returns to the foreground.
        showDialogSelectCountry()
        viewModel.requestGetBonusDaily()
    }

    private fun initTabHost() {

        tabhost = findViewById(R.id.main_tabhost)

        // A TabHost that is not hosted by a TabActivity needs setup() before tabs can be added.
        tabhost.setup()

        val tabExplore = tabhost.newTabSpec(MAIN_TAB_EXPLORE)
        val tabUpcoming = tabhost.newTabSpec(MAIN_TAB_UPCOMING)
        val tabInPlay = tabhost.newTabSpec(MAIN_TAB_LIVE)

        tabExplore.setIndicator(resources.getString(R.string.ui_tabhost_main_tab_explore))
        tabUpcoming.setIndicator(resources.getString(R.string.ui_tabhost_main_tab_coming_soon))
        tabInPlay.setIndicator(resources.getString(R.string.ui_tabhost_main_tab_in_play))

        tabExplore.setContent(com.almetro.betsim.android.alt.R.id.main_tabhost_tab_explore)
        tabUpcoming.setContent(R.id.main_tabhost_tab_events_upcoming)
        tabInPlay.setContent(R.id.main_tabhost_tab_events_in_play)

        tabhost.addTab(tabExplore)
        tabhost.addTab(tabUpcoming)
        tabhost.addTab(tabInPlay)

        // Runs after all three tabs are added so that every indicator exists to be recoloured.
        resetTabsColor()

        // The explore tab's root fragment is added once here. The other tabs add theirs the first
        // time they are selected.
        supportFragmentManager.beginTransaction().add(com.almetro.betsim.android.alt.R.id.main_tabhost_tab_explore, ExploreEventTypeFragment()).commit()

        // The current tab is index 0 (explore) at this point and gets the accent style here. The
        // change listener does not fire for this initial selection.
        val currentTabView = tabhost.tabWidget.getChildAt(tabhost.currentTab)
        currentTabView.setBackgroundColor(Util.getColor(this, R.color.colorAccent))
        tabhost.tabWidget.getChildAt(tabhost.currentTab).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this, R.color.textLight))

        // Each change resets all indicators, then paints the selected one: accent for explore,
        // palette2 for upcoming, fourth for live. The null check on findFragmentById stops a
        // second visit from adding a duplicate fragment.
        tabhost.setOnTabChangedListener { tab ->

            resetTabsColor()

            val currentTab = tabhost.currentTab

            try {
                if(tab == MAIN_TAB_EXPLORE) {
                    tabhost.tabWidget.getChildAt(currentTab).setBackgroundColor(Util.getColor(this, R.color.colorAccent))
                }

                if(tab == MAIN_TAB_UPCOMING) {
                    if(supportFragmentManager.findFragmentById(R.id.main_tabhost_tab_events_upcoming) == null)
                        supportFragmentManager.beginTransaction().add(R.id.main_tabhost_tab_events_upcoming, UpcomingEventsFragment()).commit()

                    tabhost.tabWidget.getChildAt(currentTab).setBackgroundColor(Util.getColor(this, R.color.colorPrimaryPalette2))
                }

                if(tab == MAIN_TAB_LIVE) {
                    if(supportFragmentManager.findFragmentById(R.id.main_tabhost_tab_events_in_play) == null)
                        supportFragmentManager.beginTransaction().add(R.id.main_tabhost_tab_events_in_play, InPlayEventsFragment()).commit()
                    tabhost.tabWidget.getChildAt(currentTab).setBackgroundColor(Util.getColor(this, R.color.colorFourth))
                }

                tabhost.tabWidget.getChildAt(currentTab).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this, R.color.textLight))

            } catch (iex: java.lang.IllegalStateException) {
                // If the fragment commit throws IllegalStateException, for example after state has
                // been saved, every tab is left in the unselected colours.
                resetTabsColor()
            }

        }
    }

    /**
     * Gives every indicator the inverse of the selected style: a textLight background and
     * textDarkSub title text.
     */
    private fun resetTabsColor() {
        for (i in 0 until tabhost.tabWidget.childCount) {
            tabhost.tabWidget.getChildAt(i).setBackgroundColor(Util.getColor(this, R.color.textLight))
            tabhost.tabWidget.getChildAt(i).findViewById<TextView>(android.R.id.title).setTextColor(Util.getColor(this, R.color.textDarkSub))
        }
    }

    // ------ Modal helpers

    private fun showBonusDailyDialog(bonus: Long, days: Int) {

        // When this returns early, removePendingBonusDaily is not called, because it only runs
        // from the dialog's onComplete.
        if(isSavedInstanceStateDone()) return

        BonusDailyDialog
                .newInstance(bonus, days)
                .onComplete {viewModel.removePendingBonusDaily()}
                .show(this)
    }

    private fun showDialogSelectCountry() {
        val userCountry = viewModel.getUserCountry()
        // The dialog opens only when getUserCountry returns null. The chosen country is passed to
        // updateUserCountry.
        if(userCountry == null && userCountry != "null") {
            CountrySelectorDialog(this)
                    .onSelectCountry { viewModel.updateUserCountry(it) }
                    .show()
        }
    }

    internal fun showTerms() {

        // The open_explorer event is logged only when the terms were already accepted, not on the
        // run where they are first accepted.
        if(viewModel.isUserAcceptTerms()) {
            logAnalyticEvent()
            return
        }

        // Asks the user to confirm refusing the service agreement
        val onNotAccept: () -> Unit = {
            Notify.modalConfirm(this,
                    getString(R.string.msg_dialog_title_service_agreement),
                    getString(R.string.msg_dialog_confirm_not_agreement_accept),
                    R.string.ui_label_yes,
                    R.string.ui_label_no,
                    {
                        // Confirming the refusal closes the activity.
                        finish()
                    },
                    {
                        // Declining the refusal shows the agreement again, so the user loops until
                        // they accept or leave.
                        showTerms()
                    }
            )
        }

        try {
            val wv = WebView(this)
            wv.layoutParams = ViewElement.getLayoutParamsMatchMatch()
            // The URL is looked up by the user's language, then falls back to the "en" entry, then
            // to an empty string.
            wv.loadUrl(Config.URL_DOC_TERMS[viewModel.getCurrentUserLang()] ?: Config.URL_DOC_TERMS["en"] ?: "")

            Notify.modalConfirm(this,
                    getString(R.string.msg_dialog_title_service_agreement),
                    wv,
                    R.string.ui_action_accept,
                    R.string.ui_action_cancel,
                    {
                        viewModel.acceptTerms()
                    },
                    onNotAccept
            )
        } catch (ex: Exception) {
            // If building the WebView or the modal throws, the terms are recorded as accepted
            // without being shown.
            viewModel.acceptTerms()
        }

    }

    private fun showTutorial() {
        if (viewModel.isShowedTutorial()) return
        // The tutorial runs only when navButtonInToolBar is non-null. It waits for the toolbar's
        // global layout so that the button is measured before it is highlighted.
        navButtonInToolBar?.apply {
            this@ExploreActivity.findViewById<Toolbar>(R.id.toolbar)
                    .onViewTreeGlobalLayoutListener { showTutorialAction(this@ExploreActivity, this) }
        }
    }

    private fun showTutorialAction(activity: ExploreActivity, view: View) {
        // On completion it marks the tutorial done and requests the daily bonus again.
        TutorialMaker(activity, "ui_tuto_main")
                .addStep(view, R.style.BetsimGuide_Button_Agreed)
                .setOnCompleteListener { viewModel.completeTutorial(); viewModel.requestGetBonusDaily() }
                .show()
    }


    private fun logAnalyticEvent() {
        val params = Bundle()
        // Tags the event with the user's key id.
        params.putString("User", viewModel.getUserKeyId())
        firebaseAnalytics.logEvent("open_explorer", params)
    }

    /**
     * Shows a modal with the profit amount of a retribution notification
     */
    private fun processNotificationTypes() {

        // The amount passed to the callback is formatted into msg_profit_amount and shown in a
        // modal with no title.
        viewModel.processNotificationTypeRetribution { val msg = getString(R.string.msg_profit_amount).format(it)
            Notify.modal(msg, null, this) }
    }
}
