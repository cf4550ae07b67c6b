package com.almetro.betsim.android.ui.helpers

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * Keeps an activity so that its intent can be started again later,
 * marked with the "previousRedirect" extra.
 *
 * @see android.content.Context.startActivity
 */
object RedirectTo {
    var activity: Activity? = null

    /**
     * Returns false without starting anything when no activity is stored. Otherwise it restarts
     * that activity's own intent with the extra added to it.
     */
    fun startIntent(context: Context): Boolean {
        if (activity == null) {
            return false
        }

        val intent = activity?.intent

        intent?.putExtra("previousRedirect", true)

        context.startActivity(intent)

        return true
    }
}
