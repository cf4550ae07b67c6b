/*
 * Shows a confirmation dialog for a multiple bet that combines several event selections, lets the
 * user pick a stake and places the bet through the view model. The caller sets `event` and
 * `userBetSelections` before showing it. `onViews` then hands them to the view model, builds the
 * list adapter, inflates the layout and draws the header, the totals and the stake control.
 * Removing an item from the adapter goes to the view model, whose removal callback updates the
 * adapter and redraws the header and totals. `betValue` is kept current by either the text field
 * or the seek bar and is sent to `createTaskBetMultiplePlace` on confirm.
 */
package com.almetro.betsim.android.ui.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.adapters.ConfirmBetMultipleAdapter
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetMultipleAdapterListener
import com.almetro.betsim.android.viewmodel.dialog.ConfirmSelectionBetDialogFragmentViewModel
import kotlin.math.ceil
import kotlin.math.floor

/**
 * A fragment dialog to bet selections multiple place bet
 *
 * @see ConfirmSelectionBetFragmentDialog
 *
 */
@RequireViewModel(ConfirmSelectionBetDialogFragmentViewModel::class)
class ConfirmSelectionBetMultipleFragmentDialog : ConfirmSelectionBetFragmentDialog() {

    /**
     * Must be assigned before the dialog is shown; `isNotInitialized` tests this field alone.
     */
    lateinit var event: Event
    /**
     * Held here only until `onViews` passes it to the view model; the `userBetSelections` setter
     * replaces it with a mutable copy.
     */
    private var betSelections: MutableMap<Event, UserBetSelection> = mutableMapOf()
    private lateinit var dialogLayout: View
    private lateinit var confirmBetMultipleAdapter: ConfirmBetMultipleAdapter
    private lateinit var textViewHeader: TextView
    private lateinit var containerInputTypeSlide: ViewGroup
    private lateinit var containerInputTypeInput: ViewGroup
    private lateinit var editTextSelectionInputValue: EditText
    private lateinit var seekBarHandlerValue: SeekBar
    private lateinit var bannerVideo: ViewGroup
    /**
     * The stake sent on confirm. It is set when the stake control is built, by the text watcher's
     * `afterTextChanged`, and by the seek bar only when a drag ends.
     */
    private var betValue: Long = 0
    private lateinit var textViewRevenueValue: TextView
    private lateinit var textViewTotalFee: TextView
    private lateinit var textViewLabelRevenue: TextView
    private lateinit var textViewInputSlideValue: TextView


    /**
     * Called when [ViewModel] instance has been instantiated successfully
     * set any data to onViews, adapter or any view.
     */
    override fun onViews() {
        // The dialog needs its event set before it is shown. Otherwise onViews, onListener and
        // onLiveData do nothing, and onStart closes the dialog with an error.
        if (isNotInitialized()) return
        // Both values must reach the view model before the adapter is built, since the adapter
        // takes `viewModel.event` and its items from the view model.
        viewModel.event = this.event
        viewModel.setUserBetMultipleSelections(this.betSelections)
        confirmBetMultipleAdapter = ConfirmBetMultipleAdapter(viewModel.event, viewModel.oddsType)
        confirmBetMultipleAdapter.setItems(viewModel.getUserBetMultipleSelections())

        // Inflation must come first, because `initializeViews` looks its views up in
        // `dialogLayout` and every render call after it writes to those views.
        inflateLayout()
        initializeViews()
        renderTextHeader()
        renderCalculateValues()
        renderInputType()
        loadBannerVideo()
    }

    /**
     * Called when [ViewModel] instance has been instantiated successfully
     * set listeners any view or component.
     *
     */
    override fun onListener() {
        if (isNotInitialized()) return
        setCallbackConfirmButton { onConfirmButton() }
        setCallbackCancelButton { onCancelButton() }
        // The adapter reports removals and an empty list through this hook.
        confirmBetMultipleAdapter.setOnActionHookListener(object :
            OnActionHookConfirmBetMultipleAdapterListener {
            override fun onEmpty() {
                // When the last selection is removed, the dialog closes and the cancel callback
                // runs as if the user had cancelled.
                closeDialog()
                executeCallbackCancel()
            }

            override fun onItemRemoved(event: Event, userBetSelection: UserBetSelection) {
                // The adapter is not changed here; the item leaves the list only when the view
                // model reports back through `onResponseUserBetMultipleSelectionRemoved`.
                viewModel.removeUserBetMultipleSelection(event, userBetSelection)
            }
        })
        bannerVideo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showRewardedVideo()
            }
        })
    }

    /**
     * Called when [ViewModel] has instantiated
     * set observable data any LiveData
     *
     */
    override fun onLiveData() {
        if (isNotInitialized()) return
        viewModel.onResponsePlaceBetMultipleComplete { isSuccess -> onBetPlaceComplete(isSuccess) }
        viewModel.onResponseUserBetMultipleSelectionRemoved { event, userBetSelection ->
            baseActivity.runOnUiThread {
                confirmBetMultipleAdapter.removeItem(event, userBetSelection)
            }
            renderTextHeader()
            renderCalculateValues()
        }
    }

    /**
     *
     * Called when the fragment is just created
     *
     */
    override fun onCreated() {
        alertDialog.setOnShowListener {
            // In typed-input mode, confirm starts disabled and is enabled only by the text watcher
            // once the typed value reaches the configured minimum.
            if (viewModel.inputType == InputType.Option.INPUT) {
                setEnableConfirmButton(false)
            }
        }
    }

    /**
     *
     * Binds the views of the dialog layout
     *
     */
    private fun initializeViews() {
        textViewHeader = dialogLayout.findViewById(R.id.dialog_header)
        containerInputTypeSlide = dialogLayout.findViewById(R.id.content_setting_inputtype_slide)
        containerInputTypeInput = dialogLayout.findViewById(R.id.content_setting_inputtype_input)
        editTextSelectionInputValue = dialogLayout.findViewById(R.id.selection_input_value)
        seekBarHandlerValue = dialogLayout.findViewById(R.id.selection_seekbar_handler_value)
        bannerVideo = dialogLayout.findViewById(R.id.banner_promo_video_bet_place)
        textViewTotalFee = dialogLayout.findViewById(R.id.textViewDialogBetMultipleConfirmTotalFee)
        textViewRevenueValue =
            dialogLayout.findViewById(R.id.textViewDialogBetMultipleConfirmRevenue)
        textViewLabelRevenue = dialogLayout.findViewById(R.id.label_revenue)
        textViewInputSlideValue = dialogLayout.findViewById(R.id.txt_value)
    }

    /**
     * Called when the fragment starts.
     *
     */
    override fun onStart() {
        super.onStart()
        // Without an event, the view callbacks returned early and bound nothing, so the dialog is
        // closed with an error toast.
        if (isNotInitialized()) {
            closeDialog()
            showToast(R.string.msg_error_system_request)
        }
    }

    /**
     * On destroy fragment
     *
     */
    override fun onDestroy() {
        super.onDestroy()
        // Lets the view model release whatever it holds for this dialog.
        viewModel.onDestroy()
    }

    /**
     * Called when place bet completed
     *
     * @param isSuccess true if place bet completed and no error occurred
     */
    private fun onBetPlaceComplete(isSuccess: Boolean) {
        // On failure, the loader is dismissed at once and the failure modal is shown.
        if (!isSuccess) {
            dismissDialogLoader()
            showModalMessageFailure()
            return
        }
        // On success, the loader stays up until the interstitial callback runs, and only then is
        // the success modal shown.
        showAdInterstitial {
            dismissDialogLoader()
            showModalMessageSuccess()
        }
    }

    /**
     *
     * Called for load banner watch video
     *
     */
    private fun loadBannerVideo() {
        // The banner text embeds the rewarded bonus rate with a percent sign, so a rate of 10 is
        // shown as "10%".
        dialogLayout.findViewById<TextView>(R.id.text_rewarded).text =
            String.format(
                baseActivity.getString(R.string.ui_promo_rewarded_place_bet),
                viewModel.configBonusRateRewarded.toString() + "%"
            )
        // The rate is read once here, so a loaded video shows the banner only if the rate was
        // positive when the dialog was built.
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
                // Totals are redrawn so that `calculateRevenue` reads `viewModel.bonusRate` again
                // after the reward.
                renderCalculateValues()
                bannerVideo.gone()
            }
        })
    }

    /**
     *
     * Called when user click on button confirm
     *
     */
    private fun onConfirmButton() {
        // The loader is shown before the task starts. The confirm callback runs right after the
        // task is created, not after its result arrives.
        showDialogLoader()
        viewModel.createTaskBetMultiplePlace(betValue)
        executeCallbackConfirm()
    }

    /**
     *
     * Called when user click on button cancel
     *
     */
    private fun onCancelButton() {
        executeCallbackCancel()
    }

    /**
     * Infla o Layout de exibição no dialog
     *
     */
    private fun inflateLayout() {
        // Inflated with no parent; `setLayout` hands the view to the base dialog.
        dialogLayout = baseActivity.layoutInflater.inflate(
            R.layout.dialog_bet_multiple_selections_confirm, null
        )
        val recyclerView = dialogLayout.findViewById<RecyclerView>(
            R.id.recyclerDialogBetMultipleSelectionConfirm
        )
        recyclerView.adapter = confirmBetMultipleAdapter
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = LinearLayoutManager(baseActivity, RecyclerView.VERTICAL, false)
        setLayout(dialogLayout)
    }

    /**
     * Renderiza o texto do cabeçalho com a quantidade de seleções
     *
     */
    internal fun renderTextHeader() {
        // The count is read before posting. With 3 selections, the header is the plural string for
        // 3, then " - ", then the multiple label.
        val quantity = viewModel.countUserBetMultipleSelections
        baseActivity.runOnUiThread {
            textViewHeader.text =
                baseActivity.resources.getQuantityString(
                    R.plurals.ui_msg_selection_bets,
                    quantity,
                    quantity
                ) + " - " + baseActivity.resources.getString(R.string.ui_label_multiple)
        }
    }

    /**
     * Calculate values on screen
     */
    internal fun renderCalculateValues() {
        // Reads the raw stake from whichever control is active: the text field in typed-input
        // mode, otherwise the seek bar's progress. Empty text counts as 0.
        val inputValue: String = if (viewModel.inputType == InputType.Option.INPUT) {
            (editTextSelectionInputValue.text ?: "").toString()
        } else {
            seekBarHandlerValue.progress.toString()
        }
        val value: Long = if (inputValue.isNotEmpty()) inputValue.toLong() else 0
        val bonusRate = viewModel.bonusRate
        baseActivity.runOnUiThread {
            textViewTotalFee.text = viewModel.displayTotalFeeBetMultipleSelecton
            textViewRevenueValue.text =
                calculateRevenue(value, viewModel.totalFeeBetMultipleSelection)
            // The revenue label gains the bonus suffix only when the rate is positive; otherwise
            // it is left as it was.
            if (bonusRate > 0) {
                textViewLabelRevenue.text = baseActivity.getString(R.string.ui_label_revenue) +
                        "(+" + bonusRate + "%)"
            }
        }
    }

    /**
     * Render type input that selected by user
     */
    private fun renderInputType() {
        // Exactly one of the two stake controls is set up and shown, chosen by the configured
        // input type.
        if (viewModel.inputType == InputType.Option.INPUT) {
            initializeEditTextSelectionInputValue()
            return
        }
        initializeSeekBarHandlerValueSlide()
    }

    /**
     * Initialize input value by string
     */
    private fun initializeEditTextSelectionInputValue() {
        // Takes the field's current text, empty at first, which gives a starting stake and revenue
        // of 0.
        val inputValue: String = (editTextSelectionInputValue.text ?: "").toString()
        val value: Long = if (inputValue.isNotEmpty()) inputValue.toLong() else 0
        var totalFee = viewModel.totalFeeBetMultipleSelection
        val maxValue = viewModel.userBank.totalAvailable
        val minValue = viewModel.configMinAmountBet
        // Filled by `beforeTextChanged` so that `onTextChanged` can restore the text as it was
        // before an edit that exceeds the bank.
        var previousValue: String = ""
        containerInputTypeInput.visible()
        containerInputTypeSlide.gone()
        textViewRevenueValue.text = calculateRevenue(value, totalFee)
        betValue = value
        val textWatcher = object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Reads the field rather than `editable`, so it sees any text that `onTextChanged`
                // has already restored. A value above `maxValue` is rewritten as `maxValue`, and
                // the result becomes `betValue`.
                val onTextValue: String = (editTextSelectionInputValue.text ?: "").toString()
                val inputTextValue: Long = if (onTextValue.isNotEmpty())
                    onTextValue.toLong() else 0
                val inputValue: Long = if (inputTextValue > maxValue) {
                    setNewText(maxValue.toString())
                    maxValue
                } else inputTextValue
                betValue = inputValue
            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
                previousValue = text.toString()
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                val value: Long = if (text.isNotEmpty())
                    text.toString().toLong() else 0
                totalFee = viewModel.totalFeeBetMultipleSelection

                // An edit past the available bank is undone. With `maxValue` 500 and text "500",
                // typing another 0 gives 5000, which shows the toast and restores "500".
                if (value > maxValue) {
                    showToast(R.string.msg_error_bet_bank_available_insufficient_to_bet)
                    setNewText(previousValue)
                    return
                }
                textViewRevenueValue.text = calculateRevenue(value, totalFee)
                // Confirm is enabled only at or above the configured minimum; with a minimum of
                // 10, "5" disables it and "10" enables it.
                setEnableConfirmButton(value >= minValue)
            }

            // The watcher detaches itself while replacing the text so that `setText` does not
            // re-enter it, then puts the cursor at the end of the new text.
            fun setNewText(newText: String) {
                editTextSelectionInputValue.removeTextChangedListener(this)
                editTextSelectionInputValue.setText(newText)
                editTextSelectionInputValue.setSelection(newText.length)
                editTextSelectionInputValue.addTextChangedListener(this)
            }
        }

        editTextSelectionInputValue.addTextChangedListener(textWatcher)
    }

    /**
     * Initialize input value by slide
     */
    private fun initializeSeekBarHandlerValueSlide() {
        val totalFee = viewModel.totalFeeBetMultipleSelection
        val maxValue = viewModel.userBank.totalAvailable
        val quantitySelections = viewModel.countUserBetMultipleSelections
        val minValue = viewModel.configMinAmountBet
        // The default stake is half the available bank split across the selections. With a bank of
        // 1000 and 3 selections, that is 500 / 3, floored to 166.
        val defaultValue =
            floor((maxValue.div(2).div(quantitySelections).toDouble())).toLong()

        containerInputTypeInput.gone()
        containerInputTypeSlide.visible()
        // The seek bar runs from 0 to the whole available bank, converted to `Int`, and starts at
        // the default stake.
        seekBarHandlerValue.max = maxValue.toInt()
        seekBarHandlerValue.progress = defaultValue.toInt()
        textViewInputSlideValue.text = Util.formatValue(defaultValue)
        textViewRevenueValue.text = calculateRevenue(defaultValue, totalFee)
        betValue = defaultValue
        seekBarHandlerValue.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
                // Positions at or above the bank's maximum are skipped, so the labels keep the
                // last lower value.
                if (progress.toLong() >= maxValue) return
                textViewInputSlideValue.text = Util.formatValue(progress.toLong())
                // The total is read again, since removing a selection changes it.
                textViewRevenueValue.text = calculateRevenue(progress.toLong(), viewModel.totalFeeBetMultipleSelection)
            }

            override fun onStartTrackingTouch(sb: SeekBar) {
                // Empty function
            }

            override fun onStopTrackingTouch(sb: SeekBar) {
                // The minimum is applied only when a drag ends: a release below it snaps the bar
                // to the minimum before the labels and `betValue` are updated.
                if (sb.progress.toLong() < minValue) {
                    sb.progress = minValue.toInt()
                }
                textViewInputSlideValue.text = Util.formatValue(sb.progress.toLong())
                textViewRevenueValue.text = calculateRevenue(sb.progress.toLong(), viewModel.totalFeeBetMultipleSelection)
                betValue = sb.progress.toLong()
            }
        })
    }

    /**
     * Calculate revenue by value and total fee
     */
    private fun calculateRevenue(tokens: Long, fee: Double): String {
        // Revenue is the profit rounded up, plus the bonus percentage of that profit rounded up.
        // For example, 100 tokens at a total of 2.5 with a 10% bonus gives ceil(250 - 100) = 150,
        // and 150 + ceil(15) = 165; 0 tokens gives 0.
        val configBonusRate = viewModel.bonusRate.toFloat()
        val revenue = ceil(tokens * fee - tokens).toInt().let {
            it + ceil(it.toDouble() * (configBonusRate / 100f)).toInt()
        }
        return Util.formatValue(revenue)
    }

    /**
     * Called for set selections
     *
     * @param items map of selections did user
     */
    var userBetSelections: Map<Event, UserBetSelection>
        get() = betSelections
        set(items) {
            // Stores a new mutable copy, so later changes to the caller's map do not reach the
            // dialog.
            betSelections = items.toMutableMap()
        }

    /**
     * Check if the event was initialized
     *
     * @return bool
     */
    private fun isNotInitialized() : Boolean {
        // True until `event` has been assigned; all three view callbacks stop early in that case,
        // and `onStart` closes the dialog.
        return !::event.isInitialized
    }

}
