/*
 * Provides a two-segment toggle whose state lives in isChecked and flips on every tap, whichever
 * segment is tapped. After inflating its layout and applying optional left and right labels, the
 * constructor wires both click listeners. Each toggle first reports the new state to the single
 * registered listener and then restyles the segments, so the highlighted one follows the state.
 */
package com.almetro.betsim.android.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.getColorSafe

class SwitchButton : LinearLayout {
    private val buttonLeft: TextView
    private val buttonRight: TextView
    private var onSwitchListener: ((enabled: Boolean) -> Unit)? = null
    /**
     * Writing this directly changes neither the segment styling nor the listener; only
     * onClickSwitch does both.
     */
    var isChecked: Boolean = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
            inflate(R.layout.custom_view_switch_button, this@SwitchButton, true)
            orientation = HORIZONTAL

            buttonLeft = findViewById(R.id.button_customViewSwitchButton_buttonLeft)
            buttonRight = findViewById(R.id.button_customViewSwitchButton_buttonRight)

            attributeSet?.let {
                val typeArray = context.obtainStyledAttributes(it, R.styleable.SwitchButton, 0, 0)
                // A missing label attribute falls back to the ui_text_expected string resource.
                val labelLeft = resources.getText(typeArray.getResourceId(R.styleable.SwitchButton_labelLeft, R.string.ui_text_expected))
                val labelRight = resources.getText(typeArray.getResourceId(R.styleable.SwitchButton_labelRight, R.string.ui_text_expected))

                buttonLeft.text = labelLeft
                buttonRight.text = labelRight

                typeArray.recycle()
            }
        }

        initializeListeners()
    }

    /**
     * Forces the state to true and then toggles it, so the switch always ends unchecked, with the
     * left segment highlighted and the listener receiving false.
     */
    fun unCheck() {
        isChecked = true
        onClickSwitch()
    }

    private fun initializeListeners() {
        buttonRight.setOnClickListener { onClickSwitch() }
        buttonLeft.setOnClickListener { onClickSwitch() }
    }

    private fun onClickSwitch() {
        isChecked = !isChecked

        onSwitchListener?.let { it(isChecked) }

        // Checked gives the right segment the enable background and light text; unchecked gives
        // that look to the left segment instead.
        if (isChecked) {
            buttonRight.setTextColor(context.getColorSafe(R.color.textLight))
            buttonLeft.setTextColor(context.getColorSafe(R.color.colorPrimary))
            buttonRight.setBackgroundResource(R.drawable.shape_background_button_switch_enable)
            buttonLeft.setBackgroundResource(R.drawable.shape_transparent)
        } else {
            buttonRight.setTextColor(context.getColorSafe(R.color.colorPrimary))
            buttonLeft.setTextColor(context.getColorSafe(R.color.textLight))
            buttonRight.setBackgroundResource(R.drawable.shape_transparent)
            buttonLeft.setBackgroundResource(R.drawable.shape_background_button_switch_enable)
        }
    }

    /**
     * Replaces any previously set listener, since only one is held.
     */
    fun setOnSwitchListener(listener: ((enabled: Boolean) -> Unit)) {
        this.onSwitchListener = listener
    }
}
