/*
 * Upgrades the database from version 1 to version 2 by adding an orientation column to the game
 * table.
 */
package com.almetro.betsim.android.data.persistence.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.almetro.betsim.android.data.enums.miscellaneous.GameOrientation
import com.almetro.betsim.android.data.persistence.schema.GameSchema

object MigrationV1ToV2: Migration(1, 2)
{
  override fun migrate(database: SupportSQLiteDatabase)
  {
    // SQLite requires a default when adding a NOT NULL column, so existing rows receive
    // GameOrientation.BOTH's id.
    database.execSQL("$SQL DEFAULT ${GameOrientation.BOTH.id} NOT NULL")
  }

  private const val SQL = "ALTER TABLE ${GameSchema.TABLE_NAME} ADD COLUMN ${GameSchema.ATTR_ORIENTATION} INTEGER"
}
