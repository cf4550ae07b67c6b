/*
 * Context callback that does nothing with the context it is given.
 */
package com.almetro.betsim.android.ui.fragments

import android.content.Context

internal object LoadAdsCallback : (Context) -> Unit {
    override fun invoke(it: Context) {}
}
