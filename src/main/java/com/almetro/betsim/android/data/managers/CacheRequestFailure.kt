package com.almetro.betsim.android.data.managers

/**
 * Default failure callback of a cache request: does nothing.
 */
internal object CacheRequestFailure : () -> Unit {
    override fun invoke() {}
}
