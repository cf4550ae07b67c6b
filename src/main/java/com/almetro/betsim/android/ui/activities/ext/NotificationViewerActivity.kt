/*
 * Shows a notification's title, description and optional image, all read from the launching
 * intent's extras in onViews. A missing title hides the title view. When an image URL is present,
 * the description and icon are hidden and the image view is shown. A loader dialog then stays up
 * until LoadImageFromUrlTask calls its completion callback. Listeners and responses are left
 * empty.
 */
package com.almetro.betsim.android.ui.activities.ext

import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromUrlTask
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)
class NotificationViewerActivity : BaseActivity<BaseViewModel>(R.layout.content_notification_viewer) {

    /**
     * These fields are set only in onViews from intent extras, and stay null until then.
     */
    var title: String? = null
    var description: String? = null
    var imageUrl: String? = null
    /**
     * Each missing int extra defaults to 0, so 0 stands for an absent id.
     */
    var eventId: Int = 0
    var competitionId: Int = 0
    var eventTypeId: Int = 0

    override fun onViews() {
        title = intent.getStringExtra("title")
        description = intent.getStringExtra("description")
        imageUrl = intent.getStringExtra("imageUrl")
        eventTypeId = intent.getIntExtra("event_type_id", 0)
        competitionId = intent.getIntExtra("competition_id", 0)
        eventId = intent.getIntExtra("event_id", 0)

        // findViewById returns a platform type here, so the `!!` asserts that the layout contains
        // notify_title.
        if (title != null) findViewById<TextView>(R.id.notify_title).text = title
        else findViewById<TextView>(R.id.notify_title)!!.gone()

        // This is set without a null check, so a missing description leaves the view with no text.
        findViewById<TextView>(R.id.notify_description).text = description

        // The image takes the place of both the description text and the icon.
        if (imageUrl != null) {
            findViewById<TextView>(R.id.notify_description).gone()
            findViewById<ImageView>(R.id.notify_icon).gone()
            findViewById<ImageView>(R.id.notify_image).visible()

            // The loader is dismissed only through callbackComplete, so the task must invoke it
            // for the dialog to close.
            showDialogLoader()

            LoadImageFromUrlTask(findViewById(R.id.notify_image), callbackComplete = {
                dismissDialogLoader()
            }).execute(imageUrl!!)
        }

        if (eventId != 0 && competitionId != 0) {

        }
    }

    override fun onResponse() {}

    override fun onListeners() {}

}
