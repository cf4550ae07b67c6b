/*
 * Lets the user redeem a typed promo code and reports the result in a modal. A tap on purchase
 * checks the code's first letter and sends the code to one of two view model purchase calls,
 * showing a loader meanwhile. The view model then reports success or failure through callbacks
 * registered in onResponse. Each success first loads an interstitial ad and, once loading has
 * ended, shows the success modal, dismisses the loader and clears the input field.
 */
package com.almetro.betsim.android.ui.activities.promo

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.user.UserAccount
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.viewmodel.RedeemCodeViewModel

@RequireViewModel(RedeemCodeViewModel::class)
class RedeemCodeActivity : BaseActivity<RedeemCodeViewModel>(
    R.layout.content_redeem_code,
    R.id.menu_main_item_redeem_code,
    R.string.ui_item_menu_invite_redeem_code
) {

    private val BACKGROUND_REF = "images/decorators/background_redeem_code.jpg"

    override fun onViews() {
        // Background
        findViewById<ImageView>(R.id.background_image).let {
            LoadImageFromRefFirebaseTask(it, BACKGROUND_REF).execute()
        }
    }

    /**
     * Registers all four outcome handlers. Failures of both code kinds share one error modal.
     */
    override fun onResponse() {
        this.viewModel.onSuccessPurchaseInviteCode { account, retributionValue ->
            onSuccessPurchaseInviteCode(account, retributionValue)
        }
        this.viewModel.onSuccessPurchaseRetributionCode { bonus ->
            onSuccessPurchaseRetributionCode(bonus)
        }
        this.viewModel.onFailurePurchaseInviteCode {
            showMessageInvalid(it)
        }
        this.viewModel.onFailurePurchaseRetributionCode {
            showMessageInvalid(it)
        }
    }

    /**
     * Builds the invite-success modal, naming the account that owns the code and the bonus
     * granted.
     */
    private fun onSuccessPurchaseInviteCode(userAccountInvite: UserAccount, inviteBonus: Long) {
        val inviteName = userAccountInvite.name
        // Everything in this block waits until ad loading has finished, so the loader stays
        // visible until then.
        showAdInterstitial {
            val title = String.format(getString(R.string.msg_modal_title_purchase_promo_success_invite),
                resources.getQuantityString(R.plurals.currency_value, inviteBonus.toInt(), Util.formatValue(inviteBonus))
            )
            val message = String.format(getString(R.string.msg_modal_body_purchase_promo_success_invite),
                inviteName,
                resources.getQuantityString(R.plurals.currency_value, inviteBonus.toInt(), Util.formatValue(inviteBonus))
            )
            Notify.modal(title, message, this@RedeemCodeActivity)
            dismissDialogLoader()
            findViewById<EditText>(R.id.edittext_code).setText("")
        }
    }

    /**
     * Builds the retribution-code success modal with the granted amount. It follows the same
     * ad-first order as the invite case.
     */
    private fun onSuccessPurchaseRetributionCode(retributionValue: Long) {
        showAdInterstitial {
            // Show modal success
            findViewById<EditText>(R.id.edittext_code).setText("")
            dismissDialogLoader()
            val title = getString(R.string.msg_modal_title_purchase_promo_success_code_retribution)
            val desc = String.format(
                getString(R.string.msg_modal_body_purchase_promo_success_code_retribution),
                resources.getQuantityString(R.plurals.currency_value, retributionValue.toInt(), Util.formatValue(retributionValue))
            )
            Notify.modal(title, desc, this)
        }
    }

    /**
     * Dismisses the loader and shows an error modal. When the given message has the same text as
     * the default title, the body is left null so the text is not repeated.
     */
    private fun showMessageInvalid(message: Int) {
        dismissDialogLoader()
        val defTitle = getString(R.string.msg_error_promo_code_invalid)
        Notify.modal(defTitle, if (defTitle == getString(message)) null else getString(message), this)
    }

    override fun onListeners() {}

    /**
     * Its public signature taking a View matches what an XML onClick handler needs.
     */
    fun onClickPurchase(view: View) {
        val edittextCode = findViewById<EditText>(R.id.edittext_code)
        val code = edittextCode.text.toString()
        // Empty input only shows a toast, so no loader is started.
        if (code.isEmpty()) {
           showToast(R.string.msg_error_promo_code_empty)
           return
        }
        // Every path after this point must dismiss the loader. The invalid-prefix branch does this
        // through showMessageInvalid, and the purchase branches do it through the view model
        // callbacks.
        showDialogLoader()
        // Only the first character decides the route, and case is ignored. For example, "b7XQ"
        // maps to "B" and goes the invite-code route. The full code is passed on unchanged.
        val charInitCode = code.substring(0,1).uppercase()
        when(charInitCode) {
            "B" -> this.viewModel.purchaseInvideCode(code)
            "R" -> this.viewModel.purchaseRetributionCode(code)
            else -> showMessageInvalid(R.string.msg_error_promo_code_invalid)
        }
    }


    /**
     * Loads a new interstitial on every call. onComplete runs when loading fails, or right after
     * the loaded ad is asked to show, without waiting for the ad to be closed.
     */
    private fun showAdInterstitial(onComplete: () -> Unit) {
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this, "ca-app-pub-0000000000000000/0000000000", adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    onComplete()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAd.show(this@RedeemCodeActivity)
                    onComplete()
                }
            })
    }
}
