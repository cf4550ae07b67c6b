/*
 * Loads the user's bets for the bets screen: in-progress bets in one request, resolved bets page
 * by page, and a single event looked up by its ids. Each request posts its result to a
 * MutableLiveData, with null on failure. It then hands that LiveData to the on extension, together
 * with a retry that repeats the same request and a success path into the callback the screen
 * registered. Resolved bets build up in resolvedBets across calls. anchorTimeStampKeyItems and
 * isAllItemsLoaded carry the paging state from one page to the next. The tutorial members read and
 * record one fixed tag in the user profile.
 */
package com.almetro.betsim.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

class MyBetsViewModel(activity: ControllerApplicationActivity) : BaseViewModel(activity) {

    private val tutorialTag = "MY_BETS_SHOW_CURRENT"
    /**
     * Page size requested. The server's offset is subtracted from it to decide whether a page was
     * full.
     */
    private val quantityItemsForLoadByRequest = 20

    var isLoadingItems: Boolean = false
    private var isAllItemsLoaded: Boolean = false

    /**
     * "0" is sent for the first page. After each full page it becomes the timestamp of that page's
     * last bet.
     */
    private var anchorTimeStampKeyItems: String = "0"

    private val liveDataInProgressBets = MutableLiveData<List<Bet>>()
    private val liveDataResolvedBets = MutableLiveData<ArrayList<Bet>>()
    private val resolvedBets = ArrayList<Bet>()
    private val liveDataEvent = MutableLiveData<Event>()

    private var onCallbackInProgressBets: (List<Bet>) -> Unit = {}
    private var onCallbackResolvedBets: (List<Bet>) -> Unit = {}
    private var onCallbackEvent: (Event) -> Unit = {}

    fun requestGetBetsInProgress() {
        userBetManager.getBetsInProgress(
            onSuccess = {
                liveDataInProgressBets.value = it
            }, onFailure = {
                liveDataInProgressBets.value = null
            })

        // onFailure re-issues the same request when the user taps try again.
        on(
            liveData = liveDataInProgressBets,
            activity = activity,
            onFailure = {
                requestGetBetsInProgress()
            },
            onSuccess = {
                onCallbackInProgressBets(it)
            })
    }

    fun requestGetResolvedBets() {

        // After the final page is seen, calls return at once and leave isLoadingItems as it is.
        if (isAllItemsLoaded)
            return

        // This is cleared only in processResultResolvedBets, when a full page reaches its last bet
        // or a duplicate bet is found.
        isLoadingItems = true

        userBetManager.getResolvedBets(
            anchorTimeStampKeyItems,
            quantityItemsForLoadByRequest,
            onSuccess = { resultBets, offset ->
                processResultResolvedBets(resultBets, offset)
            }, onFailure = {
                liveDataResolvedBets.value = null
            })

        // The retry reuses the current anchor, so it asks for the same page again.
        on(
            liveData = liveDataResolvedBets,
            activity = activity,
            onFailure = {
                requestGetResolvedBets()
            },
            onSuccess = {
                onCallbackResolvedBets(it)
            })
    }

    fun requestGetEvent(eventTypeId: Int, competitionId: Int, eventId: Int) {

        betfairManager.getEventWithCompetitionAndEventTypeLinked(
            owner = activity,
            eventTypeId = eventTypeId,
            competitionId = competitionId,
            eventId = eventId,
            callbackSuccess = {
                liveDataEvent.value = it
            }, callbackFailure = {
                liveDataEvent.value = null
            })

        // The retry repeats the lookup with the same three ids.
        on(
            liveData = liveDataEvent,
            activity = activity,
            onFailure = {
                requestGetEvent(eventTypeId, competitionId, eventId)
            },
            onSuccess = {
                onCallbackEvent(it)
            })
    }

    fun onResponseInProgressBets(onCallback: (List<Bet>) -> Unit) {
        onCallbackInProgressBets = onCallback
    }

    fun onResponseResolvedBets(onCallback: (List<Bet>) -> Unit) {
        onCallbackResolvedBets = onCallback
    }

    fun onResponseEvent(onCallback: (Event) -> Unit) {
        onCallbackEvent = onCallback
    }

    val currentUserProfile: UserAccount get() {
        return userProfileManager.currentUserAccount
    }

    val isShowedTutorial: Boolean get() {
        return userProfileManager.isShowedTutorial(tutorialTag)
    }

    /**
     * The tag is added before updateUserProfile is called.
     */
    fun completeTutorial() {
        userProfileManager.addTutorialTag(tutorialTag)
        userProfileManager.updateUserProfile()
    }

    /**
     * Appends to the bets loaded so far, which a failure (a null in liveDataResolvedBets) keeps.
     */
    private fun processResultResolvedBets(resultBets: List<Bet>, offset: Int) {
        // A 1-based count, so it equals resultBets.size at the page's last bet.
        var position = 0

        // Проверяем наличие следующей страницы |
        for (bet in resultBets) {
            position += 1

            // Получили полную страницу с дополнениями
            if (resultBets.size == quantityItemsForLoadByRequest - offset) {

                // Проверяем, что это последний итератор
                if (position == resultBets.size) {
                    // On a full page of 20 at offset 0, bets 1 to 19 are appended. The 20th only
                    // supplies the next anchor, because the break comes before the add.
                    anchorTimeStampKeyItems = bet.timestamp.toString()
                    isLoadingItems = false
                    break
                }

                // Дополнительная проверка на наличие в списке
                if (resolvedBets.contains(bet)) {
                    isAllItemsLoaded = true
                    isLoadingItems = false
                    break
                }

            } else {
                // В загруженном блоке меньшее количество
                // чем определено, знчит это финальная подгрузка
                isAllItemsLoaded = true
            }

            // On a short page every bet is appended. For example, 7 bets returned means all 7 are
            // added and isAllItemsLoaded is set.
            resolvedBets.add(bet)
        }

        // Posts the whole list built up so far, as the same ArrayList instance each time.
        liveDataResolvedBets.value = resolvedBets
    }
}
