package com.almetro.betsim.android.ui.helpers

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.almetro.betsim.android.R

import java.util.regex.Pattern

/**
 * Text must match the whole pattern, because matches() needs the entire input to match.
 */
class InputRegexValidator(
    val editText: EditText,
    val regexValidator: String
) {

    companion object {
        const val REGEX_CREDIT_CARD_NUMBER =
            "^(?:4[0-9]{12}(?:[0-9]{3})?|(?:5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}|3[47][0-9]{13}|3(?:0[0-5]|[68][0-9])[0-9]{11}|6(?:011|5[0-9]{2})[0-9]{12}|(?:2131|1800|35\\d{3})\\d{11})\$"
        val REGEX_CREDIT_CARD_EXPIRATION_DATE = "^20[0-9]{2}\\/[01][0-9]$"
        val REGEX_CREDIT_CARD_SECURITY_CODE_DEFAULT = "^[0-9]{3,4}$"
        // A letter, then letters or a separator followed by a letter or space. The possessive
        // repeat never backtracks, so a rejected name fails at once.
        val REGEX_PERSON_NAME = "^[a-zA-Z]([a-zA-Z]|[',. -][a-zA-Z ])*+$"
        val REGEX_PERSON_DNI = "^.+$"
        val REGEX_PERSON_PHONE = "^\\(?\\+?[0-9]{1,4}?\\)?[0-9]{6,12}$"
        val REGEX_PERSON_EMAIL = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"
    }

    // The EditText is expected to sit inside a TextInputLayout (EditText -> FrameLayout -> TextInputLayout)
    val inputLayout: TextInputLayout? = try {
        // A null parent or a different parent type leaves inputLayout null, and errors then show
        // only on the EditText.
        editText.parent.parent as TextInputLayout
    } catch (e: Exception) {
        null
    }
    /**
     * Checked against the text at construction, so empty text is invalid unless the regex accepts
     * it.
     */
    var isValid: Boolean = isValidMatch()
    var messageError: String =
        String.format(editText.context.getString(R.string.msg_error_format_input_invalid), inputLayout?.hint ?: "")

    init {

        editText.setOnFocusChangeListener { _, hasFocus ->
            isValid = isValidMatch()
            // The error is shown only when the field is left.
            if (!hasFocus && !isValid) showError()
        }

        editText.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {
                hideError()
                // Any key clears the error; returning false lets the key still reach the field.
                return false
            }
        })

    }

    private fun isValidMatch(): Boolean {
        return Pattern.compile(regexValidator).matcher(editText.text).matches()
    }

    private fun showError() {
        inputLayout?.isErrorEnabled = true
        editText.error = messageError
    }

    private fun hideError() {
        inputLayout?.isErrorEnabled = false
        editText.error = null
    }
}
