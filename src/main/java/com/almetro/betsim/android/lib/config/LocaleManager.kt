/*
 * setNewLocale changes the given context's resources in place through updateConfiguration and
 * returns that same context, whereas ContextWrapperLocale.wrap builds a new one.
 */
package com.almetro.betsim.android.lib.config

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Switches the resources of a context to a language.
 */
object LocaleManager {
    fun setNewLocale(context: Context, lang: String): Context {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale(lang))
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context
    }
}
