/*
 * Declares a Room database at schema version 1 whose only entity is SearchEntity, with queries
 * reached through searchDao.
 */
package com.norrifen.activity.features.splash.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.norrifen.activity.features.dashboard.view.dashboard.model.SearchEntity

@Database(entities = [SearchEntity::class], version = 1,exportSchema = false)
abstract class SearchDatabase : RoomDatabase() {
    abstract fun searchDao():SearchDao
}
