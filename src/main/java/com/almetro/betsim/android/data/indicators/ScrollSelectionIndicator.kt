package com.almetro.betsim.android.data.indicators

/**
 * The explore list's last scroll position and expanded group; 0 means nothing saved.
 */
object ScrollSelectionIndicator {
    var itemPositionPrevious: Int = 0
    var groupPositionVisible: Int = 0
}
