/*
 * Drives the screen for one betting event. It takes the event, its competition and its sport type
 * from the launching Intent, loads the event's markets into LiveData, and keeps a pocket of chosen
 * selections, either as single bets or as at most one selection per event for a multiple. The UI
 * registers callbacks through the setters, and requests and pocket changes report back through
 * them. initialize must succeed before anything reads event, and a java.util.Timer polls every 30
 * seconds until the event is in play, stopping in onDestroy.
 */
package com.almetro.betsim.android.viewmodel.fragment

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Competition
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.EventType
import com.almetro.betsim.android.data.network.models.betfair.Market
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import com.almetro.betsim.android.viewmodel.BaseViewModel
import java.util.Timer
import java.util.TimerTask

class EventMarketsViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    /**
     * Renamed on the JVM to event() because the property's default getter getEvent() would clash
     * with the getEvent() function below. Set only by a successful initialize; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    @get:JvmName("event") lateinit var event: Event
        private set

    /**
     * Tag stored in the user profile by completeTutorial and checked by isShowedTutorial.
     */
    private val tutorialTag = "EVENT"

    /**
     * Created with the view model and cancelled either by its own task once the event is in play
     * or by onDestroy; a cancelled Timer cannot take new tasks.
     */
    private var timerInPlay = Timer()
    /**
     * 30,000 ms, used as both the first delay and the period, so the in-play check runs 30 s after
     * initialize and every 30 s after that.
     */
    private val delayTimerInPlay: Long = 30000

    /**
     * Minimum available bank needed to add a simple selection; the 10 is replaced in init by the
     * config value.
     */
    private var configAmountBetMin = 10

    /**
     * Holds the last markets result, or null after a failed load; updateMarketSelectionFee edits
     * it in place.
     */
    private val liveDataMarkets = MutableLiveData<List<Market>>()

    /**
     * A Kotlin object is a single instance for the whole process, so these selections outlive this
     * view model and are shared by every instance of it; validateUserBetMultipleInPocket prunes
     * past events on initialize.
     */
    private object BettingPocket {
        private val simples = ArrayList<UserBetSelection>()
        // Keyed by event, so each event holds at most one multiple selection and adding another
        // for the same event replaces it; lookups depend on Event's equality.
        private val multiples = HashMap<Event, UserBetSelection>()

        var isTypeBetMultipleMode: Boolean = false

        fun addSimple(userBetSelection: UserBetSelection) {
            simples.add(userBetSelection)
        }

        fun removeSimple(userBetSelection: UserBetSelection) {
            simples.remove(userBetSelection)
        }

        // Returns the live list, not a copy, so callers see later changes and can alter the pocket
        // through it.
        fun getBetSimples() = this.simples

        fun addMultiple(event: Event, userBetSelection: UserBetSelection) {
            multiples[event] = userBetSelection
        }

        // Removes by event alone; the selection argument is not consulted.
        fun removeMultiple(event: Event, userBetSelection: UserBetSelection) {
            multiples.remove(event)
        }

        // Also the live map, typed read-only but backed by the mutable one.
        fun getBetMultiples(): Map<Event, UserBetSelection> = this.multiples

        fun clearSimples() = simples.clear()

        fun clearMultiples() = multiples.clear()
    }

    init {
        // The cast throws ClassCastException if the config value is not an Int, which fails
        // construction.
        configAmountBetMin = getConfig("bet_amount_min") as Int
    }

    /**
     * Returns false as soon as any of the three extras is missing, and event is only set when its
     * own extra is present. On success the competition and event type are attached to the event,
     * past multiples are dropped and the in-play timer starts, in that order.
     */
    fun initialize(intent: Intent): Boolean {
        val eventType = intent.getSerializableExtra("eventType") ?: return false
        val competition = intent.getSerializableExtra("competition") ?: return false
        this.event = intent.getParcelableExtra("event") ?: return false

        this.event.competition = competition as Competition
        this.event.eventType = eventType as EventType

        validateUserBetMultipleInPocket()
        initializeTrackTimerInPlay()
        return true
    }

    fun requestGetEventTypeBackgroundImageReference() {
        // Only a success callback is passed, so a failure leaves the screen's callback uncalled.
        betfairManager.getEventTypeImageReference(
            getEventType().keyId,
            onSuccess = { onCallbackGetEventTypeBackgroundImageReference(it) }
        )
    }

    fun requestGetMarkets() {
        // No markets are requested once the event is in play.
        if (isEventInPlay())
            return

        // Success stores the list and failure stores null in liveDataMarkets; the screen hears of
        // either through the observation set up below, not from these lambdas.
        betfairManager.getMarkets(
            activity,
            getEventType(),
            getCompetition(),
            this.getEvent(),
            onSuccess = {
                liveDataMarkets.value = it
            },
            onFailure = { liveDataMarkets.value = null }
        )

        // Hooks liveDataMarkets through the on extension for this activity, with one lambda that
        // issues this request again and one that forwards a list to the screen's markets callback.
        liveDataMarkets.on(
            activity,
            { requestGetMarkets() },
            { onCallbackGetMarkets(it) }
        )
    }

    fun requestGetBetsInProgressByCurrentEvent() {
        // Bets already placed on this event go to the screen callback; no failure handler is
        // passed.
        userBetManager.getBetsInProgressByEvent(
            getEvent(),
            onSuccess = { onCallbackBetsInProgressByCurrentEvent(it) }
        )
    }

    // UI callbacks
    private var onCallbackGetEventTypeBackgroundImageReference: (String) -> Unit = {}
    /**
     * Each callback defaults to a no-op, so anything that fires before its setter is called is
     * dropped silently.
     */
    private var onCallbackGetMarkets: (List<Market>) -> Unit = {}
    private var onCallbackBetSimpleAddedInPocket: (selection: UserBetSelection) -> Unit = {}
    private var onCallbackBetSimpleRemovedInPocket: (UserBetSelection) -> Unit = {}
    private var onCallbackBetMultipleAddedInPocket: (selection: UserBetSelection) -> Unit = {}
    private var onCallbackBetMultipleRemovedInPocket: (selection: UserBetSelection) -> Unit = {}
    private var onCallbackBetsInProgressByCurrentEvent: (List<Bet>) -> Unit = {}
    private var onCallbackInPlayEvent: () -> Unit = {}
    private var onCallbackSelectionBetMultipleMaxLimitReached: (UserBetSelection) -> Unit = {}
    private var onCallbackInsufficientBank: (UserBetSelection) -> Unit = {}

    // Callbacks Setters
    fun onResponseGetEventTypeBackgroundImageReference(onCallback: (String) -> Unit) {
        this.onCallbackGetEventTypeBackgroundImageReference = onCallback
    }

    fun onResponseGetMarkets(onCallback: (List<Market>) -> Unit) {
        this.onCallbackGetMarkets = onCallback
    }

    fun onResponseGetBetsInProgressByCurrentEvent(callback: (List<Bet>) -> Unit) {
        this.onCallbackBetsInProgressByCurrentEvent = callback
    }

    fun onResponseInPlayEvent(callback: () -> Unit) {
        this.onCallbackInPlayEvent = callback
    }

    fun onChangeBetSimpleAddedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetSimpleAddedInPocket = onCallback
    }

    fun onChangeBetSimpleRemovedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetSimpleRemovedInPocket = onCallback
    }

    fun onChangeBetMultipleAddedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetMultipleAddedInPocket = onCallback
    }

    fun onChangeBetMultipleRemovedInPocket(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackBetMultipleRemovedInPocket = onCallback
    }

    fun onMaxLimitReachedInSelectionBetMultiple(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackSelectionBetMultipleMaxLimitReached = onCallback
    }

    fun onEventInsufficientBank(onCallback: (UserBetSelection) -> Unit) {
        this.onCallbackInsufficientBank = onCallback
    }

    private fun getEventType() = this.event.eventType
    private fun getCompetition() = this.event.competition
    /**
     * Reads the bank from the current profile on every call, so bank checks use its present value.
     */
    private fun getUserBank() = getCurrentUserProfile().bank

    fun getCurrentUserProfile()
        = userProfileManager.getCurrentUserAccount()

    /**
     * JvmName avoids a JVM clash between this property's getter and getCurrentUserProfile().
     */
    @get:JvmName("currentUserProfile") val currentUserProfile get() = getCurrentUserProfile()

    fun getConfigBetAmountMin()
        = configAmountBetMin

    fun getEvent()
        = event

    val countryCompetitionFlag get()
        = getCompetition().getResourceDrawableRegion(activity)

    val competitionName get()
        = getCompetition().getDisplayName(activity)

    val eventTypeIcon get()
        = getEventType().getIcon()

    val homeTeamName get()
        = event.getHomeTeam(activity)

    val awayTeamName get()
        = event.getAwayTeam(activity)

    /**
     * True when the status is IN_PLAY or when the start date is already before a newly created
     * DateUtil, so a started event counts as in play even if its status was never updated.
     */
    fun isEventInPlay()
        = event.status == Event.Status.IN_PLAY || event.date.beforeDate(DateUtil())

    val displayEventDate get()
        = event.date.getDateFriendly(activity)

    val displayEventTime get()
        = event.date.getTimeString()

    fun addUserBetSelectionSimpleInPocket(userBetSelection: UserBetSelection) {
        // A selection is refused when the available bank is below the minimum: with a minimum of
        // 10, a bank of 8 fires the insufficient-bank callback and adds nothing, while 10 passes.
        // Duplicates are not checked.
        if (getUserBank().totalAvailable < configAmountBetMin) {
            onCallbackInsufficientBank(userBetSelection)
            return
        }

        BettingPocket.addSimple(userBetSelection)
        onCallbackBetSimpleAddedInPocket(userBetSelection)
    }

    fun removeUserBetSelectionSimpleInPocket(userBetSelection: UserBetSelection) {
        BettingPocket.removeSimple(userBetSelection)
        onCallbackBetSimpleRemovedInPocket(userBetSelection)
    }

    fun addUserBetSelectionMultipleInPocket(userBetSelection: UserBetSelection) {
        // The count spans all events, so at 15 entries even a replacement for this event's
        // existing selection is refused. No bank check is made for multiples.
        if (getCountUserBetMultipleInPocket() >= 15) {
            onCallbackSelectionBetMultipleMaxLimitReached(userBetSelection)
            return
        }

        // Stored under the screen's current event, replacing any earlier selection for it.
        BettingPocket.addMultiple(event, userBetSelection)
        onCallbackBetMultipleAddedInPocket(userBetSelection)
    }

    fun removeUserBetSelectionMultipleInPocket(
            event: Event,
            userBetSelection: UserBetSelection
    ) {
        // Takes an explicit event so selections of other events can be removed, as
        // validateUserBetMultipleInPocket does.
        BettingPocket.removeMultiple(event, userBetSelection)
        onCallbackBetMultipleRemovedInPocket(userBetSelection)
    }

    fun getUserBetSelectionSimpleInPocket()
            = BettingPocket.getBetSimples()

    fun getUserBetSelectionMultipleInPocket()
            = BettingPocket.getBetMultiples()

    fun getCountUserBetSimpleInPocket()
            = BettingPocket.getBetSimples().size

    fun getCountUserBetMultipleInPocket()
            = BettingPocket.getBetMultiples().size

    fun hasUserBetsSelected()
            =   getCountUserBetSimpleInPocket() > 0
                ||
                getCountUserBetMultipleInPocket() > 0

    fun clearUserBetSimpleInPocket() {
        BettingPocket.clearSimples()
    }

    fun clearUserBetMultipleInPocket() {
        BettingPocket.clearMultiples()
    }

    fun switchTypeBetMultiple(isMultiple: Boolean) {
        // Both are live references into the pocket, so their contents change as the steps below
        // run.
        val selectionsSimples = BettingPocket.getBetSimples()
        val selectionsMultiples = BettingPocket.getBetMultiples()

        // The mode flag changes even when one of the early returns below leaves the selections
        // where they are.
        BettingPocket.isTypeBetMultipleMode = isMultiple

        if (isMultiple) {
            // The first simple must be read before clearSimples empties the same list; it replaces
            // any multiple the current event already had, other simples are discarded, and neither
            // the 15-selection limit nor any callback applies.
            if (selectionsSimples.isNotEmpty())
                BettingPocket.addMultiple(event, selectionsSimples.first())
            BettingPocket.clearSimples()
        // Is bet simple
        } else {
            // With two or more multiples nothing moves back; with one that belongs to another
            // event the lookup below gives null and nothing moves either.
            if (selectionsMultiples.size > 1)
                return

            val userBet = selectionsMultiples[event] ?: return

            // This goes through the bank check, so the insufficient-bank callback can fire here;
            // a refused selection stays a multiple.
            addUserBetSelectionSimpleInPocket(userBet)
            // Removal calls the pocket directly, so the multiple-removed callback does not fire
            // for this move, while the simple-added one already did.
            if (userBet in BettingPocket.getBetSimples())
                BettingPocket.removeMultiple(event, userBet)
        }
    }

    fun isTypeBetMultipleMode()
            = BettingPocket.isTypeBetMultipleMode

    fun hasEventUserBetMultipleInPocket() : Boolean {
        val selectionsMultiple = BettingPocket.getBetMultiples()
        return selectionsMultiple.containsKey(event)
    }

    val userBetMultipleCurrentEvent: UserBetSelection? get() {
        val betMultiples = BettingPocket.getBetMultiples()
        return betMultiples[this.event]
    }

    // Live match updates listener
    fun addChildEventListenerInPlay(trackLiveListener: TrackLiveMatchEventChanged) {
        // Registers the listener with betfairManager for live changes of this event;
        // removeChildEventListenerInPlay is the matching call for the same event.
        betfairManager.addChildEventListenerInPlayEvents(
                event,
                trackLiveListener)
    }

    // Live match updates listener (remove)
    fun removeChildEventListenerInPlay(trackLiveListener: TrackLiveMatchEventChanged) {
        betfairManager.removeEventListenerInPlayEvents(
                event,
                trackLiveListener)
    }

    // Update selection in a market from live listener
    fun updateMarketSelectionFee(
            market: Market,
            selection: Selection,
            fee: Double,
            bonusFee: Double) {
        // toMutableList copies only the list, so the Market and Selection objects are the same
        // ones the LiveData holds; nothing happens while the value is null.
        val marketsCopy = liveDataMarkets.value?.toMutableList()

        if (marketsCopy != null) {
            val marketsList = marketsCopy.toList()

            var marketIndex = -1
            var selectionIndex = -1

            // Finds the stored market by id but takes the selection index from the passed market's
            // selections, so both must list selections in the same order. Example: with markets
            // [A, B], market B and the selection third in B give marketIndex 1 and selectionIndex
            // 2.
            for ((indexMarket, itemMarket) in marketsList.withIndex()) {
                if (itemMarket.id == market.id) {
                    for ((indexSelection, itemSelection) in market.selections.withIndex()) {
                        if (itemSelection.id == selection.id) {
                            selectionIndex = indexSelection
                            break
                        }
                    }
                    if (selectionIndex != -1) {
                        marketIndex = indexMarket
                        break
                    }
                }
            }

            if (marketIndex != -1 && selectionIndex != -1) {
                // Changes the shared Selection object in place, then posts the list; postValue may
                // be called from a background thread, such as a live listener's.
                marketsList[marketIndex].selections[selectionIndex].fee = fee
                marketsList[marketIndex].selections[selectionIndex].bonusFee = bonusFee
                liveDataMarkets.postValue(marketsList)
            }
        }
    }

    // Check if show Tutorial to the first time
    fun isShowedTutorial(): Boolean {
        return userProfileManager.isShowedTutorial(tutorialTag)
    }

    // não mostrar mais o ad do sofascore
    fun saveAdSofascoreShowNoMore() {
        userPreferencesManager.saveAdSofascoreShowNoMore()
    }

    // o ad do sofascore deve ser mostrado?
    fun isNotShowAdSofascore(): Boolean {
        // True when the config flag ad_sofascore is false or the user opted out; the cast throws
        // if the config value is not a Boolean.
        return (getConfig("ad_sofascore") as Boolean).not() || userPreferencesManager.isAdSofascoreShowNoMore()
    }

    private fun isNotShowedTutorial() =
        !isShowedTutorial()

    fun completeTutorial() {
        // The tag is added before updateUserProfile, so the saved profile includes it.
        userProfileManager.addTutorialTag(tutorialTag)
        userProfileManager.updateUserProfile()
    }

    private fun initializeTrackTimerInPlay() {
        // An event already in play gets no timer, so onCallbackInPlayEvent never fires for it.
        if (this.isEventInPlay()) {
            return
        }
        val task: TimerTask = object : TimerTask() {
            // Runs on the Timer's own thread, not the main thread, so the in-play callback runs
            // there too. Example: an event starting 10 s after initialize is caught by the first
            // run at 30 s, and the timer then cancels itself so the callback fires once.
            override fun run() {
                if (isEventInPlay()) {
                    timerInPlay.cancel()
                    timerInPlay.purge()
                    onCallbackInPlayEvent()
                }
            }
        }
        timerInPlay.schedule(task, delayTimerInPlay,delayTimerInPlay)
    }

    private fun validateUserBetMultipleInPocket() {
        // Iterates a copy so entries can be removed from the pocket during the loop without a
        // ConcurrentModificationException.
        val betsMultiples = getUserBetSelectionMultipleInPocket().toMutableMap()

        val iterator = betsMultiples.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()

            val event = item.key
            // remove bet closed
            if (event.date.isPast()) {
                iterator.remove()
                // The pocket removal fires the multiple-removed callback, which is still the no-op
                // default unless set before initialize.
                removeUserBetSelectionMultipleInPocket(event, item.value)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the in-play polling; calling cancel after the task already cancelled the timer has
        // no effect.
        timerInPlay.cancel()
        timerInPlay.purge()
    }
}
