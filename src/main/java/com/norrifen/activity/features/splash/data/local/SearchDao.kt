/*
 * Stores and reads recent searches in the SearchableCatalogueItem table. SearchableItemDaoImpl
 * implements SearchDao directly with Room's runtime classes. saveRecent writes one row inside a
 * transaction. recent reads rows whose timeStamp is above zero, newest first, up to a limit.
 */
package com.norrifen.activity.features.splash.data.local

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchEntity

/** The recent searches: features opened from search, newest first. */
interface SearchDao {
    fun saveRecent(entity: SearchEntity)

    fun recent(limit: Int): List<SearchEntity>
}

/** Written as Room's processor would write it for SearchDao. */
class SearchableItemDaoImpl(private val db: RoomDatabase) : SearchDao {

    private val insertion = object : EntityInsertionAdapter<SearchEntity>(db) {
        // With OR REPLACE, a row that clashes with an existing key replaces the old row instead of
        // failing.
        override fun createQuery() = "INSERT OR REPLACE INTO `SearchableCatalogueItem` (`Feature`,`LoginLevel`,`LineType`," +
            "`PackageType`,`MustHaveActiveLine`,`keywordsEn`,`keywordsAr`,`targetID`,`timeStamp`,`savable`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: SearchEntity) {
            // SQLite placeholders are 1-based, so the eight strings bind to placeholders 1 to 8.
            // This list must follow the column order of the INSERT.
            listOf(entity.feature, entity.loginLevel, entity.lineType, entity.packageType, entity.mustHaveActiveLine,
                entity.keywordsEn, entity.keywordsAr, entity.targetID).forEachIndexed { i, value -> statement.bindString(i + 1, value) }
            statement.bindLong(9, entity.timeStamp)
            // The boolean is stored as 1 or 0, and entity reads it back as true for any value
            // other than 0.
            statement.bindLong(10, if (entity.savable) 1 else 0)
        }
    }

    override fun saveRecent(entity: SearchEntity) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        db.assertNotSuspendingTransaction()
        db.runInTransaction { insertion.insert(entity) }
    }

    override fun recent(limit: Int): List<SearchEntity> {
        // Rows with a timeStamp of 0 or less are never returned. Under SQLite's LIMIT rules, a
        // limit of 0 returns nothing and a negative limit returns every row.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM SearchableCatalogueItem WHERE timeStamp > 0 ORDER BY timeStamp DESC LIMIT ?", 1)
        query.bindLong(1, limit.toLong())
        db.assertNotSuspendingTransaction()
        val cursor = DBUtil.query(db, query, false, null)
        try {
            // toList reads every row before finally closes the cursor. A lazy sequence read after
            // the close would fail.
            return generateSequence { if (cursor.moveToNext()) entity(cursor) else null }.toList()
        } finally {
            cursor.close()
            // Releasing returns the query object to Room's pool, so it must not be used after
            // this.
            query.release()
        }
    }

    private fun entity(c: Cursor): SearchEntity {
        // Columns are found by name, and a missing column throws.
        fun text(column: String) = c.getString(CursorUtil.getColumnIndexOrThrow(c, column))
        return SearchEntity(text("Feature"), text("LoginLevel"), text("LineType"), text("PackageType"), text("MustHaveActiveLine"),
            text("keywordsEn"), text("keywordsAr"), text("targetID"), c.getLong(CursorUtil.getColumnIndexOrThrow(c, "timeStamp")),
            c.getInt(CursorUtil.getColumnIndexOrThrow(c, "savable")) != 0)
    }
}
