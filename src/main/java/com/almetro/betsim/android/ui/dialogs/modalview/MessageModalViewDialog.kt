/*
 * Shows a plain message modal whose text can be a String or a Spanned. The text is rendered into
 * an inflated layout, which is then handed to the base build.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R

class MessageModalViewDialog(context: Context, val message: Any) : ModalViewDialog(context) {
    val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_message_default, null)

    override fun build(): MessageModalViewDialog {

        renderText()
        view = layout
        super.build()
        return this
    }

    private fun renderText() {
        val txtMessage = layout.findViewById<TextView>(R.id.layoutMessageDefault_textMessage)
        // message is typed Any, so only a String or a Spanned sets the text. Any other type leaves
        // the TextView as inflated.
        if (message is String) {
            txtMessage.text = message
        }
        if (message is Spanned) {
            txtMessage.text = message
        }
    }

}
