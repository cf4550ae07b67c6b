/*
 * wrap copies the context's configuration, sets the locale on that copy and wraps a configuration
 * context built from it, so the given context's own resources stay unchanged.
 */
package com.almetro.betsim.android.lib.config

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/**
 * A context whose resources use the given locale.
 */
class ContextWrapperLocale(base: Context) : ContextWrapper(base) {
    companion object {
        fun wrap(context: Context, locale: Locale): ContextWrapper {
            val configuration = Configuration(context.resources.configuration)
            configuration.setLocale(locale)
            return ContextWrapperLocale(context.createConfigurationContext(configuration))
        }
    }
}
