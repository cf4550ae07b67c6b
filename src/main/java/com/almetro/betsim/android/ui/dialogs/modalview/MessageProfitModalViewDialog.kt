/*
 * Shows a modal with an optional message and a profit line. The profit line formats the
 * messageProfit string with pluralised currency text for profitValue. setMessage must be called
 * before build, since renderText reads message only there.
 */
package com.almetro.betsim.android.ui.dialogs.modalview

import android.content.Context
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.utils.Util

class MessageProfitModalViewDialog(
        context: Context,
        private val profitValue: Int,
        private val messageProfit: Int = R.string.msg_profit_amount) : ModalViewDialog(context) {

    val layout: View = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_message_profit, null)

    /**
     * The default is an empty String, which counts as no message.
     */
    private var message: Any = ""

    fun setMessage(message: String): MessageProfitModalViewDialog {
        this.message = message
        return this
    }

    fun setMessage(message: Spanned): MessageProfitModalViewDialog {
        this.message = message
        return this
    }

    override fun build(): MessageProfitModalViewDialog {
        renderText()
        view = layout
        super.build()
        return this
    }

    private fun renderText() {
        val txtMessage = layout.findViewById<TextView>(R.id.layoutMessageProfit_textMessage)
        val txtExtra = layout.findViewById<TextView>(R.id.layoutMessageProfit_textProfit)


        // The message view is made visible only for a non-empty String. A Spanned message gets its
        // text, but its visibility stays as the layout sets it.
        if (message is String && (message as String).isNotEmpty()) {
            txtMessage.visible()
        }

        txtMessage.text = if (message is Spanned) message as Spanned else message as String
        // profitValue both picks the plural form and supplies the formatted amount. With English
        // rules, 1 selects the one form and 5 the other form. The result then fills the
        // placeholder in messageProfit.
        txtExtra.text = String.format(
                context.getString(messageProfit),
                context.resources.getQuantityString(
                        R.plurals.currency_value,
                        profitValue,
                        Util.formatValue(profitValue)
                ))
    }
}
