package com.almetro.betsim.android.ui.fragments

import com.almetro.betsim.android.ui.listeners.TrackLiveMatchEventChanged
import kotlin.reflect.KProperty

/**
 * Reads and writes the fragment's trackLiveListener directly, so it keeps no separate copy.
 */
internal class TrackLiveListenerProperty(private val fragment: EventMarketsFragment) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): TrackLiveMatchEventChanged? = fragment.trackLiveListener
    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: TrackLiveMatchEventChanged) {
        fragment.trackLiveListener = value
    }
}
