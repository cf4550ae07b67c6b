/*
 * Builds a non-cancelable yes/no alert asking whether to close the app, where yes finishes the
 * given activity and no only dismisses the dialog.
 */
package com.almetro.betsim.android.ui.dialogs

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.R

class ConfirmCloseAppDialog(context: AppCompatActivity) {
    private val dialogBuilder = AlertDialog.Builder(context)

    init {
        dialogBuilder.setTitle(R.string.msg_dialog_close_app)
            .setCancelable(false)
            .setPositiveButton(
                R.string.ui_label_yes
            ) { _, _ -> context.finish() }
            .setNegativeButton(R.string.ui_label_no) { dialog, _ -> dialog.dismiss() }
    }

    /**
     * Each call creates a new dialog from the shared builder, so it can be shown repeatedly.
     */
    fun show() {
        dialogBuilder.create().show()
    }
}
