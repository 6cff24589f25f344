/*
 * Stores reader highlights in one SQLite table, turning each Locator into JSON text on write and
 * parsing it back on read. Inserts replace any row with the same id, deletes match by id, and
 * reads return every parsable highlight for one book id.
 */
package com.gallelio.readium

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.graphics.Color
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

class HighlightDatabase(context: Context) : SQLiteOpenHelper(
  context.applicationContext,
  DATABASE_NAME,
  null,
  DATABASE_VERSION
) {
  /**
   * id is the primary key that both the replace-on-conflict insert and deleteHighlight match on.
   */
  override fun onCreate(db: SQLiteDatabase) {
    db.execSQL(
      """CREATE TABLE highlights (
                id TEXT PRIMARY KEY,
                book_id TEXT NOT NULL,
                locator_json TEXT NOT NULL,
                tint INTEGER NOT NULL,
                note TEXT,
                excerpt TEXT
            )""".trimIndent()
    )
  }

  override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

  fun insertHighlight(highlight: ReadiumHighlight) {
    val values = ContentValues().apply {
      put("id", highlight.id)
      put("book_id", highlight.bookId)
      put("locator_json", highlight.locator.toJSON().toString())
      put("tint", highlight.tint)
      put("note", highlight.note)
      put("excerpt", highlight.excerpt)
    }
    // CONFLICT_REPLACE makes saving an existing id overwrite that row, so an edited highlight
    // needs no separate update call.
    writableDatabase.insertWithOnConflict(
      "highlights",
      null,
      values,
      SQLiteDatabase.CONFLICT_REPLACE
    )
  }

  fun deleteHighlight(id: String) {
    writableDatabase.delete("highlights", "id = ?", arrayOf(id))
  }

  /**
   * The cursor indexes below follow the SELECT column order: 0 id, 1 book_id, 2 locator_json, 3
   * tint, 4 note, 5 excerpt; an unknown book id gives an empty list.
   */
  fun getHighlightsForBook(bookId: String): List<ReadiumHighlight> {
    val highlights = mutableListOf<ReadiumHighlight>()
    readableDatabase.rawQuery(
      "SELECT id, book_id, locator_json, tint, note, excerpt FROM highlights " +
        "WHERE book_id = ?",
      arrayOf(bookId)
    ).use { cursor ->
      while (cursor.moveToNext()) {
        // Rows whose locator cannot be parsed are skipped
        val locator = try {
          // The continue inside the try expression jumps to the next cursor row, so a null from
          // fromJSON drops the row the same way a thrown exception does.
          Locator.fromJSON(JSONObject(cursor.getString(2))) ?: continue
        } catch (e: Exception) {
          continue
        }
        highlights.add(
          ReadiumHighlight(
            id = cursor.getString(0),
            bookId = cursor.getString(1),
            locator = locator,
            tint = cursor.getInt(3),
            note = cursor.getString(4),
            excerpt = cursor.getString(5)
          )
        )
      }
    }
    return highlights
  }

  companion object {
    const val SENTINEL_VALUE = -2659
    val DEFAULT_TINT: Int = Color.parseColor("#FFF59D")

    private const val DATABASE_NAME = "readium_highlights.db"
    private const val DATABASE_VERSION = 1
  }
}
