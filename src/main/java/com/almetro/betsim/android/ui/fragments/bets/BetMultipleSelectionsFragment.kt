/*
 * Shows one multiple bet: a header with its count, date, stake, odds, status and result, and a
 * list of the selection bets inside it. onViews reads the bet from the "betMultiple" argument,
 * builds the list adapter, fills the header and requests the selection bets, and onResponse routes
 * the view-model replies to loadSelectionBets and loadEventResult. Tapping a selection stores it
 * in betSelected and requests its event. When the event arrives, the fragment opens EventActivity,
 * shows a toast or shows a result dialog. onListener uses the adapter created in onViews, so it
 * has to run after it.
 */
package com.almetro.betsim.android.ui.fragments.bets

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.models.betfair.Bet
import com.almetro.betsim.android.data.network.models.betfair.Bet.Multiple
import com.almetro.betsim.android.data.network.models.betfair.Event
import com.almetro.betsim.android.data.network.models.betfair.Selection
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.DateUtil
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.main.EventActivity
import com.almetro.betsim.android.ui.adapters.BetSimpleAdapter
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.interfaces.OnClickBetListener
import com.almetro.betsim.android.viewmodel.fragment.BetMultipleSelectionsFragmentViewModel
import java.io.Serializable
import kotlin.math.ceil

@RequireViewModel(BetMultipleSelectionsFragmentViewModel::class)
class BetMultipleSelectionsFragment : BaseFragment<BetMultipleSelectionsFragmentViewModel>() {

    /**
     * Created in onViews; being lateinit, any use before that throws.
     */
    private lateinit var betSimpleAdapter: BetSimpleAdapter

    /**
     * Comes only from the fragment arguments, and drives both the header and the selection-bets
     * request.
     */
    private lateinit var betMultiple: Multiple
    /**
     * Holds the tapped selection between the event request and its reply, so loadEventResult knows
     * which bet the event belongs to; while it is null, event replies do nothing.
     */
    private var betSelected: Bet? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_bet_multiple_selections, container, false)
    }

    override fun onViews() {
        arguments?.let { bundle ->
            if (bundle.getParcelable<Multiple>("betMultiple")!=null) {
                betMultiple= bundle.getParcelable("betMultiple")!!
            } else {
                return
            }

            betSimpleAdapter = BetSimpleAdapter(baseActivity, viewModel.userOddsType)
            view?.findViewById<ListView>(R.id.listview_bets)?.adapter = betSimpleAdapter

            initializeHeader()

            // The loader stays visible until loadSelectionBets hides it when the bets arrive.
            showLoader()
            viewModel.requestGetSelectionBets(betMultiple.id ?: "")

        }
    }

    override fun onListener() {
        betSimpleAdapter.setOnClickItemListener(object : OnClickBetListener {
            override fun onClick(bet: Bet) {
                showDialogLoader()
                betSelected= bet
                // The event is looked up by the three ids of the bet's event type, competition and
                // event; the dialog loader is dismissed in loadEventResult.
                viewModel.requestGetEvent(bet.eventType.id, bet.competition.id, bet.event.id)
            }
        })

        view?.findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            // Going back pops the transaction that opened this fragment, as the back key does, so
            // the multiple-bets list returns with that transaction's pop animations.
            baseActivity.supportFragmentManager.popBackStack()
        }
    }

    override fun onResponse() {
        viewModel.onResponseEvent { loadEventResult(it) }
        viewModel.onResponseGetSelectionBets { loadSelectionBets(it) }
    }

    //--- Load functions ---//

    private fun initializeHeader() {
        val date = DateUtil(betMultiple.timestamp!!)
        val value = betMultiple.value
        // Profit of the bet (stake times odds minus stake), rounded up
        val profit = Math.ceil(value*betMultiple.fee- value).toInt()
        val oddType = viewModel.userOddsType

        view?.findViewById<TextView>(R.id.count_display_selection)?.let {
            it.text= Multiple.getDisplayCount(baseActivity, betMultiple.counters.countSelection) +"(${betMultiple.counters.countSelection})"
        }

        view?.findViewById<TextView>(R.id.txt_date)?.let { it.text= "${date.getDateFriendly(baseActivity)} - ${date.getTimeString()}" }
        view?.findViewById<TextView>(R.id.totalValue)?.let { it.text= Util.formatValue(betMultiple.value) }
        view?.findViewById<TextView>(R.id.totalFee)?.let { it.text= Odds.getTypeDisplayFormat(betMultiple.fee, oddType) }
        // The three status switches here are exhaustive over the statuses. A new status has to be
        // added to each of them.
        view?.findViewById<TextView>(R.id.result_value)?.let { it.text= when (betMultiple.status) {
            Selection.Status.ACTIVE, Selection.Status.IN_PLAY, Selection.Status.REJECTED -> "---"
            // The bonus is a percentage of the profit, rounded up on its own: a profit of 8 with
            // bonus_rate 10 gives 8 + ceil(0.8) = 9, shown as "+" and the formatted 9.
            Selection.Status.WINNER -> "+"+ Util.formatValue(profit+ ceil(profit*(betMultiple.bonus_rate.toDouble()/100)).toLong())
            Selection.Status.LOSER -> "-"+ Util.formatValue(betMultiple.value)
            // A removed bet shows its stake with no sign, unlike a loser.
            Selection.Status.REMOVED -> Util.formatValue(betMultiple.value)
        }}

        val resultColor = when (betMultiple.status) {
            Selection.Status.ACTIVE, Selection.Status.IN_PLAY -> R.color.colorPrimaryDark
            Selection.Status.WINNER -> R.color.colorSuccess
            Selection.Status.LOSER -> R.color.colorDanger
            Selection.Status.REMOVED -> R.color.colorFifth
            Selection.Status.REJECTED -> R.color.colorRed
        }
        view?.findViewById<TextView>(R.id.result_display)?.let {
            it.text= when (betMultiple.status) {
                Selection.Status.ACTIVE, Selection.Status.IN_PLAY -> "----"
                Selection.Status.WINNER -> baseActivity.resources.getString(R.string.ui_label_bet_winner)
                Selection.Status.LOSER -> baseActivity.resources.getString(R.string.ui_label_bet_loser)
                Selection.Status.REMOVED -> baseActivity.resources.getString(R.string.ui_label_bet_canceled)
                Selection.Status.REJECTED -> baseActivity.resources.getString(R.string.ui_label_bet_rejected)
            }
        }

        // These non-null assertions require the layout to contain both result views and the
        // border; the same colour is used for the text and the border background.
        view?.findViewById<TextView>(R.id.result_display)!!.setTextColor(Util.getColor(baseActivity, resultColor))
        view?.findViewById<TextView>(R.id.result_value)!!.setTextColor(Util.getColor(baseActivity, resultColor))
        view?.findViewById<LinearLayout>(R.id.result_color_border)!!.setBackgroundResource(resultColor)

        // The result block is only made visible here, for every status except ACTIVE, so an
        // IN_PLAY bet shows it with the "----" placeholder.
        if (betMultiple.status != Selection.Status.ACTIVE) view?.findViewById<RelativeLayout>(R.id.result_state)!!.visible()
    }

    private fun loadSelectionBets(bets: List<Bet>) {
        // The list is copied into a new ArrayList before it is handed to the adapter.
        betSimpleAdapter.setItems(ArrayList(bets))
        hideLoader()
    }

    private fun loadEventResult(event: Event) {
        dismissDialogLoader()

        betSelected?.let { bet ->
            if (bet.selection.status == Selection.Status.ACTIVE && !event.inStatusDetermineBets()) {
                intentEventActivity(bet)
            } else if (event.match == null && !isDetached) {
                showToast(R.string.msg_event_closed)
            } else if (!isDetached) {
                val title = getString(R.string.ui_label_result_event)
                val message = event.eventType.sportInfo.getResultString(baseActivity, event)
                Notify.modal(title, message, baseActivity)
            }
        }
    }

    private fun intentEventActivity(bet: Bet) {
        // If the fragment is detached, an error toast is shown instead of starting the activity.
        if (isDetached) showToast(R.string.msg_error_system_request)
        else baseActivity.let {
            val intent = Intent(it, EventActivity::class.java)
            // The event type and competition go in as Serializable extras and the event goes in as
            // a Parcelable, under the keys "eventType", "competition" and "event".
            intent.putExtra("eventType", bet.eventType as Serializable)
            intent.putExtra("competition", bet.competition as Serializable)
            intent.putExtra("event", bet.event as Parcelable)
            it.startActivity(intent)
        }
    }

}
