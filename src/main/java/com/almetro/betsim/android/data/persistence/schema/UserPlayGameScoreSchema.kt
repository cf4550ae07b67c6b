/*
 * Names the table of users' play scores and its columns, which link each score to a user, a game
 * and a competition.
 */
package com.almetro.betsim.android.data.persistence.schema

object UserPlayGameScoreSchema
{
  const val TABLE_NAME = "user_play_scores"

  const val ATTR_ID             = "id"
  const val ATTR_GAME_ID        = "game_id"
  const val ATTR_SCORE          = "score"
  const val ATTR_USER_ID        = "user_id"
  const val ATTR_COMPETITION_ID = "competition_id"
  const val ATTR_TYPE           = "type"
  const val ATTR_TIME_INIT      = "time_init"
  const val ATTR_TIME_FINISH    = "time_finish"
  const val ATTR_CREATED_AT     = "created_at"
}
