/*
 * Holds the supported language codes and turns them into display names from string resources. list
 * and getListName give the same five codes in the same order, so their indexes line up.
 */
package com.almetro.betsim.android.lib.config.data

import android.content.Context

object Language {
    const val LANG_ES: String = "es"
    const val LANG_EN: String = "en"
    const val LANG_PT: String = "pt"
    const val LANG_IN: String = "in"
    const val LANG_INDONESIAN_ALT: String = "id"
    const val LANG_NL: String = "nl"

    // Count
    const val COUNT_LANGUAGES: Int = 5

    /**
     * Gives null for every code except LANG_NL, because the map holds one entry.
     */
    fun getAuthors(lang: String): String? {
        return mutableMapOf(LANG_NL to "Pieter Jansen")[lang]
    }

    val list: Array<String> get() {
        return arrayOf(LANG_ES, LANG_EN, LANG_PT, LANG_IN, LANG_NL)
    }

    fun getListName(context: Context): Array<String> {
        return arrayOf(getName(context, LANG_ES), getName(context, LANG_EN), getName(context, LANG_PT), getName(context, LANG_IN), getName(context, LANG_NL))
    }

    fun getName(context: Context, code: String): String {
        var name: String = code
        try {
            // Reads in the device's current locale, not the one given by code; on any exception
            // the code itself is returned.
            val id = context.resources.getIdentifier("attr_language_${code.toLowerCase()}", "string", context.packageName)
            name = context.resources.getString(id)
        } catch (e: Exception) {}
        return name
    }

    fun parseLang(lang: String): String {
        // in, in any letter case, becomes id; every other code passes through unchanged.
        return if (lang.equals(LANG_IN, ignoreCase = true)) LANG_INDONESIAN_ALT else lang
    }
}
