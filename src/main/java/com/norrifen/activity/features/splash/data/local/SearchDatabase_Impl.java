/*
 * Provides the Room database for a single SearchableCatalogueItem table, with schema version 1.
 * createOpenHelper wraps a delegate that creates, drops, validates and opens that table, then
 * passes it to the configured SQLite helper factory. Every execSQL call takes one of two routes:
 * platform SQLiteDatabase instances go through New Relic's SQLiteInstrumentation, and other
 * SupportSQLiteDatabase implementations call execSQL directly. The invalidation tracker watches
 * the same table, clearAllTables empties it, and searchDao lazily builds one shared DAO.
 */
package com.norrifen.activity.features.splash.data.local;

import android.database.sqlite.SQLiteDatabase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@Instrumented
public final class SearchDatabase_Impl extends SearchDatabase {
    /**
     * Cached DAO instance. It is volatile so the lock-free read in searchDao sees a fully
     * constructed object published by another thread.
     */
    private volatile SearchDao _searchDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built for schema version 1. The first hash string passed after it equals
        // the identity hash that createAllTables writes into room_master_table.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Platform databases are routed through New Relic's SQL instrumentation
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // Feature is the sole primary key and every column is NOT NULL. IF NOT EXISTS
                    // lets this run again on an existing file without error.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `SearchableCatalogueItem` (`Feature` TEXT NOT NULL, `LoginLevel` TEXT NOT NULL, `LineType` TEXT NOT NULL, `PackageType` TEXT NOT NULL, `MustHaveActiveLine` TEXT NOT NULL, `keywordsEn` TEXT NOT NULL, `keywordsAr` TEXT NOT NULL, `targetID` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `savable` INTEGER NOT NULL, PRIMARY KEY(`Feature`))");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS `SearchableCatalogueItem` (`Feature` TEXT NOT NULL, `LoginLevel` TEXT NOT NULL, `LineType` TEXT NOT NULL, `PackageType` TEXT NOT NULL, `MustHaveActiveLine` TEXT NOT NULL, `keywordsEn` TEXT NOT NULL, `keywordsAr` TEXT NOT NULL, `targetID` TEXT NOT NULL, `timeStamp` INTEGER NOT NULL, `savable` INTEGER NOT NULL, PRIMARY KEY(`Feature`))");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // room_master_table holds the schema identity hash that later opens compare
                    // against.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                }
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    // INSERT OR REPLACE on a fixed id keeps exactly one row, so rerunning
                    // overwrites it instead of adding a duplicate.
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b60c4cd79cf2ba18f5133f1d81815c89')");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b60c4cd79cf2ba18f5133f1d81815c89')");
                }
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("DROP TABLE IF EXISTS `SearchableCatalogueItem`");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DROP TABLE IF EXISTS `SearchableCatalogueItem`");
                }
                // Callbacks hear about the destructive migration only after the table is gone. A
                // null callback list is simply skipped.
                if (SearchDatabase_Impl.this.mCallbacks != null) {
                    int size = SearchDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        SearchDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (SearchDatabase_Impl.this.mCallbacks != null) {
                    int size = SearchDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        SearchDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored and the tracker initialised before user callbacks run, so
                // callback code already finds both in place.
                SearchDatabase_Impl.this.mDatabase = _db;
                SearchDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (SearchDatabase_Impl.this.mCallbacks != null) {
                    int size = SearchDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        SearchDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room's helper drops full-text-search sync triggers before any migration step
                // runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // No post-migration work is needed for this schema.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected schema. The Column arguments are name, type, notNull,
                // primary key position, default value and origin. Only Feature has position 1, and
                // the other nine columns use 0 as non-key. The capacity of 10 matches the ten
                // columns.
                HashMap<String, TableInfo.Column> _columnsSearchableCatalogueItem = new HashMap<>(10);
                _columnsSearchableCatalogueItem.put("Feature", new TableInfo.Column("Feature", "TEXT", true, 1, null, 1));
                _columnsSearchableCatalogueItem.put("LoginLevel", new TableInfo.Column("LoginLevel", "TEXT", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("LineType", new TableInfo.Column("LineType", "TEXT", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("PackageType", new TableInfo.Column("PackageType", "TEXT", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("MustHaveActiveLine", new TableInfo.Column("MustHaveActiveLine", "TEXT", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("keywordsEn", new TableInfo.Column("keywordsEn", "TEXT", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("keywordsAr", new TableInfo.Column("keywordsAr", "TEXT", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("targetID", new TableInfo.Column("targetID", "TEXT", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
                _columnsSearchableCatalogueItem.put("savable", new TableInfo.Column("savable", "INTEGER", true, 0, null, 1));
                // Empty foreign key and index sets mean the table on disk must also have none, or
                // the comparison fails.
                HashSet<TableInfo.ForeignKey> _foreignKeysSearchableCatalogueItem = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesSearchableCatalogueItem = new HashSet<>(0);
                TableInfo _infoSearchableCatalogueItem = new TableInfo("SearchableCatalogueItem", _columnsSearchableCatalogueItem, _foreignKeysSearchableCatalogueItem, _indicesSearchableCatalogueItem);
                // Reads the table's actual structure from the open file so it can be compared
                // field by field with the expected TableInfo.
                TableInfo _existingSearchableCatalogueItem = TableInfo.read(_db, "SearchableCatalogueItem");
                if (_infoSearchableCatalogueItem.equals(_existingSearchableCatalogueItem)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                // The message names the entity class and prints both the expected and the found
                // layout, so a mismatch can be diagnosed from the error alone.
                return new RoomOpenHelper.ValidationResult(false, "SearchableCatalogueItem(com.norrifen.activity.features.dashboard.view.dashboard.model.SearchEntity).\n Expected:\n" + _infoSearchableCatalogueItem + "\n Found:\n" + _existingSearchableCatalogueItem);
            }
        }, "b60c4cd79cf2ba18f5133f1d81815c89", "72b3a4c15ef6d45de35aa426e6d79d81");
        // openHelper is registered as the callback, so the SQLite layer's create, upgrade and open
        // events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps stay empty and only
        // SearchableCatalogueItem is tracked.
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "SearchableCatalogueItem");
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Refuses to run on the main thread because the delete, checkpoint and VACUUM below can
        // block.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs inside a transaction. If it throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the delete back.
            super.beginTransaction();
            if (!((Object) _db instanceof SQLiteDatabase)) {
                _db.execSQL("DELETE FROM `SearchableCatalogueItem`");
            } else {
                SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "DELETE FROM `SearchableCatalogueItem`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This runs in finally, so it happens even after a failed delete. The checkpoint
            // flushes the write-ahead log into the main file before VACUUM. The cursor is closed
            // at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // an outer one.
            if (!_db.inTransaction()) {
                if (!((Object) _db instanceof SQLiteDatabase)) {
                    _db.execSQL("VACUUM");
                } else {
                    SQLiteInstrumentation.execSQL((SQLiteDatabase) (Object) _db, "VACUUM");
                }
            }
        }
    }

    @Override // com.norrifen.activity.features.splash.data.local.SearchDatabase
    public SearchDao searchDao() {
        SearchDao searchDao;
        // Fast path: once the DAO exists, it is returned without taking the lock.
        if (this._searchDao != null) {
            return this._searchDao;
        }
        // The null check is repeated under the lock, so two threads that both saw null still
        // create only one SearchableItemDaoImpl.
        synchronized (this) {
            if (this._searchDao == null) {
                this._searchDao = new SearchableItemDaoImpl(this);
            }
            searchDao = this._searchDao;
        }
        return searchDao;
    }
}
