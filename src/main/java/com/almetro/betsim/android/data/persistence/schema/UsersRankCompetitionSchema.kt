/*
 * Names the per-competition ranking table; userId and competitionId are camelCase while created_at
 * is snake_case, so spell each name through these constants.
 */
package com.almetro.betsim.android.data.persistence.schema

object UsersRankCompetitionSchema
{
  const val TABLE_NAME = "users_rank_competition"

  const val ATTR_ID             = "id"
  const val ATTR_USER_ID        = "userId"
  const val ATTR_NAME           = "name"
  const val ATTR_IMAGE          = "image"
  const val ATTR_COMPETITION_ID = "competitionId"
  const val ATTR_SCORE          = "score"
  const val ATTR_COUNTRY        = "country"
  const val ATTR_CREATED_AT     = "created_at"
}
