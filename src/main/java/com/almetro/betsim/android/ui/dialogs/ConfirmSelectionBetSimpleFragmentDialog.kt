/*
 * Confirms a set of simple bets on one event, each selection with its own stake. event must be set
 * before the dialog starts: each hook checks isNotInitialized, and onStart closes the dialog with
 * an error toast when event is unset. onViews gives the event and selections to the view model and
 * builds the adapter from its bank, bonus rate, odds and input settings, limited by the configured
 * minimum and maximum stake. Confirming starts the place-bet task, and the view model's completion
 * then shows a failure message, or reports the placed bets and shows success after an interstitial
 * ad.
 */
package com.almetro.betsim.android.ui.dialogs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.ui.adapters.ConfirmBetSimpleAdapter
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetSimpleAdapterListener
import com.almetro.betsim.android.viewmodel.dialog.ConfirmSelectionBetDialogFragmentViewModel

/**
 * A fragment dialog to place simple bets, one stake per selection
 *
 * @see ConfirmSelectionBetFragmentDialog
 */
@RequireViewModel(ConfirmSelectionBetDialogFragmentViewModel::class)
class ConfirmSelectionBetSimpleFragmentDialog : ConfirmSelectionBetFragmentDialog() {

    lateinit var event: Event
    var userBetSelections = ArrayList<UserBetSelection>()
    private lateinit var dialogLayout: View
    private lateinit var confirmBetSimpleAdapter: ConfirmBetSimpleAdapter
    private lateinit var textViewHeader: TextView
    private lateinit var bannerVideo: ViewGroup

    /**
     * Java sees this setter under the name onBetPlaceSuccessCallback.
     */
    @JvmName("onBetPlaceSuccessCallback")
    fun setOnBetPlaceSuccess(callback: (betSelections: List<UserBetSelection>) -> Unit) {
        onBetPlaceSuccess = callback
    }

    override fun onViews() {
        // Returns early when event is unset; onStart then closes the dialog.
        if (isNotInitialized()) return
        viewModel.event = this.event
        viewModel.setUserBetSimpleSelections(this.userBetSelections)
        confirmBetSimpleAdapter = ConfirmBetSimpleAdapter(
            event, viewModel.userBank, viewModel.bonusRate, viewModel.oddsType, viewModel.inputType
        )
        confirmBetSimpleAdapter.setMinValue(viewModel.configMinAmountBet)
        confirmBetSimpleAdapter.setMaxValue(viewModel.getConfigMaxAmountBet())
        // The adapter takes its items back from the view model, so both show the same list.
        confirmBetSimpleAdapter.items = viewModel.getUserBetSimpleSelections()

        // inflateLayout must run after the adapter exists, because it attaches the adapter. The
        // two calls after it need the views that inflateLayout assigns.
        inflateLayout()
        renderTextHeader()
        loadBannerVideo()
    }

    override fun onListener() {
        if (isNotInitialized()) return
        setCallbackConfirmButton { onConfirmButton() }
        setCallbackCancelButton { executeCallbackCancel() }
        // The adapter's validation result enables or disables the confirm button.
        confirmBetSimpleAdapter.setOnActionHookListener(object :
            OnActionHookConfirmBetSimpleAdapterListener {
            override fun onInvalidForm() {
                setEnableConfirmButton(false)
            }

            override fun onValidForm() {
                setEnableConfirmButton(true)
            }

            // The header is recounted from the view model: with 3 selections, removing one gives
            // the plural text for 2.
            override fun onItemRemoved(userBetSelection: UserBetSelection) {
                viewModel.removeUserBetSimpleSelection(userBetSelection)
                renderTextHeader()
            }

            // Removing the last selection closes the dialog as a cancel.
            override fun onEmpty() {
                closeDialog()
                executeCallbackCancel()
            }
        })
        // bannerVideo is assigned in inflateLayout, so this needs onViews to have run first.
        bannerVideo.setOnClickListener { showRewardedVideo() }
    }

    override fun onLiveData() {
        if (isNotInitialized()) return
        viewModel.onResponsePlaceBetSimpleComplete { success, bets -> onBetPlaceComplete(success, bets) }
    }

    override fun onStart() {
        super.onStart()
        if (isNotInitialized()) {
            closeDialog()
            showToast(R.string.msg_error_system_request)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }

    private fun onBetPlaceComplete(isSuccess: Boolean, bets: List<UserBetSelection>) {
        // On failure the loader closes and the failure modal shows, and onBetPlaceSuccess is not
        // called.
        if (!isSuccess) {
            dismissDialogLoader()
            showModalMessageFailure()
            return
        }
        // The success callback runs before the ad, and the loader stays open until the ad's
        // callback.
        onBetPlaceSuccess(bets)
        showAdInterstitial {
            dismissDialogLoader()
            showModalMessageSuccess()
        }
    }

    private fun loadBannerVideo() {
        // A rate of 10 fills the promo string with "10%".
        dialogLayout.findViewById<TextView>(R.id.text_rewarded).text = String.format(
            baseActivity.getString(R.string.ui_promo_rewarded_place_bet),
            viewModel.configBonusRateRewarded.toString() + "%"
        )
        // The rate is read once here, so a rate of 0 means a loaded video never shows the banner.
        val configBonusRateRewarded = viewModel.configBonusRateRewarded
        setRewardedVideoListener(object : RewardedVideoListener {
            override fun onLoaded() {
                if (configBonusRateRewarded > 0) {
                    bannerVideo.visible()
                }
            }

            override fun onFailed() {
                bannerVideo.gone()
            }

            override fun onRewarded() {
                // The adapter picks up the view model's current bonusRate, and the banner hides so
                // it cannot be offered again.
                confirmBetSimpleAdapter.setBonusRate(viewModel.bonusRate)
                bannerVideo.gone()
            }
        })
    }

    private fun onConfirmButton() {
        showDialogLoader()
        // The loader shows before the task starts, and the confirm callback runs at once without
        // waiting for the result.
        viewModel.createTaskBetSimplePlace()
        executeCallbackConfirm()
    }

    private fun inflateLayout() {
        dialogLayout = baseActivity.layoutInflater.inflate(
            R.layout.dialog_bet_simple_selections_confirm, null
        )
        textViewHeader = dialogLayout.findViewById(R.id.dialog_header)
        bannerVideo = dialogLayout.findViewById(R.id.banner_promo_video_bet_place)
        val recyclerView = dialogLayout.findViewById<RecyclerView>(
            R.id.recyclerDialogBetSimpleSelectionConfirm
        )
        recyclerView.adapter = confirmBetSimpleAdapter
        recyclerView.layoutManager = LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)
        setLayout(dialogLayout)
    }

    private fun renderTextHeader() {
        val quantity = viewModel.getCountUserBetSimpleSelections()
        // quantity is read first, then the text is set on the UI thread. Example: 1 gives the
        // singular plural form + " - " + the simple label.
        baseActivity.runOnUiThread {
            textViewHeader.text =
                baseActivity.resources.getQuantityString(
                    R.plurals.ui_msg_selection_bets,
                    quantity,
                    quantity
                ) + " - " + baseActivity.resources.getString(R.string.ui_label_simple)
        }
    }

    private fun isNotInitialized(): Boolean {
        // Only event is checked, so an empty selection list still counts as initialised.
        return !::event.isInitialized
    }
}
