/*
 * Shows a profit modal on the dialog's activity for the bonus amount when it runs on the main
 * looper.
 */
package com.almetro.betsim.android.ui.dialogs

import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog

internal class ProfitMessageRunnable(private val dialog: BonusDailyDialog) : Runnable {
    override fun run() {
        MessageProfitModalViewDialog(
            dialog.baseActivity, dialog.reward.toInt()
        ).build().show()
    }
}
