/*
 * Shows a one-time onboarding dialog for a feature, with a title string and a Lottie animation.
 * show() asks UserProfileManager whether featureTag is already recorded and returns without
 * showing if it is. Only the submit button records the tag and updates the profile, then
 * dismisses. Closing the dialog any other way leaves the tag unrecorded, so it can appear again.
 */
package com.almetro.betsim.android.ui.dialogs

import android.widget.TextView
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.airbnb.lottie.LottieAnimationView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.managers.UserProfileManager
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)

class OnBoardingFeatureDialog(
    @StringRes
    private val title: Int,
    @RawRes
    private val featureAnimationRawRes: Int,
    private val featureTag: String
) : BaseDialog<BaseViewModel>(R.layout.dialog_onboarding_feature) {
    private val textTitle: TextView by lazy { findViewById(R.id.textView_dialogOnBoardingFeature_textTitle) }
    private val animationView: LottieAnimationView by lazy { findViewById(R.id.lottieAnimationView_dialogOnBoardingFeature_lottieAnimation) }
    private val buttonSubmit: TextView by lazy { findViewById(R.id.button_dialogOnBoardingFeature_buttonSubmit) }
    private val userProfileManager = UserProfileManager

    override fun onView() {
        super.onView()
        // The title is a string resource id, resolved to text only when the view is set up.
        textTitle.text = getString(title)
        animationView.setAnimation(featureAnimationRawRes)
    }

    override fun onListener() {
        super.onListener()
        buttonSubmit.setOnClickListener { onClickSubmit() }
    }

    private fun onClickSubmit() {
        completeShowFeature()
        dismiss()
    }

    override fun show(fragmentManager: FragmentManager) {
        // This skips super.show entirely, so a feature that has already been shown never reaches
        // the fragment manager.
        if(isShowedFeature()) return
        super.show(fragmentManager)
    }

    private fun isShowedFeature() = userProfileManager.isShowedTutorial(featureTag)

    private fun completeShowFeature(){
        // The tag is added before updateUserProfile, so it is already recorded when the profile
        // update runs.
        userProfileManager.addTutorialTag(featureTag)
        userProfileManager.updateUserProfile()
    }

}
