/*
 * Builds a non-cancelable AlertDialog that shows a title over the dialog_loader layout. The title
 * defaults to a string resource and can be replaced through chained setTitle calls.
 */
package com.almetro.betsim.android.ui.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.almetro.betsim.android.R

class LoaderDialog constructor(private val context: Context) {

    private var title: String = context.getString(R.string.ui_label_please_wait)
    private lateinit var alertDialog: AlertDialog

    /**
     * Returns this so calls chain, and only affects dialogs built after it.
     */
    fun setTitle(title: String): LoaderDialog {
        this@LoaderDialog.title = title
        return this@LoaderDialog
    }

    fun build(): AlertDialog {
        val alertDialogBuilder = AlertDialog.Builder(context)
        // Not cancelable, so back or an outside tap does not dismiss it, and the caller must do
        // so.
        alertDialogBuilder.setCancelable(false)
        val li = LayoutInflater.from(context)
        val loaderDialogLayout = li.inflate(R.layout.dialog_loader, null)

        val loaderTitle = loaderDialogLayout.findViewById<TextView>(R.id.dialog_loader_title)
        loaderTitle.text = title

        alertDialogBuilder.setView(loaderDialogLayout)

        return alertDialogBuilder.create().also {
            alertDialog = it
        }
    }

}
