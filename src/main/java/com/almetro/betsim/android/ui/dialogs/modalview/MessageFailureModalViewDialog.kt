/*
 * Builds a failure-message modal from its own inflated layout. It fills the main text from message
 * and an optional extra line, then passes the layout to ModalViewDialog.build. setExtra must come
 * before build, because messageExtra is only read while rendering.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone

class MessageFailureModalViewDialog(context: Context, val message: String) : ModalViewDialog(context) {
    val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_message_failure, null)

    private var messageExtra: String = ""

    fun setExtra(messageExtra: String): MessageFailureModalViewDialog {
        this.messageExtra = messageExtra
        return this
    }

    override fun build(): MessageFailureModalViewDialog {
        renderText()
        // view must be assigned before super.build, which adds it to its ScrollView; the lateinit
        // property would throw otherwise.
        view = layout
        super.build()
        return this
    }

    private fun renderText() {
        val txtMessage = layout.findViewById<TextView>(R.id.layoutMessageFailure_textMessage)
        val txtExtra = layout.findViewById<TextView>(R.id.layoutMessageFailure_textExtra)

        // An empty extra (the default) hides the extra TextView. A non-empty extra keeps the
        // visibility the layout gives it.
        if (messageExtra.isEmpty()) {
            txtExtra.gone()
        }

        txtMessage.text = message
        txtExtra.text = messageExtra
    }
}
