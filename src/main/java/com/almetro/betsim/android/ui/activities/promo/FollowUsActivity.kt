/*
 * Wires three social-media buttons so that each tap opens a web address held in string resources.
 * The screen needs no view model data, so the view and response hooks are left empty and only the
 * listener hook does work.
 */
package com.almetro.betsim.android.ui.activities.promo

import androidx.appcompat.widget.AppCompatButton
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.openUrl
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)
class FollowUsActivity : BaseActivity<BaseViewModel>(
    R.layout.content_follow_us
) {

    override fun onViews() {}
    override fun onResponse() {}
    override fun onListeners() {
        // The nullable lookup and safe call let the layout leave out any of the three buttons
        // without a crash. A missing button simply gets no listener.
        findViewById<AppCompatButton?>(R.id.materialButton_activityFollowUs_buttonFacebook)?.setOnClickListener {
            openUrl(getString(R.string.attr_social_url_facebook))
        }
        findViewById<AppCompatButton?>(R.id.materialButton_activityFollowUs_buttonTwitter)?.setOnClickListener {
            openUrl(getString(R.string.attr_social_url_twitter))
        }
        findViewById<AppCompatButton?>(R.id.materialButton_activityFollowUs_buttonInstagram)?.setOnClickListener {
            openUrl(getString(R.string.attr_social_url_instagram))
        }
    }
}
