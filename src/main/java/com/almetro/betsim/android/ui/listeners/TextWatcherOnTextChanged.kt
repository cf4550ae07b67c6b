/*
 * Turns a TextWatcher into a single lambda that receives the new text only when an edit makes it
 * longer.
 */
package com.almetro.betsim.android.ui.listeners

import android.text.Editable
import android.text.TextWatcher

class TextWatcherOnTextChanged(val onTextChanged: (String) -> Unit): TextWatcher {
    /**
     * Snapshot taken in beforeTextChanged so onTextChanged can compare lengths.
     */
    var textBefore = ""

    override fun beforeTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        textBefore = text.toString()
    }

    override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
        // Only reports changes where the text got longer
        if(textBefore.length < text.length){
            onTextChanged.invoke(text.toString())
        }
    }

    override fun afterTextChanged(text: Editable?) {

    }
}
