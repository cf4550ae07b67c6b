/*
 * Presents a daily-bonus dialog that shows the reward amount and a progress bar of bonus days, and
 * lets the user either cancel or watch a rewarded ad. Tapping the reward button cancels the
 * dialog, shows a loader and loads an ad. The bonus is requested from the view model when the user
 * earns the reward or when the ad fails to load. When the view model reports the bonus as added, a
 * profit message is posted to the main thread.
 */
package com.almetro.betsim.android.ui.dialogs

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.viewmodel.fragment.BonusDailyDialogViewModel

import kotlin.math.floor

/**
 * Each access runs findViewById again on the receiver, so nothing is cached.
 */
private val View.btn_get_bonus: Button get() = findViewById(R.id.btn_get_bonus)
private val View.btn_cancel: View get() = findViewById(R.id.btn_cancel)
private val View.progress_bonus_daily: ProgressBar get() = findViewById(R.id.progress_bonus_daily)

/**
 * The dialog is itself the ad's reward listener, so onUserEarnedReward receives the reward from
 * the ad shown in loadVideoRewarded.
 */
@RequireViewModel(BonusDailyDialogViewModel::class)
class BonusDailyDialog : BaseDialogFragment<BonusDailyDialogViewModel>(), OnUserEarnedRewardListener {
    // Only the cancel button invokes this; the ad path never calls it.
    private var onComplete: () -> Unit = {}

    fun onComplete(callback: () -> Unit) : BonusDailyDialog {
        this.onComplete = callback
        return this
    }

    // It is internal so that ProfitMessageRunnable can read the amount for its message.
    internal var reward: Long = 0
    private var bonusDays: Int = 0
    private lateinit var rewardedVideoAd: RewardedAd
    private lateinit var dialogLayout: View

    override fun onViews() {
        inflateForm()
    }

    override fun onListener() {
        dialogLayout.btn_get_bonus.setOnClickListener {
            close()
            showDialogLoader()
            // Loading starts only after the dialog is cancelled and the loader is shown;
            // loadVideoRewarded dismisses the loader only on a successful load.
            loadVideoRewarded("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        }

        dialogLayout.btn_cancel.setOnClickListener {
            onComplete()
            close()
        }
    }

    override fun onLiveData() {
        viewModel.onResponseUserBankBonusAdded {
            Handler(Looper.getMainLooper()).post(
                ProfitMessageRunnable(this)
            )
        }
    }

    private fun inflateForm() {
        val activity = baseActivity
        // Bundle.getLong yields 0 for a missing key, so these fallbacks apply only when arguments
        // is null.
        reward = arguments?.getLong("reward") ?: 0
        bonusDays = arguments?.getInt("bonusDays") ?: 1
        builder.setTitle(R.string.ui_label_bonus_dialy)

        dialogLayout = activity.layoutInflater.inflate(
            R.layout.dialog_bonus_daily,
            null
        )

        dialogLayout.btn_get_bonus.text = String.format(activity.getString(R.string.ui_action_get_reward),
            resources.getQuantityString(R.plurals.currency_value, reward.toInt(), Util.formatValue(reward))
        )

        val progress = dialogLayout.progress_bonus_daily
        // Expects the layout to hold a view whose id ends with the bonusDays number, for example
        // text_progresss_3 for day three.
        val textView = dialogLayout.findViewById<TextView>(
            activity.resources.getIdentifier("text_progresss_$bonusDays", "id", activity.packageName)
        )

        // Five bonus days fill the progress bar
        var percentage: Int = floor((bonusDays.toDouble() / 5) * 100).toInt()
        // Later ifs override earlier ones. bonusDays 1 gives 20 and stays colorDanger, 3 gives 60
        // and colorAccent, and 5 gives 100 and colorSuccess.
        var color = R.color.colorDanger
        if (percentage > 20) {color = R.color.colorWarning}
        if (percentage > 40) {color = R.color.colorAccent}
        if (percentage > 90) {color = R.color.colorSuccess}

        textView.setTypeface(null, Typeface.BOLD)
        textView.setTextColor(Util.getColor(activity, color))

        progress.progress = percentage
        progress.progressDrawable.setColorFilter(Util.getColor(activity, color), PorterDuff.Mode.SRC_IN)

        setLayout(dialogLayout)
    }

    private fun loadVideoRewarded(adUnitId: String) {
        val adRequest = AdRequest.Builder().build()
        // Without an attached activity, no ad is requested.
        val activity: Activity = lifecycleActivity ?: return

        RewardedAd.load(
            activity, adUnitId,
            adRequest,
            object: RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load still grants the bonus, without showing an ad.
                    viewModel.requestUserBankAddBonus(reward)
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedVideoAd = ad
                    dismissDialogLoader()
                    // Passing this dialog as the listener routes the earned reward to
                    // onUserEarnedReward.
                    rewardedVideoAd.show(activity, this@BonusDailyDialog)
                }
            }
        )
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        viewModel.requestUserBankAddBonus(reward)
    }

    private fun close() {
        dialog?.cancel()
    }

    fun show(activity: AppCompatActivity) {
        // isShowed lives in the companion, so all instances share it: after one successful show,
        // later calls on any instance do nothing.
        if (!isAdded && !isShowed) {
            try {
                show(activity.supportFragmentManager, "dialogBonusDaily")
                isShowed = true
            } catch (exception: Exception) {
                // Failures from show are recorded and swallowed, and isShowed stays false.
                FirebaseCrashlytics.getInstance().recordException(exception)
            }
        }
    }

    companion object {
        private var isShowed = false
        fun newInstance(reward: Long, bonusDays: Int) : BonusDailyDialog {
            val dialog = BonusDailyDialog()
            val bundle = Bundle()
            bundle.putLong("reward", reward)
            bundle.putInt("bonusDays", bonusDays)
            dialog.arguments = bundle
            // Back presses and outside taps do not dismiss it; the buttons close it through
            // close().
            dialog.isCancelable = false

            return dialog
        }
    }
}
