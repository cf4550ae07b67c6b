package com.almetro.betsim.android.extensions

import java.text.DecimalFormat

/**
 * Builds a DecimalFormat pattern with up to countDecimal optional digits, so trailing zeros are
 * dropped. For example, 3.14159f gives "3.14" and 2.5f gives "2.5", using the default locale's
 * symbols.
 */
fun Float.format(
    countDecimal: Int = 2
): String {
    var pattern = "#."
    for (i in 0 until countDecimal) {
        pattern += "#"
    }
    val decimalFormat = DecimalFormat(pattern)
    return decimalFormat.format(this)
}
