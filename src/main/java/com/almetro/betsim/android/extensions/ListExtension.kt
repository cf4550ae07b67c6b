/*
 * Stamps every element with the chosen attribute, then returns a new list in the elements' natural
 * order.
 */
package com.almetro.betsim.android.extensions

import com.almetro.betsim.android.data.network.models.betfair.EventType

fun MutableList<EventType>.sortBy(attribute: EventType.SortBy): List<EventType> {
    this.forEach { it.sortBy = attribute }
    return this.sorted()
}
