/*
 * Wraps AlertDialog.Builder to show an arbitrary view inside a padded ScrollView with a single
 * close button. A subclass or caller sets view and the options, then calls build() to configure
 * the builder. show() then creates the AlertDialog once and sizes its window. Padding,
 * cancelability and the button label are read during build, but the full-width and full-height
 * flags are read at each show.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.getActivity
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.helpers.ViewElement

open class ModalViewDialog(val context: Context) {
    private val alertDialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
    /**
     * The dialog is created on the first show() and reused after that. Calling build again after
     * that point does not change the dialog already created.
     */
    private var alertDialog : AlertDialog? = null
    /**
     * Set by a subclass or by setView() before build(). Otherwise build() throws on the
     * uninitialized property.
     */
    protected lateinit var view: View

    //Optional config
    var isCancelable = false

    var isFullWidth : Boolean = false
    var isFullHeigth : Boolean = false
    /**
     * Padding is in dp and converted to pixels in build. For example, 10 dp at a density of 2.0
     * gives 20 px on each side.
     */
    var padding = 10

    //Optional labels
    var buttonTextClose: Int = R.string.ui_label_close
    private var onCloseListener: () -> Unit = {}


    fun setTitle(title: String) : ModalViewDialog{
        alertDialogBuilder.setTitle(title)
        // The title is also applied to an existing dialog, so setTitle works both before and after
        // the first show.
        alertDialog?.setTitle(title)
        return this
    }

    fun setOnCloseListener(listener : () -> Unit) : ModalViewDialog{
        this.onCloseListener = listener
        return this
    }

    fun setView(view : View) : ModalViewDialog{
        this.view = view
        return this
    }

    open fun build() : ModalViewDialog{
        val scrollView = ScrollView(context)
        val padding = Util.convertDpToPx(context, this.padding).toInt()
        scrollView.layoutParams = ViewElement.getLayoutParamsMatchWrap()
        scrollView.removeAllViews()
        scrollView.setPadding(padding, padding, padding, padding)
        scrollView.addView(view)
        alertDialogBuilder.setView(scrollView)
        alertDialogBuilder
                .setCancelable(isCancelable)

        // The close button cancels the dialog and then runs the listener. A back-press cancel does
        // not call onCloseListener, because only this button invokes it.
        alertDialogBuilder.setPositiveButton(buttonTextClose) { dialog, id ->
            dialog.cancel()
            onCloseListener.invoke()
        }

        return this
    }

    fun show() {
        val activity = context.getActivity()
        // Returning early avoids opening a dialog window on an activity that is already finishing.
        if (activity.isFinishing) return
        if(alertDialog == null) alertDialog = alertDialogBuilder.create()
        alertDialog?.show()
        val width = if (isFullWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        val height = if (isFullHeigth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        // The window is sized after show(), using MATCH_PARENT or WRAP_CONTENT for each axis
        // according to its flag.
        alertDialog?.window?.setLayout(width, height)
    }

    fun dismiss() {
        alertDialog?.dismiss()
    }

    /**
     * This is false until the first show() creates the dialog.
     */
    val isShowing get() = alertDialog?.isShowing ?: false

}
