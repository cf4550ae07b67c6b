package com.almetro.betsim.android.app

/**
 * Operations brought by a notification, kept in memory until the app handles them; a value of 0
 * means none is pending.
 */
enum class NotificationType(var value: Int = 0) {
    Retribution;

    companion object {
        fun hasPendingOperation(): Boolean = values().any { it.value != 0 }
    }
}
