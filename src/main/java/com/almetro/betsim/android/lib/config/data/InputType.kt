/*
 * Lists the input-type options SLIDE and INPUT as raw enum names or as localized labels, both in
 * declaration order. getListName sends each option through getNameType, which finds a string
 * resource by a name built from the option and reads it in the requested language.
 */
package com.almetro.betsim.android.lib.config.data

import android.content.Context
import com.almetro.betsim.android.lib.utils.Util
import java.util.Locale

class InputType {
    enum class Option {
        SLIDE,
        INPUT;
    }

    companion object {
        val list: Array<String> get() {
            return Array(Option.values().size) { index ->
                Option.values().getOrElse(index) { "" }.toString()
            }
        }

        fun getListName(context: Context, lang: String): Array<String> {
            return Array(Option.values().size) { index ->
                getNameType(context, Option.values().getOrElse(index) { Option.SLIDE }, lang)
            }
        }

        fun getNameType(context: Context, option: Option, lang: String): String {
            return try {
                // SLIDE resolves to attr_inputtype_option_slide, and Locale.ROOT keeps the
                // lowercasing independent of the device language.
                val id = context.resources.getIdentifier(
                    "attr_inputtype_option_${option.toString().toLowerCase(Locale.ROOT)}",
                    "string",
                    context.packageName,
                )
                Util.getLocaleStringResource(context, id, Locale(lang))
            } catch (e: Exception) {
                // Falls back to the enum name if the lookup or the localized read throws.
                option.toString()
            }
        }
    }
}
