package com.almetro.betsim.android

import android.widget.TabHost
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowViewGroup

/**
 * Lets the framework's own TabHost run under Robolectric (robolectric.properties): the built-in
 * shadow never fills the tab bar, which Explore and My Bets read.
 */
@Implements(TabHost::class)
class RealTabHost : ShadowViewGroup()

@Implements(TabHost.TabSpec::class)
class RealTabSpec
