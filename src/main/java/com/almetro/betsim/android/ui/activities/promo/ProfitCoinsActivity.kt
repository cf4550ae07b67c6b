/*
 * Decides which offer-wall fragments the rewards screen shows. The banner is always hidden first.
 * Then either every offer wall is hidden because the feature is off, or one of two fragments is
 * chosen by whether the user's country appears in a configured country list.
 */
package com.almetro.betsim.android.ui.activities.promo

import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showOrHide
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.ProfitCoinsViewModel

@RequireViewModel(ProfitCoinsViewModel::class)
class ProfitCoinsActivity : BaseActivity<ProfitCoinsViewModel>(
    R.layout.content_profit_coins,
    R.id.menu_main_item_profit_coins,
    R.string.ui_item_menu_profit_coins
) {

    override fun onViews() {
        // Runs before any early return, so the banner is hidden in every case.
        hideBanner()
        val configCountries = viewModel.getConfigCountries()
        // When offer walls are disabled, all three fragment views are hidden and the country check
        // is skipped.
        if (viewModel.isNotEnableOfferWalls()) {
            hideOfferWalls()
            return
        }
        // With no configured countries, both fragments keep the visibility the layout gives them.
        if (configCountries.isEmpty()) return
        val isAemrica = configCountries.contains(viewModel.getUserCountry())
        // Exactly one of the two sections is visible. The !! throws if either fragment is missing
        // from the layout. The AdGem section is not touched in this branch.
        supportFragmentManager.findFragmentById(R.id.fragmentSectionOfferToroOffers)!!.view?.showOrHide(isAemrica)
        supportFragmentManager.findFragmentById(R.id.fragmentSectionIronSources)!!.view?.showOrHide(!isAemrica)

    }

    override fun onListeners() {}
    override fun onResponse() {}

    private fun hideOfferWalls() {
        supportFragmentManager.findFragmentById(R.id.fragmentSectionOfferToroOffers)?.view?.gone()
        supportFragmentManager.findFragmentById(R.id.fragmentSectionAdGem)?.view?.gone()
        supportFragmentManager.findFragmentById(R.id.fragmentSectionIronSources)?.view?.gone()
    }

}
