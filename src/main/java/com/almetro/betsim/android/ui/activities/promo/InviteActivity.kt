/*
 * Shows the invite-friends promo screen: the bonus amount, the reward rate and the user's invite
 * code. When the views are set up, two config values are read from the view model and cached in
 * fields, and the text is then built from them. Tapping the code copies it to the clipboard and
 * confirms with a toast. A background image is loaded from a storage reference by a separate task.
 */
package com.almetro.betsim.android.ui.activities.promo

import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.InviteViewModel
import kotlin.math.ceil

@RequireViewModel(InviteViewModel::class)
class InviteActivity : BaseActivity<InviteViewModel>(
    R.layout.content_invite,
    R.id.menu_main_item_invite,
    R.string.ui_item_menu_invite_friends
) {
    /**
     * Share of the invitee's earnings offered as a reward, stored as a fraction and shown as a
     * rounded-up percentage.
     */
    private var inviteRate = 0f
    /**
     * Currency amount granted for an invite; it also selects the plural form of the currency text.
     */
    private var inviteBonus = 0
    private val BACKGROUND_REF = "images/decorators/background_invite_friends.jpg"

    override fun onViews() {
        // Both config values are cast to Number, so any numeric type is accepted, but a missing or
        // non-numeric value throws here.
        inviteRate = (viewModel.getConfig("invite_rate") as Number).toFloat()
        inviteBonus = (viewModel.getConfig("invite_bonus") as Number).toInt()
        // Must run after the two reads above, because the promo texts are formatted from these
        // fields.
        renderData()
    }

    override fun onListeners() {
        findViewById<TextView>(R.id.invite_code).setOnClickListener {
            onClickCopyInviteCode()
        }
    }

    private fun renderData() {
        // Background
        findViewById<ImageView>(R.id.background_image).let {
            LoadImageFromRefFirebaseTask(it, BACKGROUND_REF).execute()
        }

        // The plural resource is picked by the raw bonus count, while the shown figure comes from
        // Util.formatValue.
        findViewById<TextView>(R.id.msg_code_description).text = String.format(
            getString(R.string.msg_invite_friends_promo_description),
            resources.getQuantityString(
                R.plurals.currency_value,
                inviteBonus,
                Util.formatValue(inviteBonus.toLong())
            )
        )
        // The rate is turned into a percentage and rounded up. For example, 0.125 becomes 12.5,
        // then 13, and is shown as "13%".
        findViewById<TextView>(R.id.msg_promo_legend).text = String.format(
            getString(R.string.msg_invite_friends_promo_legend),
            resources.getQuantityString(
                R.plurals.currency_value,
                inviteBonus,
                Util.formatValue(inviteBonus.toLong())
            ),
            ceil((inviteRate * 100).toDouble()).toInt().toString() + "%"
        )
        findViewById<TextView>(R.id.invite_code).text = viewModel.getInviteCode()
    }

    private fun onClickCopyInviteCode() {
        // The code is read from the view model again on each tap rather than taken from the
        // TextView.
        Util.copyToClipboard(this, viewModel.getInviteCode())
        showToast(R.string.msg_action_code_copied)
    }

    override fun onResponse() {}
}
