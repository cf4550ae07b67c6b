/*
 * Shows one sporting event's betting markets and lets the user pick selections into a simple or
 * multiple bet pocket kept by EventMarketsViewModel. Setup runs in a chain: onViews builds the
 * adapter and requests markets, the markets response fills the list and asks for bets already in
 * progress, and that second response locks those selections, hides the progress bar and may start
 * the tutorial. Adapter taps go to the view model's pocket, and pocket change callbacks reselect
 * items and refresh the confirm snackbar. A live-match listener is added on resume and removed on
 * pause or destroy. A rewarded odds bonus dialog and two kinds of ad views are also managed here.
 */
package com.almetro.betsim.android.ui.fragments

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.invisible
import com.almetro.betsim.android.extensions.onViewTreeGlobalLayoutListener
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.adapters.MarketsAdapter
import com.almetro.betsim.android.ui.dialogs.ConfirmSelectionBetMultipleFragmentDialog
import com.almetro.betsim.android.ui.dialogs.ConfirmSelectionBetSimpleFragmentDialog
import com.almetro.betsim.android.ui.dialogs.OddsBonusRewardedDialog
import com.almetro.betsim.android.ui.dialogs.OnBoardingFeatureDialog
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.interfaces.OnChangeMatchEventListener
import com.almetro.betsim.android.ui.interfaces.OnClickUserBetSelectionListener
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import com.almetro.betsim.android.ui.snackbars.ConfirmBetSelectionSnackBar
import com.almetro.betsim.android.ui.viewholders.NativeAdContentEventViewHolder
import com.almetro.betsim.android.viewmodel.fragment.EventMarketsViewModel
import java.util.Timer

@RequireViewModel(EventMarketsViewModel::class)
class EventMarketsFragment : BaseFragment<EventMarketsViewModel>() {

    /**
     * Read from the user profile in onViews and handed to MarketsAdapter when it is built, so a
     * later change to this field does not reach an adapter that already exists.
     */
    internal var oddsType: Odds.Type = Odds.Type.DECIMAL

    /**
     * A single dialog instance is reused for every simple bet confirmation, so
     * showConfirmSelectionBetSimpleDialog checks isAdded before showing it, and switchToInPlayMode
     * can close it.
     */
    private val confirmBetSimpleDialog = ConfirmSelectionBetSimpleFragmentDialog()
    private lateinit var confirmSnackBar: ConfirmBetSelectionSnackBar
    private lateinit var adapterMarkets: MarketsAdapter
    internal lateinit var trackLiveListener: TrackLiveMatchEventChanged
    private var timerEventLive: Timer? = null
    /**
     * Bets already placed on this event, rebuilt from each bets-in-progress response and extended
     * when the simple dialog reports a successful placement.
     */
    private var userBetsInProgress: MutableList<UserBetSelection> = mutableListOf()

    private val URL_TRACK_LINK_SOFASCORE_APP = "https://go.onelink.me/ONELINK_TEMPLATE_ID/ONELINK_LINK_ID"

    /**
     * Default handlers. A host can replace them through the setters below. loadMarkets calls the
     * first with the raw market list, and renderLockUserBetSelections and the simple dialog's
     * success handler call the second.
     */
    private var onLoadMarkets: (List<Market>) -> Unit = MarketsLoadedCallback
    private var onLoadUserBetsInProgress: (List<UserBetSelection>) -> Unit = UserBetsInProgressCallback

    fun setOnLoadMarkets(onLoadMarkets: (List<Market>) -> Unit) { this.onLoadMarkets = onLoadMarkets }
    fun setOnLoadUserBetsInProgress(onLoadUserBetsInProgress: (List<UserBetSelection>) -> Unit) { this.onLoadUserBetsInProgress = onLoadUserBetsInProgress }

    private var isTutorialCalled = false

    /**
     * Starts as LoadAdsCallback. loadAds replaces it with a RewardedAdLoader, and onAttach runs
     * whichever one is current.
     */
    private var loadAdsCallback: (context: Context) -> Unit = LoadAdsCallback

    /**
     * Each getter looks the view up again on every access and gives null once the fragment has no
     * view, so every use below is null-safe.
     */
    private val recycler_markets: RecyclerView? get() = view?.findViewById(R.id.recycler_markets)
    private val progressbar_bet_simple: View? get() = view?.findViewById(R.id.progressbar_bet_simple)
    private val event_competition_flag: ImageView? get() = view?.findViewById(R.id.event_competition_flag)
    private val event_competition_name: TextView? get() = view?.findViewById(R.id.event_competition_name)
    private val event_icon_event_type: ImageView? get() = view?.findViewById(R.id.event_icon_event_type)
    private val team_name_home: TextView? get() = view?.findViewById(R.id.team_name_home)
    private val team_away: TextView? get() = view?.findViewById(R.id.team_away)
    private val team_name_home_live: TextView? get() = view?.findViewById(R.id.team_name_home_live)
    private val team_name_away_live: TextView? get() = view?.findViewById(R.id.team_name_away_live)
    private val event_content_date_in_play: View? get() = view?.findViewById(R.id.event_content_date_in_play)
    private val event_content_date: View? get() = view?.findViewById(R.id.event_content_date)
    private val event_date: TextView? get() = view?.findViewById(R.id.event_date)
    private val event_time: TextView? get() = view?.findViewById(R.id.event_time)
    private val textView_adNativeSofascore_title: TextView? get() = view?.findViewById(R.id.textView_adNativeSofascore_title)
    private val materialButton_adNativeSofascore_buttonDownload: View? get() = view?.findViewById(R.id.materialButton_adNativeSofascore_buttonDownload)
    private val materialButton_adNativeSofascore_buttonClose: View? get() = view?.findViewById(R.id.materialButton_adNativeSofascore_buttonClose)
    private val ad_sofascore: View? get() = view?.findViewById(R.id.ad_sofascore)
    private val content_match: View? get() = view?.findViewById(R.id.content_match)
    private val message_bets_closed: View? get() = view?.findViewById(R.id.message_bets_closed)
    private val event_content_live: View? get() = view?.findViewById(R.id.event_content_live)
    private val event_live: View? get() = view?.findViewById(R.id.event_live)
    private val card_team_away: View? get() = view?.findViewById(R.id.card_team_away)
    private val card_team_home: View? get() = view?.findViewById(R.id.card_team_home)
    private val text_vs: View? get() = view?.findViewById(R.id.text_vs)
    private val live_time: TextView? get() = view?.findViewById(R.id.live_time)
    private val live_status: TextView? get() = view?.findViewById(R.id.live_status)
    private val live_score_home: TextView? get() = view?.findViewById(R.id.live_score_home)
    private val live_score_away: TextView? get() = view?.findViewById(R.id.live_score_away)
    private val content_ad: ViewGroup? get() = view?.findViewById(R.id.content_ad)
    private val event_header_image: ImageView? get() = view?.findViewById(R.id.event_header_image)

    /**
     * Gives no view when the fragment is already detached, so nothing is inflated for a fragment
     * that is being removed.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isDetached) {
            return null
        }
        return inflater.inflate(R.layout.fragment_event_markets, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This runs the callback set by loadAds; a call to loadAds after attach runs it at once.
        loadAdsCallback(context)
    }

    override fun onResume() {
        super.onResume()
        addTrackLive()
    }

    /**
     * Empties the simple pocket so selections do not outlast the screen, then stops live tracking.
     * removeTrackLive tolerates a listener that was never created.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearUserBetSimpleInPocket()
        viewModel.onDestroy()

        removeTrackLive()
    }

    override fun onPause() {
        super.onPause()
        removeTrackLive()
    }

    /**
     * Stops with a toast if the view model cannot initialize from the activity intent. In that
     * case the adapter and snackbar are never created, and markets are not requested.
     */
    override fun onViews() {
        val result = viewModel.initialize(baseActivity.intent)
        if(result.not()) {
            showToast(R.string.msg_error_system_request)
            return
        }

        oddsType = viewModel.currentUserProfile.odds_type
        adapterMarkets = MarketsAdapter(
            context = baseActivity,
            event = viewModel.event,
            oddsType = oddsType
        )
        confirmSnackBar = ConfirmBetSelectionSnackBar(baseActivity)

        // The progress bar stays up until renderLockUserBetSelections runs, which happens only
        // after both the markets response and the bets-in-progress response.
        showProgressBar()

        renderEventData()
        renderEventDataInLive()
        renderConfirmSnackBar()

        recycler_markets?.adapter = adapterMarkets
        // Fixed size and disabled nested scrolling let the list scroll inside its parent instead
        // of on its own.
        recycler_markets?.setHasFixedSize(true)
        recycler_markets?.isNestedScrollingEnabled = false
        recycler_markets?.layoutManager =  LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)

        viewModel.requestGetEventTypeBackgroundImageReference()
        refreshMarkets()
    }

    /**
     * Uses adapterMarkets and confirmSnackBar, which onViews creates, so this must run after
     * onViews has succeeded.
     */
    override fun onListener() {
        adapterMarkets.setOnClickItemListener(object : OnClickUserBetSelectionListener {
            override fun onSelect(userBet: UserBetSelection) {
                addUserBetSelection(userBet)
                showAdSofascore()
            }

            override fun onUnselected(userBet: UserBetSelection) {
                removeUserBetSelection(userBet)
                hideAdSofascore()
            }
        })

        confirmSnackBar.setOnClickConfirmListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (viewModel.isTypeBetMultipleMode()) {
                    showConfirmSelectionBetMultipleDialog()
                } else {
                    showConfirmSelectionBetSimpleDialog()
                }
            }
        })

        confirmSnackBar.setOnSwitchBetTypeListener(object : ConfirmBetSelectionSnackBar.OnSwitchBetTypeListener{
            // The view model's mode is switched first, because
            // showConfirmSwitchToTypeBetSimpleMode reads it to decide whether a switch to simple
            // mode should be confirmed.
            override fun onChange(isMultiple: Boolean) {
                viewModel.switchTypeBetMultiple(isMultiple)
                adapterMarkets.setIsModeBetMultiple(isMultiple)
                showResultConfirmSnackbar()
                showConfirmSwitchToTypeBetSimpleMode()
            }
        })

        // The listener is only created here. addTrackLive and removeTrackLive attach it to the
        // in-play feed and detach it from that feed.
        trackLiveListener = TrackLiveMatchEventChanged(object : OnChangeMatchEventListener {
            override fun onAdded(match: Event.Match) {
                showOnLive(match)
            }

            override fun onChanged(match: Event.Match) {
                showOnLive(match)
            }

            override fun onRemoved() {
                hideOnLive()
            }
        })

        materialButton_adNativeSofascore_buttonDownload?.setOnClickListener {
            onClickOpenDownloadSofascore()
        }

        materialButton_adNativeSofascore_buttonClose?.setOnClickListener {
            onClickCloseAdSofascore()
        }

    }

    override fun onResponse() {
        // Simple and multiple pockets share these two handlers, so each pocket change updates the
        // adapter and recounts the snackbar the same way.
        val onSelected = { userBet: UserBetSelection ->
            adapterMarkets.selectBet(userBet)
            showResultConfirmSnackbar()
        }

        val onUnselect = { userBet: UserBetSelection ->
            adapterMarkets.unselectBet(userBet)
            showResultConfirmSnackbar()
        }

        viewModel.onResponseInPlayEvent {
            showToast(R.string.msg_event_has_been_close)
            switchToInPlayMode()
        }

        viewModel.onResponseGetEventTypeBackgroundImageReference {
            loadBackgroundImageReference(it)
        }

        viewModel.onResponseGetMarkets {
            loadMarkets(it)
        }

        viewModel.onResponseGetBetsInProgressByCurrentEvent {
            renderLockUserBetSelections(it)
        }

        viewModel.onChangeBetSimpleAddedInPocket(SelectBetCallback(onSelected))
        viewModel.onChangeBetSimpleRemovedInPocket(UnselectBetCallback(onUnselect))

        viewModel.onChangeBetMultipleAddedInPocket(SelectBetCallback(onSelected))
        viewModel.onChangeBetMultipleRemovedInPocket(UnselectBetCallback(onUnselect))

        // When a multiple bet already holds the most selections allowed, the tapped item is
        // unselected again and a toast explains why.
        viewModel.onMaxLimitReachedInSelectionBetMultiple { unSelectItemOnMaxMultiSelectionReached(it) }

        viewModel.onEventInsufficientBank {
            onInsufficientBank(it)
        }
    }

    /**
     * Does nothing before the view model is initialized or once the event is in play. In simple
     * mode the pocket and the adapter's selections are cleared before reloading. Multiple
     * selections are kept and reapplied by renderUserBetMultipleSelectionInProgress when the new
     * markets arrive.
     */
    fun refreshMarkets() {
        if (!isInitializeViewModel()) {
            return
        }

        if (viewModel.isEventInPlay()) {
            return
        }

        showProgressBar()
        if (!viewModel.isTypeBetMultipleMode()) {
            viewModel.clearUserBetSimpleInPocket()
            adapterMarkets.unselectAll()
            confirmSnackBar.dismiss()
        }

        viewModel.requestGetMarkets()
    }

    private fun renderEventData() {
        event_competition_flag?.setImageResource(viewModel.countryCompetitionFlag)
        event_competition_name?.text = viewModel.competitionName

        event_icon_event_type?.setImageResource(viewModel.eventTypeIcon)

        team_name_home?.text = viewModel.homeTeamName
        team_away?.text = viewModel.awayTeamName

        // For an event already in play, the view switches to the closed-bets layout and returns
        // here, so the date, time and ad title below are not filled.
        if (viewModel.isEventInPlay()) {
            switchToInPlayMode()
            return
        }

        event_content_date_in_play?.gone()
        event_content_date?.visible()

        event_date?.text = viewModel.displayEventDate
        event_time?.text = viewModel.displayEventTime

        textView_adNativeSofascore_title?.also {
            val title = getString(R.string.msg_ad_sofacore)
            // The string resource's format argument receives "home vs away", for example "Lions vs
            // Tigers", and the result is rendered as HTML.
            val body = title.format(viewModel.homeTeamName + " vs " + viewModel.awayTeamName)
            it.text = Util.getHtmlString(body)
        }
    }

    private fun renderEventDataInLive() {
        team_name_home_live?.text = viewModel.homeTeamName
        team_name_away_live?.text = viewModel.awayTeamName
    }

    /**
     * Reapplies the multiple bet stored for this event after the adapter has received a fresh item
     * list.
     */
    private fun renderUserBetMultipleSelectionInProgress() {
        viewModel.userBetMultipleCurrentEvent?.let {
            adapterMarkets.selectBet(it)
        }
    }
    /**
     * Locks every selection the user already has a bet on, so it cannot be picked again. Each
     * value is taken from its selection. The handler receives a copy of the list, so later
     * additions from the simple dialog do not change the list it was given.
     */
    private fun renderLockUserBetSelections(bets: List<Bet>) {
        userBetsInProgress = bets.map { it.toUserBetSelection() }.toMutableList()
        bets.forEach {
            adapterMarkets.applyLocker(it.toUserBetSelection())
        }

        userBetsInProgress.forEach {
            it.value = it.selection.value
        }

        onLoadUserBetsInProgress(ArrayList(userBetsInProgress))
        hideProgressBar()

        // Any exception thrown while building the tutorial is recorded to Crashlytics and not
        // thrown on, so the market list still shows.
        try {
            showTutorial()
        }catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * On the first selection, when the pocket is empty and a rewarded ad is loaded, the bonus
     * dialog opens and the bet is not added yet. The dialog's cancel and finish paths clear the ad
     * before adding the bet again, so this check does not reopen the dialog.
     */
    private fun addUserBetSelection(userBet: UserBetSelection) {
        if (viewModel.hasUserBetsSelected() == false && isRewardedInterstitialAdExists()) {
            showOddsBonusRewardedDialog(userBet)
            return
        }

        if (viewModel.isTypeBetMultipleMode()) {
            viewModel.addUserBetSelectionMultipleInPocket(userBet)
        } else {
            viewModel.addUserBetSelectionSimpleInPocket(userBet)
        }
    }
    private fun removeUserBetSelection(userBet: UserBetSelection) {
        if (viewModel.isTypeBetMultipleMode()) {
            // Removal in multiple mode also passes the event, while removal from the simple pocket
            // needs only the selection.
            viewModel.removeUserBetSelectionMultipleInPocket(viewModel.event, userBet)
        } else {
            viewModel.removeUserBetSelectionSimpleInPocket(userBet)
        }
    }

    private fun loadBackgroundImageReference(imageReference: String) {
        event_header_image?.also {
            LoadImageFromRefFirebaseTask(it, imageReference).execute()
        }
    }

    /**
     * The adapter receives the markets in their natural sort order, while the load handler
     * receives the list as it arrived.
     */
    private fun loadMarkets(markets: List<Market>) {
        adapterMarkets.setItems(markets.sorted())

        renderUserBetMultipleSelectionInProgress()

        // Requesting the bets in progress only after the items are set lets
        // renderLockUserBetSelections apply locks to markets the adapter already holds.
        viewModel.requestGetBetsInProgressByCurrentEvent()
        onLoadMarkets(markets)
    }

    private fun unSelectItemOnMaxMultiSelectionReached(userBetSelection: UserBetSelection) {
        adapterMarkets.unselectBet(userBetSelection)
        showToast(R.string.msg_error_bet_multiple_selection_not_valid_max_reached)
    }

    private fun onInsufficientBank(userBetSelection: UserBetSelection) {
        adapterMarkets.unselectBet(userBetSelection)
        // The message's format argument is the configured minimum bet amount, which tells the user
        // how much bank a bet needs.
        baseActivity.showToast(
            getString(R.string.msg_error_bet_bank_available_insufficient).format(
                viewModel.getConfigBetAmountMin()
            )
        )
    }

    private fun showConfirmSelectionBetSimpleDialog() {
        // Copied before the pocket is cleared below, so the dialog and the locking loop still have
        // the selections after clearPocket runs.
        val userBetSelections = ArrayList(viewModel.getUserBetSelectionSimpleInPocket())
        confirmBetSimpleDialog.event = viewModel.event
        confirmBetSimpleDialog.userBetSelections = userBetSelections

        // Nothing is shown, cleared or locked when the dialog is already added or the activity is
        // finishing, so the user's selections stay in place.
        if (!confirmBetSimpleDialog.isAdded && !baseActivity.isFinishing) {

            confirmBetSimpleDialog.setOnBetPlaceSuccess {
                // The success handler gets the shared list itself, unlike the copy passed from
                // renderLockUserBetSelections.
                userBetsInProgress.addAll(it)
                onLoadUserBetsInProgress(userBetsInProgress)
            }

            confirmBetSimpleDialog.isCancelable = false
            confirmBetSimpleDialog.show(baseActivity.supportFragmentManager)

            viewModel.clearUserBetSimpleInPocket()
            adapterMarkets.unselectAll()
            confirmSnackBar.dismiss()

            // locker
            for (userBetSelection in userBetSelections) {
                adapterMarkets.applyLocker(userBetSelection)
            }
        }
    }

    private fun showConfirmSelectionBetMultipleDialog() {
        // A new dialog is built each time, so no isAdded state carries over from an earlier
        // confirmation.
        val dialog = ConfirmSelectionBetMultipleFragmentDialog()
        val userBetMultipleCurrentEvent = viewModel.getUserBetSelectionMultipleInPocket()
        dialog.event = viewModel.event
        dialog.userBetSelections = userBetMultipleCurrentEvent
        dialog.setCallbackCancel {
            showModalConfirmCancelBetMultipleSelectionDialog()
        }
        // After a confirmed multiple bet, both pockets are emptied and the snackbar switch is
        // turned off. renderConfirmSnackBar then resyncs the switch, the adapter mode and the
        // snackbar with the view model.
        dialog.setCallbackConfirm {
            viewModel.clearUserBetMultipleInPocket()
            viewModel.clearUserBetSimpleInPocket()

            confirmSnackBar.setSwitchBetType(false)
            adapterMarkets.unselectAll()
            renderConfirmSnackBar()
        }

        if (!dialog.isAdded && !baseActivity.isFinishing) {
            dialog.isCancelable = false
            dialog.show(baseActivity.supportFragmentManager)

            confirmSnackBar.dismiss()
        }
    }

    private fun showModalConfirmCancelBetMultipleSelectionDialog() {
        val onCancelSelectionMultiple = {
            viewModel.clearUserBetMultipleInPocket()
            viewModel.clearUserBetSimpleInPocket()

            adapterMarkets.unselectAll()
        }

        val onKeepSelectionMultiple = {
            showResultConfirmSnackbar()
        }


        // With two or more selections the user chooses between keeping and removing them. Keep
        // maps to the confirm label and remove to the cancel label. With one or none, the
        // selections are dropped without asking.
        if (viewModel.getCountUserBetMultipleInPocket() >= 2) {
            Notify.modalConfirm(
                context = baseActivity,
                title = resources.getString(R.string.msg_modal_confirm_multibet_cancel_selections),
                content = null,
                labelActionConfirm = R.string.ui_action_keep,
                labelActionCancel = R.string.ui_action_remove,
                callbackActionKeep = onKeepSelectionMultiple,
                callbackActionRemove = onCancelSelectionMultiple
            )
        }else{
            onCancelSelectionMultiple()
        }
    }

    private fun renderConfirmSnackBar() {
        val isModeMultiple = viewModel.isTypeBetMultipleMode()
        confirmSnackBar.setSwitchBetType(isModeMultiple)
        adapterMarkets.setIsModeBetMultiple(isModeMultiple)

        showResultConfirmSnackbar()
    }

    /**
     * Runs right after the mode switch. A prompt appears only when the view model is now in simple
     * mode and more than one multiple selection remains. Confirming empties both pockets.
     * Cancelling only turns the snackbar switch back on.
     */
    private fun showConfirmSwitchToTypeBetSimpleMode() {
        val onConfirm = {
            viewModel.clearUserBetMultipleInPocket()
            viewModel.clearUserBetSimpleInPocket()

            confirmSnackBar.setSwitchBetType(false)
            adapterMarkets.unselectAll()
        }

        val onCancel = {
            confirmSnackBar.setSwitchBetType(true)
        }

        if (viewModel.isTypeBetMultipleMode() == false && viewModel.getCountUserBetMultipleInPocket() > 1) {
            Notify.modalConfirm(
                context = baseActivity,
                title = resources.getString(R.string.ui_label_warning),
                content = resources.getString(R.string.msg_modal_confirm_multibet_switch_to_simple),
                labelActionConfirm = R.string.ui_action_confirm,
                labelActionCancel = R.string.ui_action_cancel,
                callbackActionKeep = onConfirm,
                callbackActionRemove = onCancel
            )
        }
    }

    /**
     * The snackbar is reset to its default state before a state is chosen. Example: multiple mode
     * with 1 selection asks for another selection. Simple mode with 3 selections shows the forced
     * simple state. A count of 0 hides the snackbar and brings back the activity banner.
     */
    private fun showResultConfirmSnackbar() {
        val isModeBetMultiple = viewModel.isTypeBetMultipleMode()
        val isModeBetSimple = !isModeBetMultiple

        val countBets = if (isModeBetSimple) {
            viewModel.getCountUserBetSimpleInPocket()
        } else {
            viewModel.getCountUserBetMultipleInPocket()
        }

        confirmSnackBar.showStateDefault()

        if (isModeBetMultiple && countBets == 1) {
            confirmSnackBar.showStateSelectAnotherBetMultiple()
        }else if(isModeBetSimple && countBets > 1) {
            confirmSnackBar.showStateBetSimpleForced()
        }

        if (countBets == 0) {
            confirmSnackBar.dismiss()
            baseActivity.showBanner()
            return
        }

        confirmSnackBar.renderDisplayCountBets(countBets)
        confirmSnackBar.show()

        baseActivity.hideBanner()
    }

    private fun showProgressBar() {
        progressbar_bet_simple?.visible()
        recycler_markets?.invisible()
    }

    private fun hideProgressBar() {
        progressbar_bet_simple?.gone()
        // The list is shown again only while the event is not in play, so a late response cannot
        // bring it back over the closed-bets message.
        recycler_markets?.visible(viewModel.isEventInPlay().not())
    }

    /**
     * Posted to the UI thread, so response callbacks may call it from any thread. It hides the
     * market list and the confirm controls and shows the closed-bets message and a native ad.
     */
    private fun switchToInPlayMode() {
        baseActivity.runOnUiThread {
            progressbar_bet_simple?.gone()

            recycler_markets?.gone()

            event_content_date?.gone()
            event_content_date_in_play?.visible()

            message_bets_closed?.visible()

            // Closes the shared simple dialog if it is added and resumed, or if it is visible, so
            // no bet can be confirmed after betting has closed.
            if ((confirmBetSimpleDialog.isAdded && confirmBetSimpleDialog.isResumed) || confirmBetSimpleDialog.isVisible) {
                confirmBetSimpleDialog.dismiss()
            }

            confirmSnackBar.dismiss()

            renderNativeAd()
        }
    }

    private fun showOnLive(match: Event.Match) {
        event_content_live?.visible()
        event_live?.visible()
        card_team_away?.gone()
        card_team_home?.gone()
        text_vs?.gone()

        // The clock shows the match time only while inLive is true. Otherwise it shows dashes.
        live_time?.text = if (match.inLive()) match.time.toString() else "------"
        live_status?.text = match.getDisplayStatus(context = baseActivity)
        live_score_home?.text = match.scoreHome.toString()
        live_score_away?.text = match.scoreAway.toString()

        // Any earlier timer is cancelled before a new one starts, so only one LiveTimerTask ticks
        // at a time. Each tick starts 1000 ms after scheduling and repeats every 1000 ms.
        timerEventLive?.cancel()
        timerEventLive = Timer()
        timerEventLive?.schedule(LiveTimerTask(this, match),1000, 1000)
    }

    private fun hideOnLive() {
        event_content_live?.gone()
        event_live?.gone()
        card_team_away?.visible()
        card_team_home?.visible()
        text_vs?.visible()
    }

    private fun addTrackLive() {
        viewModel.addChildEventListenerInPlay(trackLiveListener)
    }

    /**
     * Called from onPause and onDestroy. The isInitialized check covers a fragment whose listeners
     * were never set up.
     */
    private fun removeTrackLive() {
        // The live clock stops with the tracking; adding the listener again on resume reports the
        // match, which starts a new clock.
        timerEventLive?.cancel()
        if(::trackLiveListener.isInitialized) {
            viewModel.removeChildEventListenerInPlay(trackLiveListener)
        }
    }

    /**
     * The ad container is made visible before loading and hidden again on error. A successful load
     * fills it with the populated ad view.
     */
    private fun renderNativeAd() {
        content_ad?.visible()
        val nativeAd = NativeAd(baseActivity, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID")
        val loadAdConfig = nativeAd.buildLoadAdConfig().withAdListener(object : NativeAdListener{

            override fun onError(ad: Ad, error: AdError) {
                content_ad?.gone()
            }

            override fun onAdLoaded(ad: Ad) {
                // Returns when the fragment's view is gone or the fragment is detached, so no view
                // is inflated for a screen that no longer exists.
                if (content_ad != null) {
                    content_ad?.visibility = View.VISIBLE
                } else {
                    return
                }
                if (isDetached) {
                    return
                }

                // The ad is unregistered from any earlier view, and the container is emptied, so
                // only one ad view is shown at a time.
                nativeAd.unregisterView()
                val inflater = layoutInflater
                val view = inflater.inflate(R.layout.ad_facebook_native, content_ad, false)

                val vh = NativeAdContentEventViewHolder(view)
                content_ad?.removeAllViews()
                content_ad?.addView(vh.populate(ad as NativeAd))
            }

            override fun onAdClicked(ad: Ad) {
            }
            override fun onLoggingImpression(ad: Ad?) {
            }
            override fun onMediaDownloaded(ad: Ad) {
            }

        }).build()

        nativeAd.loadAd(loadAdConfig)
    }

    private fun showAdSofascore() {
        // The select_bet analytics event is logged on every selection, even when the promo card
        // will not be shown.
        FirebaseAnalytics.getInstance(baseActivity).logEvent("select_bet", Bundle())

        if (viewModel.isNotShowAdSofascore()) {
            return
        }

        // Only draws above 8 pass, so the promo card appears on a random share of selections. It
        // also appears only when that app's package is not installed.
        val isRandomShow = Util.rand(1..11) > 8

        if (!Util.isPackageExists(baseActivity, "com.sofascore.results") && isRandomShow) {
            content_match?.gone()
            ad_sofascore?.visible()
            FirebaseAnalytics.getInstance(baseActivity).logEvent("show_ad_sofascore", Bundle())
        }
    }

    private fun onClickOpenDownloadSofascore() {
        val eventTracker = Bundle()
        eventTracker.putString("app_name", "sofascore")
        FirebaseAnalytics.getInstance(baseActivity).logEvent("download_app", eventTracker)

        Util.openWebPage(baseActivity, URL_TRACK_LINK_SOFASCORE_APP)

        hideAdSofascore()
    }

    private fun onClickCloseAdSofascore() {
        // Saves the choice to stop showing the promo card, so isNotShowAdSofascore can block it on
        // later selections.
        viewModel.saveAdSofascoreShowNoMore()

        hideAdSofascore()
    }

    private fun hideAdSofascore() {
        content_match?.visible()
        ad_sofascore?.gone()
    }

    private fun showTutorialLayoutListener(fragment: EventMarketsFragment, markets: List<Market>, viewRecycleChildFirst: View, viewRecycelHeaderContainer: View) = TutorialStep(fragment, markets, viewRecycleChildFirst, viewRecycelHeaderContainer)

    /**
     * Runs at most once per fragment instance, even though renderLockUserBetSelections runs after
     * every market load. Users who have already seen the tutorial get the swipe feature dialog
     * instead.
     */
    private fun showTutorial() {
        if (isTutorialCalled) {
            return
        }

        isTutorialCalled = true


        if(viewModel.isShowedTutorial()) {
            showSwipeFeatureDialog()
            return
        }

        val recyclerView = recycler_markets
        val recycleChildFirst = recyclerView?.getChildAt(0)
        if (recycleChildFirst != null) {
            // header view inside the first market item
            val recycelMarketHeaderContainer = (((recycleChildFirst as ViewGroup).getChildAt(1)) as ViewGroup).getChildAt(0)
            val recycelHeaderContainer = (recycelMarketHeaderContainer as ViewGroup).getChildAt(0)
            if (recycelHeaderContainer != null) {

                // The tutorial step is attached as a global layout listener, so it waits for the
                // first item to be laid out before it runs.
                recycleChildFirst.onViewTreeGlobalLayoutListener(showTutorialLayoutListener(
                    fragment = this,
                    markets = adapterMarkets.markets,
                    viewRecycleChildFirst = recycleChildFirst,
                    viewRecycelHeaderContainer = recycelHeaderContainer
                ))

            }
        }
    }

    private fun showSwipeFeatureDialog() {
        val dialog = OnBoardingFeatureDialog(
            title = R.string.msg_onboarding_feature_swipe_event_stats,
            featureAnimationRawRes = R.raw.lottie_swipe,
            featureTag = "SWIPE_EVENT_STATS"
        )

        dialog.enableFullScreen()

        dialog.show(baseActivity.supportFragmentManager)
    }

    /**
     * Does nothing when no rewarded ad is loaded or when there is no fragment manager. If building
     * or showing the dialog throws, the ad is dropped and the bet is added normally.
     */
    private fun showOddsBonusRewardedDialog(userBet: UserBetSelection) {
        if (rewardedInterstitialAd == null) {
            return
        }

        fragmentManager?.also { fragmentManager ->
            try {
                val dialog = OddsBonusRewardedDialog(
                    oddsTarget = userBet.selection.fee
                )
                dialog.setOnCancel {
                    clearRewardedInterstitialAd()
                    addUserBetSelection(userBet)
                }
                dialog.setOnFinish(BonusCallback(this, userBet))

                dialog.show(fragmentManager)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)

                clearRewardedInterstitialAd()
                addUserBetSelection(userBet)
            }
        }
    }

    /**
     * No method in this class assigns a non-null value here. It is internal, so other code in the
     * module can set it.
     */
    internal var rewardedInterstitialAd: RewardedInterstitialAd? = null
    private fun isRewardedInterstitialAdExists() = rewardedInterstitialAd != null
    private fun clearRewardedInterstitialAd() {
        rewardedInterstitialAd = null
    }

    /**
     * Replaces the attach callback with a RewardedAdLoader and runs it now if the fragment already
     * has a context. Otherwise onAttach runs it later.
     */
    fun loadAds() {
        loadAdsCallback = RewardedAdLoader(this)
        context?.let(loadAdsCallback)
    }

    /**
     * The ad is cleared first, so the addUserBetSelection call below adds the bet instead of
     * reopening the bonus dialog. Example: a fee of 2.0 with a bonus of 0.5 becomes 2.5, and that
     * new fee is stored on the selection and in the view model.
     */
    internal fun onOddsBonusRewarded(userBet: UserBetSelection, bonus: Double) {
        clearRewardedInterstitialAd()

        val newFee = userBet.selection.fee + bonus


        userBet.selection.fee = newFee
        viewModel.updateMarketSelectionFee(
            market = userBet.market,
            selection = userBet.selection,
            fee = newFee,
            bonusFee = bonus
        )

        // The bet is unselected and then selected again 200 ms later, so the adapter redraws the
        // item and the pocket receives it with the raised fee.
        adapterMarkets.unselectBet(userBet)
        showResultConfirmSnackbar()

        // reselect the bet after a short delay
        Handler().postDelayed({
            adapterMarkets.selectBet(userBet)
            addUserBetSelection(userBet)
            showResultConfirmSnackbar()
        }, 200)
    }
}
