/*
 * Callback pair reporting when a market Selection is selected or unselected.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Selection

interface OnClickMarketSelectionListener{
    fun onSelect(selection: Selection)
    fun onUnselect(selection: Selection)
}
