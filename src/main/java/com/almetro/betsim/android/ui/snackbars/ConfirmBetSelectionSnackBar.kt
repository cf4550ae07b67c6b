/*
 * Builds a Material Snackbar that holds a custom bet-confirmation layout: a count label, a
 * simple/multiple switch, a confirm button and a message area. The constructor inflates that
 * layout into the snackbar's own view, which is attached under the activity's content root.
 * Callers set the listeners, pick which sections are visible through the showState methods, then
 * call show and dismiss. show re-posts itself on a main-thread Handler every 500 ms until the bar
 * reports shown, so dismiss must clear that queue.
 */
package com.almetro.betsim.android.ui.snackbars

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.getActivity
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util

class ConfirmBetSelectionSnackBar(val context: Context) {
    interface OnSwitchBetTypeListener{
        fun onChange(isMultiple: Boolean)
    }

    /**
     * Anchors the snackbar to the activity's content view, reached through the given context.
     */
    private val root: ViewGroup = context.getActivity().window.decorView.findViewById(android.R.id.content)
    /**
     * init replaces LENGTH_LONG with LENGTH_INDEFINITE, so the bar stays until dismissed.
     */
    private val snackbar = Snackbar.make(root, "", Snackbar.LENGTH_LONG)
    private val snackbarLayout = snackbar.view as Snackbar.SnackbarLayout
    private val layout = LayoutInflater.from(context).inflate(R.layout.snackbar_confirm_bet_selection, null)

    private val layoutContentTypeBetSelector = layout.findViewById<ViewGroup>(R.id.content_type_bet_selector)
    private val layoutContentConfirm = layout.findViewById<ViewGroup>(R.id.layout_content_confirm)
    private val layoutContentMessage = layout.findViewById<ViewGroup>(R.id.layout_content_message)
    private val textViewCountSelected = layout.findViewById<TextView>(R.id.count_bet_selected)
    private val textViewTypeSimple = layout.findViewById<TextView>(R.id.type_bet_simple)
    private val textViewTypeMultiple = layout.findViewById<TextView>(R.id.type_bet_multiple)
    private val buttonConfirm = layout.findViewById<Button>(R.id.action_confirm)
    private val switchBetType = layout.findViewById<Switch>(R.id.switch_type_bet)
    private var onSwitchBetTypeListener: OnSwitchBetTypeListener? = null
    private val handler = Handler(Looper.getMainLooper())

    init {
        snackbar.setDuration(Snackbar.LENGTH_INDEFINITE)
        // User toggles and programmatic isChecked changes both land here, notifying the listener
        // (if one is set) and recoloring the labels.
        switchBetType.setOnCheckedChangeListener { button, isChecked ->
            onSwitchBetTypeListener?.onChange(isChecked)
            renderStatusBetTypeSelected(isChecked)
        }
        snackbarLayout.addView(layout)
    }

    /**
     * When the state already matches, the labels are not recolored, because the checked listener
     * does not run.
     */
    fun setSwitchBetType(isMultiple: Boolean) {
        // When isMultiple differs from the current state, the checked-change listener calls
        // onChange; otherwise it is called here, so the listener hears each call once.
        if (switchBetType.isChecked != isMultiple) switchBetType.isChecked = isMultiple
        else onSwitchBetTypeListener?.onChange(isMultiple)
    }

    fun renderDisplayCountBets(count: Int){
        // count both picks the plural form and fills the format argument, so 1 and 3 can use
        // different wording.
        textViewCountSelected.text = context.getResources().getQuantityString(R.plurals.ui_msg_selection_bets, count, count);
    }

    fun showStateBetSimpleForced(){
        // Hides only the type selector; the confirm area and the message keep their current
        // visibility.
        layoutContentTypeBetSelector.gone()
    }

    fun showStateSelectAnotherBetMultiple(){
        // Swaps the confirm area for the message; showStateDefault reverses this and restores the
        // selector.
        layoutContentConfirm.gone()
        layoutContentMessage.visible()
    }

    fun showStateDefault(){
        layoutContentConfirm.visible()
        layoutContentTypeBetSelector.visible()
        layoutContentMessage.gone()
    }

    fun setOnSwitchBetTypeListener(listener: OnSwitchBetTypeListener){
        this.onSwitchBetTypeListener = listener
    }

    fun setOnClickConfirmListener(listener: View.OnClickListener){
        buttonConfirm.setOnClickListener(listener)
    }

    /**
     * Retries every 500 ms until isShown reports true, then stops; dismiss() cancels a pending
     * retry.
     */
    fun show(){
        // This guard stops a call on an already visible bar from showing it again or queuing
        // another retry.
        if(snackbar.isShown) return else snackbar.show()
        // Checks again shortly after and shows it again if it is no longer shown
        handler.postDelayed( {
            // Posted on the main looper, so each retry touches the views on the UI thread.
            show()
        }, 500)
    }

    fun dismiss(){
        // Clears every retry queued by show before dismissing; otherwise a pending show would
        // bring the bar back.
        handler.removeCallbacksAndMessages(null)
        if(!snackbar.isShown) return else snackbar.dismiss()
    }

    /**
     * true means multiple: the chosen type's label gets colorAccent and the other is dimmed to
     * textDarkSub.
     */
    private fun renderStatusBetTypeSelected(isMultiple: Boolean){
        if(isMultiple){
            textViewTypeSimple.setTextColor(Util.getColor(context, R.color.textDarkSub))
            textViewTypeMultiple.setTextColor(Util.getColor(context, R.color.colorAccent))
        }else{
            textViewTypeMultiple.setTextColor(Util.getColor(context, R.color.textDarkSub))
            textViewTypeSimple.setTextColor(Util.getColor(context, R.color.colorAccent))
        }
    }
}
