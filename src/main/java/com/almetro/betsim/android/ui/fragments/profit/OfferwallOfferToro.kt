/*
 * Hosts the OfferToro offer wall inside the profit section and drives its open-offers button from
 * the SDK callbacks. onCreate configures the SDK singletons with the view model's userKeyId,
 * creates the wall and registers this fragment as its listener. A successful init marks the wall
 * available and enables the button. A failed init shows a toast, logs to Crashlytics and dims the
 * button, and a positive credit shows a profit dialog. onDestroy unregisters the listener, and a
 * button click opens the wall only once isOfferWallAvailable is true.
 */
package com.almetro.betsim.android.ui.fragments.profit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.offertoro.sdk.OTOfferWallSettings
import com.offertoro.sdk.interfaces.OfferWallListener
import com.offertoro.sdk.sdk.OffersInit
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.fragment.FragmentProfitSectionOfferToroViewModel

@RequireViewModel(FragmentProfitSectionOfferToroViewModel::class)
class OfferwallOfferToro : BaseFragment<FragmentProfitSectionOfferToroViewModel>(), OfferWallListener {

    /**
     * Storage reference that onViews hands to LoadImageFromRefFirebaseTask to fill the offer
     * image.
     */
    private val backgroundRef = "images/decorators/section_offer_background-min.png"

    /**
     * Stays null until the offer wall reports init success, then becomes true; this class never
     * assigns false.
     */
    private var isOfferWallAvailable: Boolean? = null
    /**
     * Both lateinit fields are assigned only inside the runOnUiThread block in onCreate, so
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var otOfferWallSettings: OTOfferWallSettings
    private lateinit var offerWall: OffersInit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_offerwall_offertoro, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onCreate already runs on the main thread, and runOnUiThread runs the block at once
        // there, so the fields are set before onCreate returns.
        baseActivity.runOnUiThread {

            otOfferWallSettings = OTOfferWallSettings.getInstance()
            // The third argument is the view model's userKeyId, passed alongside the two fixed
            // keys.
            otOfferWallSettings.configInit(
                "YOUR_OFFERTORO_APP_ID",
                "YOUR_OFFERTORO_SECRET_KEY",
                viewModel.userKeyId
            )

            offerWall = OffersInit.getInstance()
            offerWall.create(baseActivity)
            // Registration comes after create, and from here on the SDK reports init, credit and
            // failure events to this fragment.
            offerWall.setOfferWallListener(this)

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The SDK is a singleton: it must not keep calling back into this fragment once it is gone.
        OffersInit.getInstance().setOfferWallListener(null)
    }

    override fun onViews() {

        // When the flag is off, the intro overlay is hidden and never covers the offers button.
        if (!configIsShowMaskInProfit) {
            val introSectionProfit = requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionOfferToroOfferIntro)
            introSectionProfit.gone()
        }

        val fragmentSectionOfferToroOfferImage = requireView().findViewById<ImageView>(R.id.fragmentSectionOfferToroOfferImage)

        LoadImageFromRefFirebaseTask(fragmentSectionOfferToroOfferImage, backgroundRef).execute()

    }

    override fun onListener() {

        // Tapping the intro overlay slides it out right to left through ViewElement.
        with(requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionOfferToroOfferIntro)) {
            this.setOnClickListener {
                ViewElement.animateViewRightToLeft(this)
            }
        }

        with(requireView().findViewById<Button>(R.id.buttonOpenOffers)) {
            // findViewById returns a platform type, so the safe call tolerates a missing button.
            this?.setOnClickListener { onClickShowOfferWall() }
        }

    }

    override fun onOTOfferWallInitSuccess() {
        enableButtonOpenOffers(true)
        isOfferWallAvailable = true
    }

    override fun onOTOfferWallOpened() {
    }

    override fun onOTOfferWallClosed() {
    }

    override fun onOTOfferWallCredited(credits: Double, totalCredits: Double) {
        // Credits of zero or less are ignored, so for example a 0.0 callback shows no dialog.
        if (credits <= 0) {
            return
        }

        baseActivity.runOnUiThread {

            // toInt truncates rather than rounds, so 12.9 credits are shown as 12.
            val profitToShow = credits.toInt()
            MessageProfitModalViewDialog(
                context = baseActivity,
                profitValue = profitToShow,
                messageProfit = R.string.msg_profit_amount_wait_soon
            ).build().show()

        }
    }

    override fun onOTOfferWallInitFail(error: String) {
        showToast(R.string.msg_error_system_request_try_again)
        FirebaseCrashlytics.getInstance().log("Error onOfferWallShowFailed: $error")
        // isOfferWallAvailable stays null on this path, so the button gets the loading label and
        // is dimmed and disabled.
        enableButtonOpenOffers(false)
    }

    override fun onResponse() {
    }

    private fun onClickShowOfferWall() {
        // The field is nullable, so the comparison with true treats both null (not initialised
        // yet) and false as unavailable.
        if (isOfferWallAvailable == true) {
            offerWall.showOfferWall(baseActivity)
        } else {
            showToast(R.string.ui_button_promo_not_offers)
        }
    }

    private fun enableButtonOpenOffers(enable: Boolean) {
        if (enable) {
            // This set runs before the UI block, so the when below already sees true on the
            // success path.
            isOfferWallAvailable = true
        }
        // View changes must run on the UI thread, and only while the view exists.
        baseActivity.runOnUiThread {
            // After the view is destroyed, the block returns without touching any widget.
            view ?: return@runOnUiThread

            // Each availability state picks a label: null gives loading, false gives no offers,
            // and true gives offers available.
            when (isOfferWallAvailable) {
                null -> showButtonInLoadingOffers()
                false -> showButtonNoOffers()
                else -> showButtonOffersAvailable()
            }

            // The enable flag also sets opacity: full alpha when clickable, half alpha when
            // disabled.
            if (enable) {
                requireView().findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 1f
                requireView().findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = true
            } else {
                requireView().findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 0.5f
                requireView().findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = false
            }

        }
    }

    private fun showButtonInLoadingOffers() {
        requireView().findViewById<Button>(R.id.buttonOpenOffers)?.text = baseActivity.getString(R.string.ui_button_promo_offers_loading)
    }

    private fun showButtonNoOffers() {
        requireView().findViewById<Button>(R.id.buttonOpenOffers)?.text = baseActivity.getString(R.string.ui_button_promo_not_offers)
    }

    private fun showButtonOffersAvailable() {
        requireView().findViewById<Button>(R.id.buttonOpenOffers)?.text = baseActivity.getString(R.string.ui_button_promo_offers)
    }

}
