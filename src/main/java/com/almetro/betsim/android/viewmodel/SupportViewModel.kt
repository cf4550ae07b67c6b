package com.almetro.betsim.android.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.almetro.betsim.android.extensions.on
import com.almetro.betsim.android.lib.admin.support.TopicFAQ
import com.almetro.betsim.android.ui.activities.ControllerApplicationActivity

class SupportViewModel(activity: ControllerApplicationActivity): BaseViewModel(activity)
{
    private val liveDataTopicFaqs = MutableLiveData<List<TopicFAQ>>()
    /**
     * Topics that arrive before a callback is registered are dropped.
     */
    private var onCallbackTopicFaqs: (List<TopicFAQ>) -> Unit = {}

    fun requestGetTopicFaqs()
    {
        // A result reaches the caller only through liveDataTopicFaqs. A failure stores null, which
        // leads to a retry.
        adminManager.getSupportTopicFAQs(
                activity as LifecycleOwner,
                { liveDataTopicFaqs.value = it },
                { liveDataTopicFaqs.value = null }
        )
        // A missing value triggers a new request; otherwise the topics are handed to the callback.
        on(
            liveDataTopicFaqs,
            activity,
            { requestGetTopicFaqs() },
            { onCallbackTopicFaqs(it) }
        )
    }

    /**
     * A new callback replaces the previous one.
     */
    fun onResponseTopicFaqs(onCallback: (List<TopicFAQ>) -> Unit) { onCallbackTopicFaqs = onCallback }
}
