/*
 * Shows how an odds value grows with a bonus, then reports the result or a cancel to the caller
 * through callbacks. The view model supplies the bonus, the odds type used for formatting and a
 * countdown shown on a button. When the view model signals finish, the dialog passes the value on
 * and closes. Cancel stops the view model, runs the cancel callback and closes.
 */
package com.almetro.betsim.android.ui.dialogs

import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.config.data.Odds
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.viewmodel.dialog.OddsBonusRewardedDialogViewModel

@RequireViewModel(OddsBonusRewardedDialogViewModel::class)
class OddsBonusRewardedDialog(private val oddsTarget: Double) :
    BaseDialog<OddsBonusRewardedDialogViewModel>(R.layout.dialog_odds_bonus_rewarded) {

    private val textViewOddsFrom: TextView by lazy { dialogLayout.findViewById<TextView>(R.id.text_odds_from) }
    private val textViewOddsNew: TextView by lazy { dialogLayout.findViewById<TextView>(R.id.text_odds_new) }
    private val textViewOddsBonus: TextView by lazy { dialogLayout.findViewById<TextView>(R.id.text_odds_bonus) }
    private val buttonCancel: Button by lazy { dialogLayout.findViewById<Button>(R.id.btn_cancel) }
    private val buttonCountdown: Button by lazy { dialogLayout.findViewById<Button>(R.id.btn_starting_countdown) }

    /**
     * Both callbacks default to no-ops, so the dialog still works if the caller never sets them.
     */
    private var onFinish: (Double) -> Unit = {}
    private var onCancel:  () -> Unit = {}

    override fun onView() {
        super.onView()

        val oddsBonus = viewModel.getOddsBonus(oddsTarget)

        viewModel.oddsTarget = oddsTarget
        textViewOddsFrom.text = Odds.getTypeDisplayFormat(oddsTarget, viewModel.getOddsType())
        // The new odds add the bonus to the target, so a target of 2.0 with a bonus of 0.5 formats
        // 2.5 and the bonus label shows "+0.5".
        textViewOddsNew.text  = Odds.getTypeDisplayFormat(oddsTarget + oddsBonus, viewModel.getOddsType())
        textViewOddsBonus.text = "+$oddsBonus"
    }

    override fun onListener() {
        super.onListener()

        buttonCancel.setOnClickListener {
            viewModel.cancel()
            onCancel()
            dismiss()
        }

        viewModel.setOnFinish {

            // Skips both the callback and the dismiss when isInvalidToPerform reports true.
            if(isInvalidToPerform()) return@setOnFinish

            onFinish(it)
            dismiss()
        }

    }

    override fun onResponseLiveData() {
        super.onResponseLiveData()

        viewModel.getTimeCountDownLiveData().observe(this, Observer<Int?> {
            // Null counter values are ignored, leaving the last text on the button.
            it?.let { currentCounter ->
                buttonCountdown?.text =
                    String.format(getString(R.string.ui_label_video_starting), currentCounter)
            }
        })

    }

    /**
     * Set these before the view model's finish fires or a cancel click happens, or the no-op
     * defaults run instead.
     */
    fun setOnFinish(callback: (Double) -> Unit ) {
        onFinish = callback
    }

    fun setOnCancel(callback: () -> Unit ) {
        onCancel = callback
    }
}
