/*
 * Lists the support FAQ topics and opens the chosen one in FAQActivity. onViews shows the progress
 * animation and asks SupportViewModel for the topics, and onResponse registers the callback that
 * receives them. loadTopics then inflates one tappable row per topic and hides the animation. A
 * tap on a topic with no items shows a toast instead of opening the next screen.
 */
package com.almetro.betsim.android.ui.activities.support

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.almetro.betsim.android.R
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.showToast
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.activities.BaseActivity
import com.almetro.betsim.android.viewmodel.SupportViewModel
import java.io.Serializable

@RequireViewModel(SupportViewModel::class)
class SupportActivity : BaseActivity<SupportViewModel>(
    R.layout.content_support,
    R.id.menu_main_item_support,
    R.string.ui_item_menu_support) {

    override fun onViews() {
        findViewById<TextView>(R.id.msg_description).text = Util.getHtmlString(getString(R.string.msg_support_description))
        showProgressBar()
        viewModel.requestGetTopicFaqs()
    }

    override fun onListeners() {
    }

    override fun onResponse() {
        viewModel.onResponseTopicFaqs{
            loadTopics(it)
        }
    }

    private fun loadTopics(topics: List<TopicFAQ>){

        // Rows are appended to content_topics without clearing it, so each delivered list adds its
        // rows after any already there.
        for(topic in topics){
            // Inflated with no parent, so layout_* attributes on the row's root are not applied;
            // addView gives the row the container's default layout params.
            val layoutTopic = layoutInflater.inflate(R.layout.item_support_topic, null)
            layoutTopic.findViewById<TextView>(R.id.topic_title).text = topic.name
            LoadImageFromRefFirebaseTask(layoutTopic.findViewById<View>(R.id.topic_image) as ImageView, topic.imageRef).execute()
            // Each listener captures the topic of its own loop pass, so a tap opens the topic
            // shown in that row.
            layoutTopic.setOnClickListener{
                intentFAQActivity(topic)
            }
            findViewById<LinearLayout>(R.id.content_topics).addView(layoutTopic)
        }
        // Runs after all rows are added, and also for an empty list, so the animation never stays
        // on once a response arrives.
        hideProgressBar()
    }

    private fun intentFAQActivity(topic: TopicFAQ){

        // Stopping here for empty topics keeps FAQActivity from being opened with no group 0 to
        // expand.
        if(topic.items.size == 0){
            showToast(R.string.msg_not_info_topic_faqs)
            return
        }

        val intent = Intent(this, FAQActivity::class.java)
        // The cast selects the Parcelable overload of putExtra, matching FAQActivity's
        // getParcelableExtra("topic").
        intent.putExtra("topic", topic as Parcelable)
        // The cast selects the Serializable overload and throws ClassCastException if the list's
        // runtime class is not Serializable.
        intent.putExtra("itemsFaq", topic.items as Serializable)
        startActivity(intent)
    }

    private fun showProgressBar() {
        findViewById<LottieAnimationView>(R.id.progressbar_bet_simple).visible()
    }

    private fun hideProgressBar() {
        findViewById<LottieAnimationView>(R.id.progressbar_bet_simple).gone()
    }
}
