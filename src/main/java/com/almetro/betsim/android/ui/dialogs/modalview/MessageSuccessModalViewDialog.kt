/*
 * Shows a success modal with a main message and an optional extra line, each a String or a
 * Spanned. Both are rendered into an inflated layout before the base build wraps it.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone

class MessageSuccessModalViewDialog(context: Context, val message: Any) : ModalViewDialog(context) {
    val layout: View  = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_message_success, null)
    /**
     * The extra starts as an empty String, which build treats as no extra.
     */
    private var messageExtra: Any = ""

    fun setExtra(messageExtra: String): MessageSuccessModalViewDialog {
        this.messageExtra = messageExtra
        return this
    }

    fun setExtra(messageExtra: Spanned): MessageSuccessModalViewDialog {
        this.messageExtra = messageExtra
        return this
    }

    override fun build(): MessageSuccessModalViewDialog {
        renderText()
        view = layout
        super.build()
        return this
    }

    private fun renderText() {
        val txtMessage = layout.findViewById<TextView>(R.id.layoutMessageSuccess_textMessage)
        val txtExtra = layout.findViewById<TextView>(R.id.layoutMessageSuccess_textExtra)

        // Only an empty String hides the extra view. A Spanned extra stays visible even when it is
        // empty.
        if (messageExtra is String && (messageExtra as String).isEmpty()) {
            txtExtra.gone()
        }
        // message must be a Spanned or a String. Any other type makes this cast throw
        // ClassCastException.
        txtMessage.text = if (message is Spanned) message else message as String
        txtExtra.text = if (messageExtra is Spanned) messageExtra as Spanned else messageExtra as String
    }
}
