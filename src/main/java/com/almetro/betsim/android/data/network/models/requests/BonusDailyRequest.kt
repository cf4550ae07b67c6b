/*
 * Immutable request value carrying only the user id for a daily bonus call.
 */
package com.almetro.betsim.android.data.network.models.requests

data class BonusDailyRequest(val userId: String)
