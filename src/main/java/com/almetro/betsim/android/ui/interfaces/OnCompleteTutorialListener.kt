/*
 * Declares one no-argument callback, onComplete, which returns nothing.
 */
package com.almetro.betsim.android.ui.interfaces

interface OnCompleteTutorialListener{
    fun onComplete()
}
