/*
 * Callbacks for a single-bet confirmation list: form validity changes, removed selections and an
 * emptied list.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.lib.user.UserBetSelection

interface OnActionHookConfirmBetSimpleAdapterListener{
    fun onInvalidForm()
    fun onValidForm()
    fun onItemRemoved(userBetSelection: UserBetSelection)
    fun onEmpty()
}
