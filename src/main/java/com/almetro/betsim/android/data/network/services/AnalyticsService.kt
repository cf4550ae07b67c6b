/*
 * Fetches statistics for one event through AnalyticsApi. The call is handed to
 * BaseService.callEnqueue, so the result arrives asynchronously through the success or failure
 * callback.
 */
package com.almetro.betsim.android.data.network.services

import com.almetro.betsim.android.data.network.api.AnalyticsApi
import com.almetro.betsim.android.data.network.models.responses.EventStatsResponse
import com.almetro.betsim.android.data.network.models.responses.ServiceErrorResponse

class AnalyticsService(val api: AnalyticsApi) : BaseService() {
    /**
     * The token goes straight into the API call alongside eventId.
     */
    fun getEventStats(
        eventId: Int,
        token: String,
        onSuccess: (EventStatsResponse) -> Unit,
        onFailure: (ServiceErrorResponse) -> Unit
    ) = callEnqueue(
        api.getEventStats(eventId, token),
        onSuccess,
        onFailure
    )
}
