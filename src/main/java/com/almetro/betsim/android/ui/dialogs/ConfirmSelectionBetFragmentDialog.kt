/*
 * An abstract bet-confirmation dialog that loads a rewarded video ad when it is created, shows an
 * interstitial ad before continuing an action, and pops up success or failure messages. In the
 * rewarded flow, the load result goes to a RewardedVideoListener. When the ad is shown,
 * onUserEarnedReward adds a configured bonus rate through the view model and then notifies the
 * same listener. In the interstitial flow, showAdInterstitial waits one second, loads the ad
 * through builderInterstitial, and calls its continuation exactly once. activityContext is set in
 * onCreate, so the show methods must not run before it.
 */
package com.almetro.betsim.android.ui.dialogs

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.lib.user.UserBetSelection
import com.almetro.betsim.android.ui.dialogs.modalview.MessageFailureModalViewDialog
import com.almetro.betsim.android.ui.dialogs.modalview.MessageSuccessModalViewDialog
import com.almetro.betsim.android.viewmodel.dialog.ConfirmSelectionBetDialogFragmentViewModel

abstract class ConfirmSelectionBetFragmentDialog : BaseDialogFragment<ConfirmSelectionBetDialogFragmentViewModel>(), OnUserEarnedRewardListener {

    /**
     * Read by showRewardedVideo, both modal methods and showAdInterstitial; accessing it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var activityContext: Activity

    /**
     * Stays null until a rewarded load succeeds, and remains null if the load fails.
     */
    private var rewardedVideo: RewardedAd? = null

    private var rewardedVideoListener: RewardedVideoListener? = null

    /**
     * Defaults to a no-op lambda, so it can be invoked without a null check when no handler is
     * assigned.
     */
    var onBetPlaceSuccess: (betSelections: List<UserBetSelection>) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activityContext = baseActivity

        viewModel.initializeViewModel()

        // The load is asynchronous. If the ad arrives before a listener exists,
        // setRewardedVideoListener reports onLoaded later.
        loadVideoRewarded("ca-app-pub-0000000000000000/0000000001")
    }

    /**
     * Handles both orders: if the ad is already loaded, onLoaded fires at once; otherwise
     * onAdLoaded calls it. A load failure that happened before the listener was set is not
     * reported again.
     */
    fun setRewardedVideoListener(listener: RewardedVideoListener) {
        rewardedVideoListener = listener
        if (rewardedVideo != null) listener.onLoaded()
    }

    /**
     * Passes this fragment as the OnUserEarnedRewardListener, so onUserEarnedReward runs when a
     * reward is earned. Does nothing if no ad has loaded or the fragment has no context.
     */
    protected fun showRewardedVideo() {
        rewardedVideo?.let { adRewarded ->
            if (context != null) adRewarded.show(activityContext, this)
        }
    }

    private fun loadVideoRewarded(adUnit: String) {
        val adRequest = AdRequest.Builder().build()

        // If there is no lifecycle activity, no load starts, and the listener receives neither
        // onLoaded nor onFailed.
        lifecycleActivity?.also { ctxInstance ->
            RewardedAd.load(ctxInstance, adUnit, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    rewardedVideo = rewardedAd

                    // A listener set after this point gets onLoaded when it is set.
                    rewardedVideoListener?.let { listener -> listener.onLoaded() }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedVideoListener?.let { listener -> listener.onFailed() }
                }
            })
        }
    }

    interface RewardedVideoListener {
        fun onLoaded()
        fun onFailed()

        /**
         * Has an empty default body, so implementers only need onLoaded and onFailed.
         */
        fun onRewarded() {

        }
    }

    /**
     * A bonus rate of 0 stops here: nothing is added and onRewarded is not sent. With a rate of 5,
     * addBonusRate(5) runs, and then the listener hears onRewarded.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        val bonusRate = viewModel.getConfigBonusRateRewarded()

        if (bonusRate == 0) return

        viewModel.addBonusRate(bonusRate)

        rewardedVideoListener?.let { listener -> listener.onRewarded() }
    }

    /**
     * callbackAdFailed covers two cases: a failed load and a failure to show a loaded ad.
     * callbackAdLoaded receives the ad typed as Any?, so the caller casts it back to
     * InterstitialAd.
     */
    protected fun builderInterstitial(adsContext: Context,
                                      callbackAdLoaded: (ad: Any?) -> Unit, callbackAdFailed: () -> Unit,
                                      callbackAdClosed: () -> Unit = { },
                                      callbackAdShown: () -> Unit = { }
    ) {
        InterstitialAd.load(adsContext, "ca-app-pub-0000000000000000/0000000002", AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {

                    callbackAdLoaded(interstitialAd)

                    interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            super.onAdFailedToShowFullScreenContent(adError)

                            callbackAdFailed()
                        }

                        override fun onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent()

                            callbackAdShown()
                        }

                        override fun onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent()

                            callbackAdClosed()
                        }
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    callbackAdFailed()

                    // Code 3 means no ad was available to fill, which is not worth reporting
                    if (adError.code != 3) FirebaseCrashlytics.getInstance()
                        .recordException(Exception("Failed to load Ad in Confirm Bet(Interestitial: ${adError.code}"))
                }
            })
    }

    fun showModalMessageFailure() {
        val modalMessage = MessageFailureModalViewDialog(activityContext, activityContext.getString(R.string.msg_error_wrong_occurred))

        modalMessage.setExtra(activityContext.getString(R.string.msg_error_bet_create_task_for_place)).build().show()
    }

    fun showModalMessageSuccess() {
        val modalMessage = MessageSuccessModalViewDialog(activityContext, activityContext.getString(R.string.msg_bet_placed_success_line_1))

        modalMessage.setExtra(
            activityContext.getString(R.string.msg_bet_placed_success_line_2)
        ).build().show()
    }

    /**
     * Example: if the ad loads at 3 s and is shown, the 15 s timeout finds isVideoShown true and
     * does nothing, and dismissal completes. If nothing loads by 15 s, the timeout completes, and
     * a later ad is skipped because isCompleted is true.
     */
    protected fun showAdInterstitial(onComplete: () -> Unit) {

        val mBaseActivity = baseActivity

        var isVideoShown = false
        // Set by whichever of the timeout, the failure or the dismissal runs onComplete first, so
        // onComplete runs once and an ad that loads after the timeout is not shown.
        var isCompleted = false
        val complete = { if (!isCompleted) { isCompleted = true; onComplete() } }

        Handler().postDelayed(object : Runnable {

            override fun run() {
                // Loading begins only after the one-second delay, using the activity captured when
                // showAdInterstitial was called.
                builderInterstitial(mBaseActivity, { ad ->

                    val adLoaded = ad as InterstitialAd

                    if (!isCompleted) adLoaded.show(activityContext)

                }, {
                    // Marking the ad as shown on failure makes the later timeout a no-op;
                    // complete() runs right away instead.
                    isVideoShown = true

                    complete()
                }, complete, {
                    // Once the ad is on screen, completion waits for dismissal (callbackAdClosed
                    // completes), even past the 15 s timeout.
                    isVideoShown = true
                })
            }
        }, 1000L)


        // Continue without the ad if it has not been shown in time
        Handler().postDelayed({
            // This fires at 15 s after the call, and the ad load itself starts at 1 s, so the load
            // has about 14 seconds to produce a shown ad.
            if (!isVideoShown) complete()
        }, 15000L)
    }
}
