/*
 * Binds one selection row of a single-bet confirmation list, where the stake for the selection is
 * either typed or chosen with a seek bar. Construction finds all child views and hides both input
 * containers. The adapter then shows one container and calls the matching initialize method, which
 * renders the starting stake and revenue and reports the stake through onChangeValue. After that,
 * the attached listener keeps the displayed stake, the revenue and the reported value in step as
 * the user edits. Revenue text always comes from the caller's calculateRevenue; the holder only
 * passes it the stake and the selection fee.
 */
package com.almetro.betsim.android.ui.viewholders

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util

import kotlin.math.floor

class ConfirmBetSimpleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val context: Context = view.context ?: throw Exception("Context not attached in View!")

    private val textViewLabelSelectionRevenue: TextView = view.findViewById(R.id.selection_label_revenue)
    private val textViewMarketName: TextView = view.findViewById(R.id.market_name)
    private val textViewSelectionName: TextView = view.findViewById(R.id.selection_name)
    private val textViewSelectionFee: TextView = view.findViewById(R.id.selection_fee)
    private val textViewSelectionValue: TextView = view.findViewById(R.id.selection_value)
    private val textViewSelectionRevenue: TextView = view.findViewById(R.id.selection_revenue)
    private val textViewEventName: TextView = view.findViewById(R.id.selection_event_name)

    private val containerInputTypeSlide: ViewGroup = view.findViewById(R.id.content_setting_inputtype_slide)
    private val containerInputTypeInput: ViewGroup = view.findViewById(R.id.content_setting_inputtype_input)

    private val editTextSelectionInputValue: EditText = view.findViewById(R.id.selection_input_value)
    private val buttonSelectionRemove: ViewGroup = view.findViewById(R.id.selection_btn_remove)
    private val seekBarHandlerValue: SeekBar = view.findViewById(R.id.selection_seekbar_handler_value)

    /**
     * Both input modes start hidden, so nothing shows until the adapter calls
     * showContainerInputTypeSlide or showContainerInputTypeInput.
     */
    init {
        containerInputTypeInput.gone()
        containerInputTypeSlide.gone()
    }

    fun showContainerInputTypeSlide() {
        containerInputTypeSlide.visible()
    }

    fun showContainerInputTypeInput() {
        containerInputTypeInput.visible()
    }

    /**
     * Appends the bonus to the localized revenue label; for example, a bonusRate of 10 gives the
     * label text followed by " +10%".
     */
    fun renderBonusRateInLabelRevenue(bonusRate: Int) {
        textViewLabelSelectionRevenue.text = "${context.getString(R.string.ui_label_revenue)} +${bonusRate}%"
    }

    fun renderMarketName(name: String) {
        textViewMarketName.text = name
    }
    fun renderSelectionName(name: String) {
        textViewSelectionName.text = name
    }
    fun renderSelectionFee(displayFee: String) {
        textViewSelectionFee.text = displayFee
    }
    fun renderSelectionValue(displayValue: String) {
        textViewSelectionValue.text = displayValue
    }
    fun renderSelectionRevenue(displayRevenue: String) {
        textViewSelectionRevenue.text = displayRevenue
    }
    fun renderEventName(name: String) {
        textViewEventName.text = name
    }

    fun renderHintInputSelectionValue(text: String) {
        editTextSelectionInputValue.hint = text
    }

    fun setOnClickRemove(listener: View.OnClickListener) {
        buttonSelectionRemove.setOnClickListener(listener)
    }

    /**
     * Sets up typed stake entry capped at maxValue. The current text, or 0 when the field is
     * empty, is rendered and reported once right away, so the caller has a stake before any edit.
     * Afterwards, onTextChanged updates the displayed stake, and afterTextChanged clamps the
     * value, recomputes revenue and reports it.
     */
    fun initializeEditTextSelectionInputValue(maxValue: Long, selectionFee: Double, calculateRevenue: (Long, Double) -> String, onChangeValue: (Long) -> Unit) {
        val currentValue = if (editTextSelectionInputValue.text?.count() ?: 0 > 0) editTextSelectionInputValue.text.toString().toLong() else 0L

        renderSelectionValue(Util.formatValue(currentValue))
        renderSelectionRevenue(calculateRevenue(currentValue, selectionFee))
        onChangeValue(currentValue)

        editTextSelectionInputValue.addTextChangedListener(object : TextWatcher {
            // Detaches the watcher while replacing the text so the change does not re-trigger it
            private fun setNewText(text: String) {
                editTextSelectionInputValue.removeTextChangedListener(this)
                editTextSelectionInputValue.setText(text)
                editTextSelectionInputValue.setSelection(text.length)
                editTextSelectionInputValue.addTextChangedListener(this)
            }

            override fun afterTextChanged(editable: Editable) {
                var value = if (editTextSelectionInputValue.text?.count() ?: 0 > 0) editTextSelectionInputValue.text.toString().toLong() else 0L

                // Clamps over-limit input: with maxValue 500, typing 600 rewrites the field to
                // "500", and both the revenue and onChangeValue use 500.
                if (value > maxValue) {
                    setNewText(maxValue.toString())
                    value = maxValue
                }

                val revenue = calculateRevenue(value, selectionFee)

                renderSelectionRevenue(revenue)
                onChangeValue(value)
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Updates only the displayed stake for each text change the watcher sees; empty
                // text shows as 0.
                renderSelectionValue(Util.formatValue(if (s?.count() ?: 0 > 0 && s != null) s.toString().toLong() else 0L))
            }
        })
    }

    /**
     * Sets up slider stake entry over the range 0 to totalBankAvailable. countSelections must be
     * nonzero, because the Long division by it throws on 0. The starting stake is reported once
     * immediately. During a drag only the displayed stake and revenue change, and onChangeValue is
     * called again only when the touch ends.
     */
    fun initializeSeekBarHandlerValueSlide(countSelections: Int, minValue: Long, selectionFee: Double, totalBankAvailable: Long, calculateRevenue: (Long, Double) -> String, onChangeValue: (Long) -> Unit) {
        // Starts at half of the available bank split across the selections, but never below the minimum
        var progress = floor(((totalBankAvailable / 2) / countSelections).toDouble()).toLong()

        // Example: a bank of 1000 with 3 selections gives 500 / 3 = 166 by integer division; with
        // a minValue of 200, the start becomes 200.
        if (progress < minValue) progress = minValue

        seekBarHandlerValue.max = totalBankAvailable.toInt()
        seekBarHandlerValue.progress = progress.toInt()

        renderSelectionValue(Util.formatValue(progress))
        renderSelectionRevenue(calculateRevenue(progress, selectionFee))
        onChangeValue(progress)

        seekBarHandlerValue.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val _progress = progress.toLong()

                // A position at or beyond the whole bank is not rendered during the drag; the
                // release handler still renders and reports it.
                if (_progress >= totalBankAvailable) return

                renderSelectionValue(Util.formatValue(_progress))
                renderSelectionRevenue(calculateRevenue(_progress, selectionFee))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Releasing below the minimum snaps the bar up to minValue before the stake is
                // rendered and reported.
                if (seekBar.progress.toLong() < minValue)
                    seekBar.progress = minValue.toInt()

                renderSelectionRevenue(calculateRevenue(seekBar.progress.toLong(), selectionFee))
                renderSelectionValue(Util.formatValue(seekBar.progress.toLong()))
                onChangeValue(
                    seekBar.progress.toLong()
                )
            }
        })
    }
}
