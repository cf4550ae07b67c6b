/*
 * Requests statistics for one event through the analytics manager, which is handed the shared
 * ResponseLiveData. The screen observes responseEventStatsLiveData for the result instead of
 * receiving a return value.
 */
package com.almetro.betsim.android.viewmodel.fragment

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.lifecycle.ResponseLiveData
import com.almetro.betsim.android.data.network.models.responses.EventStatsResponse
import com.almetro.betsim.android.viewmodel.BaseViewModel

class EventStatsViewModel(
    activity: AppCompatActivity
) : BaseViewModel(activity) {

    val responseEventStatsLiveData = ResponseLiveData<EventStatsResponse>()

    fun requestGetEventStats(eventId: Int) {
        analyticsManager.getEventStats(eventId, responseEventStatsLiveData)
    }

}
