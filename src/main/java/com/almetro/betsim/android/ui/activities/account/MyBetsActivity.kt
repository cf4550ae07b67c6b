/*
 * Shows the user's bets in two tabs: simple bets, split into an in-progress list and a resolved
 * history list, and multiple bets, held by a fragment added the first time that tab is picked.
 * onViews builds the tabs and both adapters and asks for in-progress bets, onListeners wires item
 * clicks and history paging, and onResponse routes each view model result to a load method.
 * History is only requested from its button or by scrolling, and its first non-empty result
 * animates the layout from the current list to the history list. betSelected carries the tapped
 * history bet from its click to the event response that decides what to show.
 */
package com.almetro.betsim.android.ui.activities.account

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TabHost
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.activity
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.BetSimpleAdapter
import com.almetro.betsim.android.ui.fragments.bets.UserBetsMultipleFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.TutorialMaker
import com.almetro.betsim.android.ui.helpers.ViewAnimationWrapper
import com.almetro.betsim.android.ui.interfaces.OnClickBetListener
import com.almetro.betsim.android.viewmodel.MyBetsViewModel

/**
 * The view model class named here is the same one given as BaseActivity's type argument, and every
 * viewModel call below goes to it.
 */
@RequireViewModel(MyBetsViewModel::class)
class MyBetsActivity : BaseActivity<MyBetsViewModel>(
    R.layout.content_my_bets,
    R.id.menu_main_item_my_bets,
    R.string.ui_item_menu_my_bets
) {

    /*****************************************************************************
     * VARIABLES
     */
    private lateinit var tab_bet_simple: TabHost.TabSpec
    private lateinit var tab_bet_multiple: TabHost.TabSpec
    /**
     * These tags identify the tabs in onTabChanged, which compares the incoming tabId against the
     * multiple tag.
     */
    private val TAG_TAB_BET_SIMPLE = "tag_bet_simple"
    private val TAG_TAB_BET_MULTIPLE = "tag_bet_multiple"
    /**
     * Both adapters are created in onViews, so any method touching them, including the listeners
     * set in onListeners, must run after it.
     */
    lateinit var adapterCurrentBetsSimpleAdapter: BetSimpleAdapter
    lateinit var adapterHistoryBetsSimpleAdapter: BetSimpleAdapter
    /**
     * Set by a history click and read when the event response arrives; it is never cleared, so a
     * later event response is judged against the last bet tapped.
     */
    var betSelected: Bet? = null


    /*****************************************************************************
     * METHODS
     */
    override fun onViews() {
        initTabhost()

        // The odds type is read once and handed to both adapters, so they keep this format until
        // onViews runs again.
        val oddsType = viewModel.currentUserProfile.odds_type

        adapterCurrentBetsSimpleAdapter = BetSimpleAdapter(this, oddsType)
        adapterHistoryBetsSimpleAdapter = BetSimpleAdapter(this, oddsType)

        val simple_current: ListView = findViewById(R.id.listview_mybets_bets_simple_current)
        simple_current.adapter = adapterCurrentBetsSimpleAdapter

        val simple_history: ListView = findViewById(R.id.listview_mybets_bets_simple_history)
        simple_history.adapter = adapterHistoryBetsSimpleAdapter

        // Only in-progress bets load on entry; history waits for its button or a scroll.
        requestGetCurrentBets()
    }

    override fun onListeners() {
        // Current bets open the event screen at once, with no network call.
        adapterCurrentBetsSimpleAdapter.setOnClickItemListener(object : OnClickBetListener {
            override fun onClick(bet: Bet) {
                intentEventActivity(bet)
            }
        })

        // The loader shown here is dismissed in loadEventResult when the event arrives through
        // onResponseEvent.
        adapterHistoryBetsSimpleAdapter.setOnClickItemListener(object : OnClickBetListener {
            override fun onClick(bet: Bet) {
                showDialogLoader()
                betSelected = bet
                viewModel.requestGetEvent(bet.eventType.id, bet.competition.id, bet.event.id)
            }
        })

        // A view tree observer reports scroll changes anywhere in the window, so the callback
        // reads the history list's own last visible position instead of trusting the source of the
        // event.
        findViewById<ListView>(R.id.listview_mybets_bets_simple_history)
            .viewTreeObserver.addOnScrollChangedListener(object :
                ViewTreeObserver.OnScrollChangedListener {
                override fun onScrollChanged() {
                    val amount = adapterHistoryBetsSimpleAdapter.count
                    if (amount > 0) {
                        val end =
                            findViewById<ListView>(R.id.listview_mybets_bets_simple_history).lastVisiblePosition
                        // With 20 items, a last visible position of 19 passes (19 > 18) and 18
                        // does not, so paging starts once the final row is on screen;
                        // isLoadingItems stops repeat requests while one is pending.
                        if (end > amount - 2 && !viewModel.isLoadingItems) {
                            requestGetHistoryBets(false)
                        }
                    }
                }
            })
    }

    /**
     * Registers the three result handlers; each one feeds a load method below.
     */
    override fun onResponse() {
        /*****************************************************************************
         * CALLING IN ALL RESPONSE
         */
        viewModel.onResponseEvent {
            loadEventResult(it)
        }
        viewModel.onResponseInProgressBets {
            loadCurrentBets(it)
        }
        viewModel.onResponseResolvedBets {
            loadHistoryBets(it)
        }
    }

    /*****************************************************************************
     * LOAD COMPONENTS FROM RESPONSE
     */
    private fun loadCurrentBets(bets: List<Bet>) {
        // Multiple bets are dropped because the multiple tab's fragment shows them.
        val filtered = bets.filter { !it.isMultiple }

        // When nothing is left after filtering, the no-data message replaces the list and the
        // history header is hidden, and the adapter keeps whatever it held before.
        if (filtered.isEmpty()) {
            showLayoutNotDataCurrentBets()
            return
        }

        adapterCurrentBetsSimpleAdapter.setItems(ArrayList(filtered))
        hideProgressBarCurrentBets()
    }

    private fun loadHistoryBets(bets: List<Bet>) {
        // An empty result brings the history button back and hides its loader; this also happens
        // when a paging request returns nothing.
        if (bets.isEmpty()) {
            val button = findViewById<Button>(R.id.btn_load_bet_simple_history)
            button.visible()

            val loader = findViewById<ProgressBar>(R.id.loader_history)
            loader.gone()

            showToast(R.string.exception_no_data)
            return
        }

        // The transition runs only when the first non-empty page arrives; later pages go straight
        // to setItems without animating again.
        if(adapterHistoryBetsSimpleAdapter.isEmpty) {
            loadTransactionAnimation()
        }

        adapterHistoryBetsSimpleAdapter.setItems(ArrayList(bets))
    }

    private fun loadEventResult(event: Event) {
        dismissDialogLoader()
        betSelected?.apply {
            // An active selection on an event not in its determine-bets state opens the event
            // screen. Otherwise an event with no match shows a closed message, and any other event
            // shows its result in a modal dialog.
            if (selection.status == Selection.Status.ACTIVE && !event.inStatusDetermineBets()) {
                intentEventActivity(this)
                return
            } else if (event.match == null) {
                showToast(R.string.msg_event_closed)
                return
            }

            val title = getString(R.string.ui_label_result_event)
            val message = event.eventType.sportInfo.getResultString(this@MyBetsActivity, event)
            Notify.modal(title, message, activity)
        }
    }

    /*****************************************************************************
     * REQUESTS TO API
     */
    private fun requestGetCurrentBets() {
        // Once the current list holds items it is not requested again, so returning to it shows
        // the bets loaded first.
        if (adapterCurrentBetsSimpleAdapter.count > 0) return

        showProgressBarCurrentBets()
        viewModel.requestGetBetsInProgress()
    }

    private fun requestGetHistoryBets(hasClick: Boolean) {
        // A button press with history already loaded only replays the transition; the scroll path
        // passes false and always fetches.
        if (adapterHistoryBetsSimpleAdapter.count > 0 && hasClick) {
            loadTransactionAnimation()
            return
        }
        viewModel.requestGetResolvedBets()
    }

    /*****************************************************************************
     * TABHOST
     */
    private fun initTabhost() {
        val tabhost = findViewById<TabHost>(R.id.tabhost_bet_types)
        // setup() has to be called before tabs are added to a TabHost taken from a layout.
        tabhost.setup()
        tab_bet_simple = tabhost.newTabSpec(TAG_TAB_BET_SIMPLE)
        tab_bet_multiple = tabhost.newTabSpec(TAG_TAB_BET_MULTIPLE)
        tab_bet_simple.setIndicator(resources.getString(R.string.ui_label_simple))
        tab_bet_simple.setContent(R.id.tab_content_bet_simple)
        tab_bet_multiple.setIndicator(resources.getString(R.string.ui_label_multiple))
        // The multiple tab's content id comes from a different R class than the simple tab's, and
        // the fragment transaction below uses that same id.
        tab_bet_multiple.setContent(com.almetro.betsim.android.alt.R.id.tab_content_bet_multiple)
        tabhost.addTab(tab_bet_simple)
        tabhost.addTab(tab_bet_multiple)

        // Paints every tab indicator with the unselected background and title colours, so the
        // selected tab can then be painted on top.
        val resetTabsColor: () -> Unit = {
            for (i in 0 until tabhost.tabWidget.childCount) {
                tabhost.tabWidget.getChildAt(i)
                    .setBackgroundColor(Util.getColor(this, R.color.textLight))
                val tv: TextView =
                    tabhost.tabWidget.getChildAt(i).findViewById<View>(android.R.id.title) as TextView
                tv.setTextColor(Util.getColor(this, R.color.textDarkSub))
            }
        }
        resetTabsColor()
        // Right after the tabs are added the current tab is the first one, the simple tab, so it
        // starts highlighted.
        val currentTab = tabhost.tabWidget.getChildAt(tabhost.currentTab)
        currentTab.setBackgroundColor(Util.getColor(this, R.color.colorAccent))
        (tabhost.tabWidget.getChildAt(tabhost.currentTab)
            .findViewById<View>(android.R.id.title) as TextView)
            .setTextColor(Util.getColor(this, R.color.textLight))

        tabhost.setOnTabChangedListener(object : TabHost.OnTabChangeListener {
            override fun onTabChanged(tabId: String?) {
                // The index is read before the reset so the newly selected tab can be highlighted
                // again afterwards.
                val currentIndex = tabhost.currentTab
                resetTabsColor()

                try {
                    // The multiple bets fragment is added the first time the multiple tab is
                    // picked and kept after. If the commit throws IllegalStateException, the catch
                    // leaves every tab in the reset colours, with none highlighted.
                    if (tabId == TAG_TAB_BET_MULTIPLE && supportFragmentManager.findFragmentById(com.almetro.betsim.android.alt.R.id.tab_content_bet_multiple) == null) {
                        supportFragmentManager.beginTransaction()
                            .add(com.almetro.betsim.android.alt.R.id.tab_content_bet_multiple, UserBetsMultipleFragment())
                            .commit()
                    }
                    (tabhost.tabWidget.getChildAt(currentIndex).findViewById<View>(android.R.id.title) as TextView)
                        .setTextColor(Util.getColor(this@MyBetsActivity, R.color.textLight))
                    tabhost.tabWidget.getChildAt(currentIndex)
                        .setBackgroundColor(Util.getColor(this@MyBetsActivity, R.color.colorAccent))
                } catch (illegal: IllegalStateException) {
                    resetTabsColor()
                }
            }
        })
    }

    private fun intentEventActivity(bet: Bet) {
        // The extras carry the bet's event type, competition and event under these keys.
        val intent = Intent(this, EventActivity::class.java)
        intent.putExtra("eventType", bet.eventType)
        intent.putExtra("competition", bet.competition)
        intent.putExtra("event", bet.event)
        startActivity(intent)
    }

    /*****************************************************************************
     * FUNCTIONS ABOUT VIEWS
     */
    private fun showLayoutNotDataCurrentBets() {
        // Hiding header_history here also hides the entry to history when there are no current
        // bets.
        findViewById<ListView>(R.id.listview_mybets_bets_simple_current).gone()
        findViewById<TextView>(R.id.msg_not_data_bets_current).visible()
        findViewById<LottieAnimationView>(R.id.progressbar_bets_current).gone()
        findViewById<LinearLayout>(R.id.header_history).gone()
    }

    private fun hideProgressBarCurrentBets() {
        // Alpha is restored to 1 in case an earlier animation left the list faded.
        findViewById<ListView>(R.id.listview_mybets_bets_simple_current).visible()
        findViewById<ListView>(R.id.listview_mybets_bets_simple_current).alpha = 1f
        findViewById<LottieAnimationView>(R.id.progressbar_bets_current).gone()
        findViewById<TextView>(R.id.msg_not_data_bets_current).gone()
    }

    private fun showProgressBarCurrentBets() {
        findViewById<ListView>(R.id.listview_mybets_bets_simple_current).gone()
        findViewById<LottieAnimationView>(R.id.progressbar_bets_current).visible()
        findViewById<TextView>(R.id.msg_not_data_bets_current).gone()
    }

    /*****************************************************************************
     * HISTORY ANIMATION
     */
    private fun loadTransactionAnimation() {
        // Both the history button and its loader are hidden before the history list takes over.
        findViewById<Button>(R.id.btn_load_bet_simple_history).gone()
        findViewById<ProgressBar>(R.id.loader_history).gone()

        // content_current gets weight 6 and content_history gets 1; LinearLayout splits extra
        // space in proportion to weight, so if both share it, content_current takes 6/7.
        // onClickButtonShowCurrent sets 1 and 4.
        val forContentCurrent: Float = 6f
        val forContentHistory: Float = 1f
        try {
            // The history header fades in only after the 500 ms hide of the current list
            // completes, so the two are not on screen together.
            ViewAnimationWrapper(findViewById(R.id.listview_mybets_bets_simple_current))
                .visibility(View.GONE, 500) {
                    ViewAnimationWrapper(findViewById(R.id.header_history))
                        .visibility(View.VISIBLE, 500)
                }
            ViewAnimationWrapper(findViewById(R.id.msg_not_data_bets_current)).visibility(View.GONE)
            ViewAnimationWrapper(findViewById<ListView>(R.id.listview_mybets_bets_simple_history))
                .visibility(View.VISIBLE)
            ViewAnimationWrapper(findViewById(R.id.content_current)).weight(forContentCurrent)
            ViewAnimationWrapper(findViewById(R.id.content_history)).weight(forContentHistory)
        } catch (ignore: Exception) {
            findViewById<ListView>(R.id.listview_mybets_bets_simple_current).gone()
            findViewById<LinearLayout>(R.id.header_history).visible()
            findViewById<TextView>(R.id.msg_not_data_bets_current).gone()
            findViewById<ListView>(R.id.listview_mybets_bets_simple_history).visible()
            (findViewById<LinearLayout>(R.id.content_current).layoutParams as LinearLayout.LayoutParams).weight =
                forContentCurrent
            (findViewById<View>(R.id.content_history).layoutParams as LinearLayout.LayoutParams).weight =
                forContentHistory
        }

        // The tutorial starts one second after the transition begins.
        Handler().postDelayed({
            showHelpFromBetsCurrent()
        }, 1000)
    }

    /**
     * Reverses the history transition. The weights return to 1 and 4, and once the 1000 ms weight
     * animation ends the history button returns and current bets are requested, which does nothing
     * if the list is already filled.
     */
    fun onClickButtonShowCurrent(view: View) {
        findViewById<TextView>(R.id.msg_not_data_bets_current).gone()
        findViewById<TextView>(R.id.msg_not_data_bets_current).alpha = 1f
        findViewById<LinearLayout>(R.id.header_history).gone()

        val forContentCurrent: Float = 1f
        val forContentHistory: Float = 4f
        try {
            ViewAnimationWrapper(findViewById(R.id.listview_mybets_bets_simple_current))
                .visibility(View.VISIBLE)
            ViewAnimationWrapper(findViewById<ListView>(R.id.listview_mybets_bets_simple_history))
                .visibility(View.GONE)
            ViewAnimationWrapper(findViewById(R.id.content_history)).weight(forContentHistory)
            ViewAnimationWrapper(findViewById(R.id.content_current)).weight(
                forContentCurrent,
                1000
            ) {
                ViewAnimationWrapper(findViewById(R.id.btn_load_bet_simple_history)).visibility(
                    View.VISIBLE
                )
                requestGetCurrentBets()
            }
        } catch (ignore: Exception) {
            findViewById<ListView>(R.id.listview_mybets_bets_simple_current).visible()
            findViewById<ListView>(R.id.listview_mybets_bets_simple_history).gone()
            (findViewById<LinearLayout>(R.id.content_current).layoutParams as LinearLayout.LayoutParams).weight =
                forContentCurrent
            (findViewById<View>(R.id.content_history).layoutParams as LinearLayout.LayoutParams).weight =
                forContentHistory
            findViewById<Button>(R.id.btn_load_bet_simple_history).visible()
            requestGetCurrentBets()
        }
    }

    fun onClickButtonShowHistory(view: View) {
        // The loader stays until loadHistoryBets hides it on an empty result or
        // loadTransactionAnimation hides it on the first page.
        findViewById<Button>(R.id.btn_load_bet_simple_history).gone()
        findViewById<ProgressBar>(R.id.loader_history).visible()
        requestGetHistoryBets(true)
    }

    /*****************************************************************************
     * TUTORIAL
     */
    private fun showHelpFromBetsCurrent() {
        // The tutorial shows only until completeTutorial is called from its complete listener,
        // after which isShowedTutorial stops it.
        if (viewModel.isShowedTutorial) return
        TutorialMaker(this, "ui_tuto_my_bets_show_current")
            .addStep(
                findViewById<ImageButton>(R.id.btn_load_bet_simple_current),
                R.style.BetsimGuide_Button_Agreed
            )
            .setOnCompleteListener {
                viewModel.completeTutorial()
            }
            .show()
    }
}
