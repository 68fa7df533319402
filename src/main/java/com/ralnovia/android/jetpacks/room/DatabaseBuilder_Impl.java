/*
 * Backs DatabaseBuilder at schema version 3. createOpenHelper hands SQLite a RoomOpenHelper
 * delegate that creates, drops and validates distance_table and passes open, create and
 * destructive-migration events on to registered callbacks. clearAllTables empties the table, and
 * distanceDao lazily shares one DistanceDaoImpl.
 */
package com.ralnovia.android.jetpacks.room;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import app.dao.DistanceDao;
import app.dao.DistanceDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DatabaseBuilder_Impl extends DatabaseBuilder {
  /**
   * volatile lets the unlocked check in distanceDao see a fully built DAO once another thread has
   * published it.
   */
  private volatile DistanceDao dao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches only distance_table, with no shadow tables or views, so only writes to
    // that table trigger invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "distance_table");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
    // Version 3 must equal the version the migration ends at, or opening an older file finds no
    // path and falls back to a destructive rebuild.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // This column list must stay identical to the one checked in onValidateSchema, or every open fails
        // validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `distance_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `time_stamp` TEXT NOT NULL, `speed` INTEGER NOT NULL, `accuracy` INTEGER NOT NULL, `distanceCovered` TEXT, `speedAvgSoFar` TEXT, `bearingAngle` INTEGER NOT NULL, `sos_active` INTEGER, `is_uploaded` INTEGER NOT NULL)");
        // room_master_table stores the schema's identity hash, which is the same string passed as
        // the first hash argument to RoomOpenHelper. Row 42 is overwritten on each create, so
        // there is only one row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '44a0cd750721b6f6d24a8de79cce6f50')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only distance_table is dropped. Callbacks then learn about the destructive migration
        // with the empty database.
        _db.execSQL("DROP TABLE IF EXISTS `distance_table`");
        // mCallbacks may be null, so each loop over it is guarded.
        if (DatabaseBuilder_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DatabaseBuilder_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DatabaseBuilder_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // The table-creating statements are in createAllTables, so this only notifies callbacks that
      // a fresh database was created.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (DatabaseBuilder_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DatabaseBuilder_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DatabaseBuilder_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Stored before internalInitInvalidationTracker and the callbacks run, so both see this handle.
        DatabaseBuilder_Impl.this.mDatabase = _db;
        DatabaseBuilder_Impl.this.internalInitInvalidationTracker(_db);
        if (DatabaseBuilder_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = DatabaseBuilder_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            DatabaseBuilder_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No work is needed after migrations because validation runs separately.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Before any migration runs, FTS sync triggers are removed so that migration statements do
        // not fire them.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Capacity 11 matches the eleven columns. Each Column lists the name, type affinity,
        // not-null flag, primary-key position, default and origin. Only id has position 1; the
        // rest use 0.
        final HashMap<String, TableInfo.Column> _columnsDistanceTable = new HashMap<String, TableInfo.Column>(11);
        _columnsDistanceTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDistanceTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsDistanceTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsDistanceTable.put("time_stamp", new TableInfo.Column("time_stamp", "TEXT", true, 0, null, 1));
        _columnsDistanceTable.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, 1));
        _columnsDistanceTable.put("accuracy", new TableInfo.Column("accuracy", "INTEGER", true, 0, null, 1));
        // distanceCovered, speedAvgSoFar and sos_active are nullable here, matching the CREATE
        // statement and the columns the migration adds.
        _columnsDistanceTable.put("distanceCovered", new TableInfo.Column("distanceCovered", "TEXT", false, 0, null, 1));
        _columnsDistanceTable.put("speedAvgSoFar", new TableInfo.Column("speedAvgSoFar", "TEXT", false, 0, null, 1));
        _columnsDistanceTable.put("bearingAngle", new TableInfo.Column("bearingAngle", "INTEGER", true, 0, null, 1));
        _columnsDistanceTable.put("sos_active", new TableInfo.Column("sos_active", "INTEGER", false, 0, null, 1));
        _columnsDistanceTable.put("is_uploaded", new TableInfo.Column("is_uploaded", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDistanceTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDistanceTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDistanceTable = new TableInfo("distance_table", _columnsDistanceTable, _foreignKeysDistanceTable, _indicesDistanceTable);
        // Reads the live table structure from the opened file. Any difference in columns, keys or
        // indices fails validation.
        final TableInfo _existingDistanceTable = TableInfo.read(_db, "distance_table");
        if (! _infoDistanceTable.equals(_existingDistanceTable)) {
          // The message shows the expected and found table descriptions so that a mismatch can be
          // located.
          return new RoomOpenHelper.ValidationResult(false, "distance_table(com.ralnovia.android.jetpacks.entities.DistanceModel).\n"
                  + " Expected:\n" + _infoDistanceTable + "\n"
                  + " Found:\n" + _existingDistanceTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "44a0cd750721b6f6d24a8de79cce6f50", "0e1d70ac931ba63d92ae82fe191272c1");
    // The helper gets the configured file name and the open callback, and the factory from the
    // Room configuration builds the actual SQLite helper.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqCfgBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqCfgBuilder.name(configuration.name);
    _sqCfgBuilder.callback(_openCallback);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqCfgBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the delete and VACUUM block.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, and the transaction is ended in finally even when
      // the delete throws.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `distance_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint moves the deleted pages into the main file so VACUUM can reclaim
      // them.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DistanceDao distanceDao() {
    // The fast path avoids locking once the DAO exists. The second check under the lock stops two
    // threads from each creating one.
    if (dao != null) {
      return dao;
    } else {
      synchronized(this) {
        if(dao == null) {
          dao = new DistanceDaoImpl(this);
        }
        return dao;
      }
    }
  }
}
