package com.almetro.betsim.android.data.managers

import androidx.appcompat.app.AppCompatActivity
import com.almetro.betsim.android.data.network.models.betfair.Competition
import java.util.ArrayList

private class GetCompetitionsPreProcessor(
    private val activity: AppCompatActivity
) : (ArrayList<Competition>) -> ArrayList<Competition> {
    /**
     * Keep competitions with events and sort them by region name and then by id
     */
    override fun invoke(competitions: ArrayList<Competition>): ArrayList<Competition> {
        // Builds a new list, so the input list keeps its contents and order.
        val arrayResponse = ArrayList<Competition>()
        for (competition in competitions) {
            // Competitions with zero events are dropped.
            if (competition.eventCount != 0) { arrayResponse.add(competition) }
        }
        // Sort by region name and then by id
        arrayResponse.sortWith(
            Comparator<Competition> { first, second ->
                val byRegion = first.getRegionName(activity).compareTo(second.getRegionName(activity))
                // Equal region names fall back to id; for example, two competitions in one region
                // with ids 7 and 3 end up as 3, then 7.
                if (byRegion == 0) {
                    first.id.compareTo(second.id)
                } else {
                    byRegion
                }
            }
        )
        return arrayResponse
    }
}
