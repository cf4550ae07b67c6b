/*
 * Runs when the tutorial finishes and marks it complete in the fragment's view model.
 */
package com.almetro.betsim.android.ui.fragments

internal class TutorialCompleteCallback(private val tutorial: TutorialStep) : () -> Unit {
    override fun invoke() {
        tutorial.fragment.viewModel.completeTutorial()
    }
}
