/*
 * Names the game table and its columns as compile-time constants, so they can be placed inside
 * const SQL strings such as the version 2 migration's ALTER statement.
 */
package com.almetro.betsim.android.data.persistence.schema

/**
 * Schema of table `game`.
 */
object GameSchema
{
  const val TABLE_NAME = "game"

  const val ATTR_ID           = "id"
  const val ATTR_POSITION     = "position"
  // The value is an SQL keyword, so raw SQL that uses this column must quote it.
  const val ATTR_ORDER        = "order"
  const val ATTR_NAME         = "name"
  // Databases created at version 1 gain this column through MigrationV1ToV2, filled with a
  // default.
  const val ATTR_ORIENTATION  = "orientation"
  const val ATTR_DESCRIPTION  = "description"
  const val ATTR_IMAGE        = "image"
  const val ATTR_PLAY_URL     = "play_url"
  const val ATTR_RATIO_SCORE  = "ratio_score"
  const val ATTR_RATIO_GROWTH = "ratio_growth"
  const val ATTR_RATIO_REWARD = "ratio_reward"
  const val ATTR_LANG         = "lang"
  const val ATTR_ACTIVE       = "active"
  const val ATTR_CREATED_AT   = "created_at"
}
