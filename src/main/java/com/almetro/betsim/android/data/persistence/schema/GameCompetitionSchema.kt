/*
 * Holds the table and column names for stored game competitions, so queries, entities and
 * migrations share one spelling of each name.
 */
package com.almetro.betsim.android.data.persistence.schema

object GameCompetitionSchema
{
  const val TABLE_NAME = "game_competition"

  const val ATTR_ID                  = "id"
  // Refers to a game by its id; nothing here declares a foreign key.
  const val ATTR_GAME_ID             = "game_id"
  const val ATTR_NAME                = "name"
  const val ATTR_DESCRIPTION         = "description"
  const val ATTR_IMAGE               = "image"
  const val ATTR_STATUS              = "status"
  const val ATTR_DATE_OPEN           = "date_open"
  const val ATTR_DATE_FINISH         = "date_finish"
  const val ATTR_REWARD_CONTRACT     = "reward_contract"
  const val ATTR_PLAY_URL            = "play_url"
  const val ATTR_TOTAL_USERS         = "total_users"
  const val ATTR_CREATED_AT          = "created_at"
}
