/*
 * Shows the bet selections a user picked on one event as a RecyclerView list and checks the stakes
 * entered for them. Each bound row gets its labels, its odds formatted in the chosen odds type,
 * and either a text field or a seek bar. Both inputs hand entered stakes back through a callback
 * that stores the stake on the selection and calls validateValues, which tells the listener
 * whether the whole form is valid. The same listener hears about removed rows and about the list
 * becoming empty. setMinValue and setMaxValue need to be called before stakes are entered, since
 * validation reads them and a maxValue left at zero rejects every positive stake.
 */
package com.almetro.betsim.android.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.extensions.inflateLayout
import com.almetro.betsim.android.lib.config.data.InputType
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.interfaces.OnActionHookConfirmBetSimpleAdapterListener
import com.almetro.betsim.android.ui.viewholders.ConfirmBetSimpleViewHolder

class ConfirmBetSimpleAdapter(
    val event: Event,
    private var userBank: Bank,
    private var bonusRate: Int = 0,
    private var oddsType: Odds.Type = Odds.Type.DECIMAL,
    private var inputType: InputType.Option = InputType.Option.INPUT
) : RecyclerView.Adapter<ConfirmBetSimpleViewHolder>() {

    private val eventType = event.eventType
    private var onActionHookListener: OnActionHookConfirmBetSimpleAdapterListener? = null
    /**
     * Assigning a new list redraws every row, but changing the list in place notifies nothing, so
     * removeItem sends its own notification.
     */
    var items = ArrayList<UserBetSelection>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Inclusive stake bounds read by validateValues. Changing them neither revalidates nor
     * rebinds, so a row's minimum hint only changes when that row is bound again.
     */
    private var minValue: Long = 0
    private var maxValue: Long = 0

    private fun getItem(position: Int) = items[position]

    fun setBonusRate(value: Int) {
        bonusRate = value
        notifyDataSetChanged()
    }

    fun setMaxValue(value: Long) {
        maxValue = value
    }

    fun setMinValue(value: Long) {
        minValue = value
    }

    private fun removeItem(userBetSelection: UserBetSelection) {
        // The index is taken before removal because indexOf returns -1 afterwards, and
        // notifyItemRemoved needs the old position. indexOf matches by equals, so the first equal
        // selection is the one removed.
        val index = items.indexOf(userBetSelection)
        items.remove(userBetSelection)
        onActionHookListener?.onItemRemoved(userBetSelection)
        // The removed stake no longer counts, so the remaining rows are revalidated.
        validateValues()

        if (items.isEmpty()) {
            onActionHookListener?.onEmpty()
        }

        notifyItemRemoved(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ConfirmBetSimpleViewHolder(parent.inflateLayout(R.layout.item_bet_simple_selection))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(viewHolder: ConfirmBetSimpleViewHolder, position: Int) {
        val item = getItem(position)
        val market = item.market
        val selection = item.selection
        val context = viewHolder.context

        viewHolder.renderBonusRateInLabelRevenue(bonusRate)
        viewHolder.renderMarketName(market.getDisplayName(context, eventType.id))
        viewHolder.renderSelectionName(
            selection.getDisplayName(
                context,
                event.getHomeTeam(context),
                event.getAwayTeam(context)
            )
        )
        viewHolder.renderEventName(event.getDisplayName(context))
        viewHolder.renderSelectionFee(Odds.getTypeDisplayFormat(selection.fee, oddsType))
        // The listener captures the item rather than its position, so it still removes the right
        // selection after earlier rows are gone and positions have shifted.
        viewHolder.setOnClickRemove(View.OnClickListener {
            removeItem(item)
        })

        if (inputType == InputType.Option.SLIDE) {
            onBindInputTypeSlide(item, viewHolder)
        } else {
            onBindInputTypeInput(context, item, viewHolder)
        }
    }

    private fun onBindInputTypeInput(
        context: Context,
        item: UserBetSelection,
        viewHolder: ConfirmBetSimpleViewHolder
    ) {
        viewHolder.showContainerInputTypeInput()

        // The hint shows minValue as it is at bind time.
        val hintValue =
            String.format(context.getString(R.string.ui_label_amount_min), minValue)

        viewHolder.renderHintInputSelectionValue(hintValue)
        viewHolder.initializeEditTextSelectionInputValue(
            userBank.totalAvailable,
            item.selection.fee,
            callbackRevenueCalculator,
            { value ->
                item.value = value
                validateValues()
            }
        )
    }

    private fun onBindInputTypeSlide(
        item: UserBetSelection,
        viewHolder: ConfirmBetSimpleViewHolder
    ) {
        viewHolder.showContainerInputTypeSlide()
        // Passes the current row count along with the minimum, the odds, the available bank and
        // the two callbacks.
        viewHolder.initializeSeekBarHandlerValueSlide(
            itemCount,
            minValue,
            item.selection.fee,
            userBank.totalAvailable,
            callbackRevenueCalculator,
            { value ->
                item.value = value
                validateValues()
            }
        )
    }

    /**
     * Turns a stake and decimal odds into profit plus bonus text. A stake of 100 at 2.5 gives
     * ceil(250 - 100) = 150, and with bonusRate 10 the bonus is ceil(150 × 0.10) = 15, so 165 is
     * formatted. bonusRate is read on each call, so setBonusRate changes later results.
     */
    private val callbackRevenueCalculator: (Long, Double) -> String = { value, fee ->
        val revenue = Math.ceil((fee * value.toDouble()) - value).toInt()
        val bonus = Math.ceil(revenue.toDouble() * (bonusRate.toFloat() / 100)).toInt()

        Util.formatValue(revenue + bonus)
    }

    /**
     * Validate all form values from current items.
     */
    private fun validateValues() {
        // Verify if all values are in range
        var isValid = true
        // The form is valid only when every stake lies within minValue..maxValue inclusive and
        // their sum does not exceed the bank's available total. With min 10, max 500, stakes 100
        // and 450, and 500 available, each stake passes but the sum of 550 fails. With no items,
        // only the bank check can fail.
        var totalValues = 0L
        items.forEach { item ->
            if (item.value < minValue || item.value > maxValue) {
                isValid = false
            }
            totalValues += item.value
        }

        if (totalValues > userBank.totalAvailable) {
            isValid = false
        }

        if (isValid) {
            onActionHookListener?.onValidForm()
        } else {
            onActionHookListener?.onInvalidForm()
        }
    }

    fun setOnActionHookListener(listener: OnActionHookConfirmBetSimpleAdapterListener) {
        onActionHookListener = listener
    }
}
