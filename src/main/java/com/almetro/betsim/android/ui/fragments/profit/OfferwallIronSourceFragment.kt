/*
 * Hosts the IronSource offer wall. It starts the SDK in onCreate and keeps a three-state
 * availability flag that drives the open button. It also turns credit callbacks into bank bonus
 * requests on the view model. Availability comes first from the direct check in onViews and later
 * through onOfferwallAvailable, and both pass through enableButtonOpenOffers. When the view model
 * reports the bonus added, onResponse shows a profit dialog.
 */
package com.almetro.betsim.android.ui.fragments.profit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ironsource.adapters.supersonicads.SupersonicConfig
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.OfferwallListener
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.fragment.OfferwallViewModel

@RequireViewModel(OfferwallViewModel::class)
class OfferwallIronSourceFragment: BaseFragment<OfferwallViewModel>(), OfferwallListener {

    /**
     * Null means availability is still unknown, so the button shows the loading label. After that
     * the flag is true or false, and onClickShowOfferWall opens the wall only when it is true.
     */
    private var isOfferWallAvailable: Boolean? = null
    private val backgroundRef = "images/decorators/section_offer_background-min.png"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_offerwall_ironsource, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Client-side callbacks are switched on before init, so earned credits reach
        // onOfferwallAdCredited in the app.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true)
        IronSource.init(this.baseActivity, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.OFFERWALL)
        IronSource.setOfferwallListener(this)
    }

    override fun onViews() {
        if(!configIsShowMaskInProfit)
            view?.findViewById<ConstraintLayout>(R.id.fragmentSectionOffersIntro)!!.gone()

        LoadImageFromRefFirebaseTask(
            view?.findViewById(R.id.fragmentSectionOffersImage)!!,
            backgroundRef
        ).execute()

        // If this returns false while the flag is still null, the button shows the loading label,
        // dimmed and disabled.
        enableButtonOpenOffers(IronSource.isOfferwallAvailable())

        // Asks for pending credits. Results come back through onOfferwallAdCredited or
        // onGetOfferwallCreditsFailed.
        IronSource.getOfferwallCredits()

    }

    override fun onListener() {
        view?.findViewById<ConstraintLayout>(R.id.fragmentSectionOffersIntro)!!
            .setOnClickListener {
                ViewElement.animateViewRightToLeft(
                    view?.findViewById<ConstraintLayout>(R.id.fragmentSectionOffersIntro)!!
                )
            }
        view?.findViewById<Button>(R.id.buttonOpenOffers)
            ?.setOnClickListener { onClickShowOfferWall() }
    }

    override fun onResponse() {
        // The reported bonus amount is converted to Int for the dialog.
        viewModel.onResponseUserBankBonusAdded {
            showModalProfit(it.toInt())
        }
    }

    private fun enableButtonOpenOffers(enable: Boolean) {
        // Only true is stored here. A false argument leaves the flag unchanged, so the label
        // follows the earlier flag, while the enable branch below still disables the button.
        if(enable)
            isOfferWallAvailable = true


        this.baseActivity.runOnUiThread {
            if(isOfferWallAvailable==null)
                showButtonInLoadingOffers()
            else
                if(isOfferWallAvailable == false)
                    showButtonNoOffers()
                else
                    showButtonOffersAvailable()

            if(enable) {
                view?.findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 1F
                view?.findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = true
            } else {
                view?.findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 0.5F
                view?.findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = false
            }
        }

    }

    private fun showModalProfit(amount: Int) {
        this.baseActivity.runOnUiThread {
            MessageProfitModalViewDialog(
                this@OfferwallIronSourceFragment.baseActivity,
                amount
            ).build().show()
        }
    }

    private fun onClickShowOfferWall() {
        if(isOfferWallAvailable == true)
            IronSource.showOfferwall()
        else
            showToast(R.string.ui_button_promo_not_offers)
    }

    override fun onResume() {
        super.onResume()
        // IronSource receives the hosting activity's resume and pause so its state follows the
        // fragment's lifecycle.
        IronSource.onResume(this.baseActivity)
    }

    override fun onPause() {
        super.onPause()
        IronSource.onPause(this.baseActivity)
    }

    override fun onOfferwallAvailable(isAvailable: Boolean) {
        // The flag is assigned after the helper runs, so with isAvailable false the helper still
        // sees the earlier value. For example, a null flag followed by a false report gives the
        // loading label on a disabled button, and then the flag becomes false.
        enableButtonOpenOffers(isAvailable)
        isOfferWallAvailable = isAvailable
    }

    override fun onOfferwallOpened() {}

    override fun onOfferwallShowFailed(error: IronSourceError) {
        // Show and credit failures both show a retry toast and log the SDK error code and message
        // to Crashlytics.
        showToast(R.string.msg_error_system_request_try_again)
        FirebaseCrashlytics.getInstance().log("Error onOfferWallShowFailed: "+error.errorCode+" => "+error.errorMessage)
    }

    override fun onOfferwallAdCredited(credits: Int, totalCredits: Int, totalCreditsFlag: Boolean): Boolean {
        // Only a positive credit count is sent to the view model together with the running total,
        // and then logged. Returning true reports the credits as handled. Zero credits return
        // false and send no request.
        if(credits > 0) {
            viewModel.requestUserBankAddBonusByIronSource(credits.toLong(), totalCredits)
            FirebaseCrashlytics.getInstance().log("IronSource [onOfferWallAdCredited]: [User: ${viewModel.userKey}][credits:$credits, totalCredits:$totalCredits, totalCreditsFlag:$totalCreditsFlag]")
            return true
        }
        return false
    }


    override fun onGetOfferwallCreditsFailed(error: IronSourceError) {
        showToast(R.string.msg_error_system_request_try_again)
        FirebaseCrashlytics.getInstance().log("Error onGetOfferWallCreditsFailed: "+error.errorCode+" => "+error.errorMessage)
    }

    override fun onOfferwallClosed() {}

    private fun showButtonInLoadingOffers() {
        view?.findViewById<Button>(R.id.buttonOpenOffers)
            ?.text = this.baseActivity.getString(R.string.ui_button_promo_offers_loading)
    }

    private fun showButtonNoOffers() {
        view?.findViewById<Button>(R.id.buttonOpenOffers)
            ?.text = this.baseActivity.getString(R.string.ui_button_promo_not_offers)
    }

    private fun showButtonOffersAvailable() {
        view?.findViewById<Button>(R.id.buttonOpenOffers)
            ?.text = this.baseActivity.getString(R.string.ui_button_promo_offers)
    }

}
