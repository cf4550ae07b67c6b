/*
 * Shows the AdGem offer wall button and keeps its label and enabled state in step with the SDK's
 * offer wall status. onCreate fetches the AdGem instance, sets player metadata from the view
 * model's user key and registers this fragment for both callback kinds, and onDestroy removes the
 * same registrations. onOfferWallStateChanged maps each status code to one of three button states.
 * Each state helper ends in setEnableButtonOffer.
 */
package com.almetro.betsim.android.ui.fragments.profit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.adgem.android.AdGem
import com.adgem.android.AdGemCallback
import com.adgem.android.OfferWallCallback
import com.adgem.android.PlayerMetadata
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.fragment.OfferwallViewModel

@RequireViewModel(OfferwallViewModel::class)
class OfferwallAdGemFragment: BaseFragment<OfferwallViewModel>(), AdGemCallback, OfferWallCallback {

    /**
     * Null when AdGem.get() returns null. Every later use is a safe call, so registering, showing
     * and unregistering are then all skipped.
     */
    private var adGem: AdGem? = null
    private val backgroundRef = "images/decorators/section_offer_background-min.png"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_offerwall_adgem, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The metadata is set inside apply, so it is only applied when an instance exists.
        adGem = AdGem.get()?.apply {
            setPlayerMetaData(PlayerMetadata.Builder().id(viewModel.userKey ?: "").build())
        }
        adGem?.registerCallback(this)
        adGem?.registerOfferWallCallback(this)
    }

    override fun onViews() {
        // With the config flag off, the intro overlay is hidden. The !! throws if the fragment
        // view does not exist yet.
        if(!configIsShowMaskInProfit)
            view?.findViewById<ConstraintLayout>(R.id.fragmentSectionOffersIntro)!!.gone()

        LoadImageFromRefFirebaseTask(
            view?.findViewById(R.id.fragmentSectionOffersImage)!!,
            backgroundRef
        ).execute()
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

    }

    private fun onClickShowOfferWall() {
        // Does nothing when no AdGem instance was obtained.
        adGem?.showOfferWall(this.baseActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        adGem?.unregisterCallback(this)
        adGem?.unregisterOfferWallCallback(this)
    }


    override fun onOfferWallStateChanged(status : Int){
        // 6 means the offers are ready; 0, 1, 3 and 5 keep the loading state
        this.baseActivity.runOnUiThread {
            when(status) {
                0, 1, 3, 5 ->
                    showButtonInLoadingOffers()
                6 ->
                    showButtonOffersAvailable()
                else ->
                    showButtonNoOffers()
            }
        }

    }

    private fun showButtonInLoadingOffers() {
        view?.findViewById<Button>(R.id.buttonOpenOffers)
            ?.text = this.baseActivity.getString(R.string.ui_button_promo_offers_loading)
        setEnableButtonOffer(false)
    }

    private fun showButtonNoOffers() {
        view?.findViewById<Button>(R.id.buttonOpenOffers)
            ?.text = this.baseActivity.getString(R.string.ui_button_promo_not_offers)
        setEnableButtonOffer(false)
    }

    private fun showButtonOffersAvailable() {
        view?.findViewById<Button>(R.id.buttonOpenOffers)
            ?.text = this.baseActivity.getString(R.string.ui_button_promo_offers)
        setEnableButtonOffer(true)
    }

    /**
     * A disabled button is dimmed to half opacity as well as made unclickable. Enabling it
     * restores full opacity.
     */
    private fun setEnableButtonOffer(isEnable: Boolean) {
        if(isEnable) {
            view?.findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 1F
            view?.findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = true
        } else {
            view?.findViewById<Button>(R.id.buttonOpenOffers)?.alpha = 0.5F
            view?.findViewById<Button>(R.id.buttonOpenOffers)?.isEnabled = false
        }
    }

}
