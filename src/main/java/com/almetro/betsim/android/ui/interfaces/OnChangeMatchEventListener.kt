/*
 * Receives match additions and changes as Event.Match values; removal passes no match.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.Event

interface OnChangeMatchEventListener{
    fun onAdded(match: Event.Match)
    fun onChanged(match: Event.Match)
    fun onRemoved()
}
