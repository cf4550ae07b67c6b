/*
 * Shows one FAQ topic handed over by the launching screen. The topic's name and image fill the
 * header, and its items are bound to an expandable list through FaqAdapter. Any exception raised
 * while doing this becomes a system error toast instead of ending the screen.
 */
package com.almetro.betsim.android.ui.activities.support

import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.ui.adapters.FaqAdapter
import com.almetro.betsim.android.viewmodel.BaseViewModel

@RequireViewModel(BaseViewModel::class)
class FAQActivity   : BaseActivity<BaseViewModel>(
    R.layout.content_faq,
    R.id.menu_main_item_support,
    R.string.ui_item_menu_support) {

    /**
     * Set only inside loadTopic when the "topic" extra is present; reading it before then, or when
     * the extra is missing, throws because the property is lateinit.
     */
    lateinit var topic: TopicFAQ

    override fun onViews() {
        try {
            loadTopic()
        } catch (e: Exception){
            showToast(R.string.msg_error_system_request)
        }
    }

    override fun onListeners() {
    }

    override fun onResponse() {
    }

    private fun loadTopic(){
        // Without the extra the let block is skipped, so the views stay empty and no error toast
        // is shown.
        val topicParcelable: TopicFAQ? = intent.getParcelableExtra("topic")
        topicParcelable?.let {
            topic = it
            findViewById<View>(R.id.topic_layout).findViewById<TextView>(R.id.topic_title).text = topic.name
            LoadImageFromRefFirebaseTask(findViewById<View>(R.id.topic_layout).findViewById<ImageView>(R.id.topic_image), topic.imageRef).execute()
            findViewById<ExpandableListView>(R.id.list_faqs).setAdapter(FaqAdapter(this, topic.items))
            // Opens the first question at once; SupportActivity starts this screen only for topics
            // whose items list is non-empty, so group 0 exists on that path.
            findViewById<ExpandableListView>(R.id.list_faqs).expandGroup(0)
        }
    }
}
