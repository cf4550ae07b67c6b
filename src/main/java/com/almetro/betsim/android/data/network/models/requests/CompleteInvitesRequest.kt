/*
 * Immutable request value pairing a user id, an invite code and a bonus rate.
 */
package com.almetro.betsim.android.data.network.models.requests

data class CompleteInvitesRequest(
    val userId: String,
    val inviteCode: String,
    val bonusRate: Int
)
