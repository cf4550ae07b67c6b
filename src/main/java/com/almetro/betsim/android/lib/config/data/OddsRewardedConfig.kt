/*
 * Bundles min, max and bonus doubles into one immutable value with data-class equality.
 */
package com.almetro.betsim.android.lib.config.data

data class OddsRewardedConfig(val min: Double, val max: Double, val bonus: Double)
