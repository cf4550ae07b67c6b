/*
 * Click callback for an EventType; its default body does nothing, so overriding is optional.
 */
package com.almetro.betsim.android.ui.interfaces

import com.almetro.betsim.android.data.network.models.betfair.EventType

interface OnClickEventTypeListener{
    fun onClick(eventType: EventType){

    }
}
