/*
 * Converts a decimal odds value, called fee, into decimal, fractional or American text, and names
 * each odds type from localized string resources. getTypeDisplayFormat picks one of three private
 * formatters by Type.
 */
package com.almetro.betsim.android.lib.config.data

import android.content.Context
import com.almetro.betsim.android.lib.utils.Util
import java.text.DecimalFormat
import java.util.Locale

class Odds {
    enum class Type {
        DECIMAL, FRACTIONAL, AMERICAN
    }

    companion object {
        val list: Array<String> get() {
            return Array(Type.values().size) { index ->
                Type.values().getOrNull(index).toString()
            }
        }

        fun getListName(context: Context, lang: String): Array<String> {
            return Array(Type.values().size) { index ->
                getNameType(context, Type.values().getOrNull(index)!!, lang)
            }
        }

        fun getNameType(context: Context, type: Type, lang: String): String {
            var name: String = type.name
            try {
                val id = context.resources.getIdentifier("attr_odds_type_${type.name.toLowerCase(Locale.ROOT)}", "string", context.packageName)
                name = Util.getLocaleStringResource(context, id, Locale(lang))
            } catch (e: Exception) {}
            return name
        }

        fun getTypeDisplayFormat(fee: Double, type: Type): String {
            return when (type) {
                Type.DECIMAL -> getTypeDisplayDecimal(fee)
                Type.FRACTIONAL -> getTypeDisplayFractional(fee)
                Type.AMERICAN -> getTypeDisplayAmerican(fee)
            }
        }

        private fun getTypeDisplayDecimal(fee: Double): String {
            // 2.5 formats as 2.50 and the regex then drops the trailing zero to give 2.5, while 3
            // becomes 3.00 and then 3.0. The comma swap covers locales that write a decimal comma.
            val formatted = DecimalFormat("#.00").format(fee)
            return formatted.replace(",", ".").replace(".00", ".0").replace(("([0-9]+\\.[0-9])(0)").toRegex(), "$1")
        }

        // Reduces the fraction (fee - 1) * 100 / 100 to lowest terms
        private fun getTypeDisplayFractional(fee: Double): String {
            // Tries every divisor from the starting numerator down to 2, with the range fixed at
            // the start. For fee 2.5 the numerator is 150, and i = 50 divides both to give 3/2.
            // Below 1.02 the loop is empty, so 1.01 gives 1/100.
            var numerator = Math.round((fee - 1) * 100)
            var denominator: Long = 100
            for (i in numerator downTo 2) {
                if (numerator % i == 0L && denominator % i == 0L) {
                    numerator /= i
                    denominator /= i
                }
            }
            return "$numerator/$denominator"
        }

        private fun getTypeDisplayAmerican(fee: Double): String {
            var prefix = ""
            var amount = 0L
            // Fee 2.5 gives +150, and fee 1.5 gives round(100 / 0.5) = 200, shown as -200.
            if (fee >= 2) {
                amount = Math.round((fee - 1) * 100)
                prefix = "+"
            } else {
                amount = (Math.round(100 / (fee - 1)))
                prefix = "-"
            }
            return "$prefix$amount"
        }
    }
}
