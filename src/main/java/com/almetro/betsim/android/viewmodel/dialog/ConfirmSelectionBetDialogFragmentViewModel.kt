/*
 * Holds the state of the bet confirmation dialog. Single bets are kept as a list and accumulator
 * bets as a map from Event to selection, and bets are placed through transactionManager. Results
 * reach the UI through callbacks that the UI registers beforehand. Call initializeViewModel first:
 * it loads the account's bonus rate and starts a timer that drops accumulator legs whose event
 * date has passed. onDestroy stops that timer, and event must be set before any method that reads
 * it.
 */
package com.almetro.betsim.android.viewmodel.dialog

import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

import java.util.Timer
import java.util.TimerTask

class ConfirmSelectionBetDialogFragmentViewModel(
    activity: ControllerApplicationActivity
) : BaseViewModel(activity) {

    /**
     * event must be set before any use of it. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var event: Event
    private var betSimpleSelections = ArrayList<UserBetSelection>()
    private var betMultipleSelections = mutableMapOf<Event, UserBetSelection>()
    /**
     * Starts at 0, is copied from the account in initializeViewModel and only grows through
     * addBonusRate. The JvmName keeps the property getter from clashing with the explicit
     * getBonusRate() on the JVM.
     */
    @get:JvmName("bonusRate") var bonusRate = 0
        private set
    private var timerTrack = Timer()
    private val delayTimerTrack = 30000L

    /**
     * Each callback defaults to a no-op, so results that arrive before registration are dropped.
     */
    private var onCallbackPlaceBetSimpleComplete: (success: Boolean, bets: List<UserBetSelection>) -> Unit = { _, _ -> }
    private var onCallbackPlaceBetMultipleComplete: (success: Boolean) -> Unit = {}
    private var onCallbackUserBetMultipleSelectionRemoved: (event: Event, UserBetSelection) -> Unit = { _, _ -> }

    fun initializeViewModel() {
        bonusRate = userProfileManager.currentUserAccount.bonus_rate.current
        // A cancelled java.util.Timer cannot be scheduled again, so re-initialising after
        // onDestroy needs a fresh one.
        timerTrack = Timer()

        initTimerTrackUserBetMultipleSelection()
    }

    fun createTaskBetSimplePlace() {
        // If competition or event type is missing, failure is reported with the current selections
        // and transactionManager is never called.
        if (!event.isInizializedCompetitionAndEventType()) {
            onCallbackPlaceBetSimpleComplete(false, betSimpleSelections)

            return
        }

        transactionManager.createTaskBetSimplePlace(
            userBetSelections = betSimpleSelections,
            event = event,
            competition = event.competition,
            eventType = event.eventType,
            bonusRate = bonusRate,
            onSuccess = {
                onCallbackPlaceBetSimpleComplete(true, betSimpleSelections)
            },
            onFailure = {
                onCallbackPlaceBetSimpleComplete(false, betSimpleSelections)
            }
        )
    }

    /**
     * Example: legs with fees 1.5 and 2.0 give feeTotal 3.0 and marketQty 2. The bonus rate
     * includes any additions made through addBonusRate.
     */
    fun createTaskBetMultiplePlace(betAmount: Long) {
        val feeTotal = getTotalFeeBetMultipleSelection()
        val marketQty = getCountUserBetMultipleSelections()
        val bonusRate = getBonusRate()

        val bet = Bet.Multiple(
            null,
            feeTotal,
            betAmount,
            marketQty,
            bonusRate
        )

        transactionManager.createTaskBetMultiplePlace(
            bet,
            getUserBetMultipleSelections(),
            onSuccess = { onCallbackPlaceBetMultipleComplete(true) },
            onFailure = { onCallbackPlaceBetMultipleComplete(false) }
        )
    }

    fun onResponsePlaceBetSimpleComplete(
        callback: (success: Boolean, bets: List<UserBetSelection>) -> Unit
    ) {
        onCallbackPlaceBetSimpleComplete = callback
    }

    fun onResponsePlaceBetMultipleComplete(
        callback: (success: Boolean) -> Unit
    ) {
        onCallbackPlaceBetMultipleComplete = callback
    }

    fun onResponseUserBetMultipleSelectionRemoved(
        callback: (event: Event, UserBetSelection) -> Unit
    ) {
        onCallbackUserBetMultipleSelectionRemoved = callback
    }

    val userBank get() = userProfileManager.currentUserAccount.bank

    fun getOddsType() = userProfileManager.currentUserAccount.odds_type

    @get:JvmName("oddsType") val oddsType get() = getOddsType()

    val inputType get() = userProfileManager.currentUserAccount.settings.inputType

    fun getBonusRate() = bonusRate

    /**
     * Read from config on every access, so the minimum follows config changes without
     * re-initialisation.
     */
    val configMinAmountBet get() = (Betsim.app.getConfig("bet_amount_min") as Number).toLong()

    fun getConfigMaxAmountBet() = 99999999L

    fun getConfigBonusRateRewarded() = (Betsim.app.getConfig("bonus_rate_rewarded") as Number).toInt()

    @get:JvmName("configBonusRateRewarded") val configBonusRateRewarded get() = getConfigBonusRateRewarded()

    fun addBonusRate(value: Int) {
        bonusRate += value
    }

    fun getUserBetSimpleSelections() = betSimpleSelections

    fun setUserBetSimpleSelections(items: ArrayList<UserBetSelection>) {
        betSimpleSelections = items
    }

    fun getCountUserBetSimpleSelections() = betSimpleSelections.size

    fun removeUserBetSimpleSelection(item: UserBetSelection) {
        betSimpleSelections.remove(item)
    }

    fun getUserBetMultipleSelections(): MutableMap<Event, UserBetSelection> {
        return betMultipleSelections
    }

    fun setUserBetMultipleSelections(items: MutableMap<Event, UserBetSelection>) {
        betMultipleSelections = items
    }

    fun getCountUserBetMultipleSelections() = betMultipleSelections.size

    @get:JvmName("countUserBetMultipleSelections") val countUserBetMultipleSelections get() = getCountUserBetMultipleSelections()

    /**
     * Removes by event key only. The item is passed to the callback and is not checked against the
     * map.
     */
    fun removeUserBetMultipleSelection(event: Event, item: UserBetSelection) {
        betMultipleSelections.remove(event)

        onCallbackUserBetMultipleSelectionRemoved(event, item)
    }

    fun isEventInPlay(): Boolean {
        // The event counts as in play once the current timestamp is strictly past the event's
        // timestamp.
        return DateUtil().getTimeStamp() > event.date.getTimeStamp()
    }

    /**
     * Product of all leg fees, starting from 1.0, so an empty map yields 1.0. Example: 1.5 × 2.0 ×
     * 1.2 = 3.6.
     */
    fun getTotalFeeBetMultipleSelection() =
        betMultipleSelections.entries.fold(1.0) { acc, item ->
            acc * item.value.selection.fee
        }

    @get:JvmName("totalFeeBetMultipleSelection") val totalFeeBetMultipleSelection get() = getTotalFeeBetMultipleSelection()

    /**
     * Formats the same product in the user's chosen odds type.
     */
    val displayTotalFeeBetMultipleSelecton get() =
        Odds.getTypeDisplayFormat(getTotalFeeBetMultipleSelection(), getOddsType())

    private fun initTimerTrackUserBetMultipleSelection() {
        val validateDates = {
            val iterator = getUserBetMultipleSelections().toMutableMap().iterator()

            while (iterator.hasNext()) {
                val (event, userBetMultipleSelection) = iterator.next()

                if (event.date.isPast()) {
                    iterator.remove()

                    removeUserBetMultipleSelection(event, userBetMultipleSelection)
                }
            }
        }

        // Runs once straight away, so legs that have already started are gone before the first 30
        // s tick.
        validateDates()

        // The first check runs after 30 s, then repeats every 30 s. The Timer's own thread hands
        // each check to the main thread, where the map is read and changed.
        timerTrack.schedule(object : TimerTask() {
            override fun run() {
                activity.runOnUiThread { validateDates() }
            }
        }, delayTimerTrack, delayTimerTrack)
    }

    override fun onDestroy() {
        super.onDestroy()

        // cancel stops further runs, and purge then clears the cancelled task from the timer's
        // queue.
        timerTrack.cancel()
        timerTrack.purge()
    }

}
