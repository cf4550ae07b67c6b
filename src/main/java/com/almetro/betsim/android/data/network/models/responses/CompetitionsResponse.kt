/*
 * Names the paginated reply whose items are GameCompetitionDTO, adding no fields of its own.
 */
package com.almetro.betsim.android.data.network.models.responses

import com.almetro.betsim.android.data.network.models.base.PaginationResponse
import com.almetro.betsim.android.data.network.models.playwin.GameCompetitionDTO

class CompetitionsResponse : PaginationResponse<GameCompetitionDTO>()
