package com.ralnovia.android.jetpacks.room;

import androidx.room.g_2;
import androidx.room.l;
import androidx.room.t.f_2;

import app.dao.DistanceDao;
import app.dao.DistanceDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DatabaseBuilder_Impl extends DatabaseBuilder {
  private volatile DistanceDao dao;

  @Override
  protected g_2 e() {
    // Only distance_table is listed here, with no shadow tables or views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new g_2(this, _shadowTablesMap, _viewTables, "distance_table");
  }

  @Override
  protected e.q.a.c f(androidx.room.a configuration) {
    // The 3 here matches the end version of MIGRATION_1_3.
    final l _openCallback = new l(configuration, new l.a(3) {
      @Override
      public void a(e.q.a.b _db) {
        // This column list must stay identical to the one checked in g, or every open fails
        // validation.
        _db.j("CREATE TABLE IF NOT EXISTS `distance_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `time_stamp` TEXT NOT NULL, `speed` INTEGER NOT NULL, `accuracy` INTEGER NOT NULL, `distanceCovered` TEXT, `speedAvgSoFar` TEXT, `bearingAngle` INTEGER NOT NULL, `sos_active` INTEGER, `is_uploaded` INTEGER NOT NULL)");
        _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must stay in step with the first hash passed alongside this callback.
        _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '44a0cd750721b6f6d24a8de79cce6f50')");
      }

      @Override
      public void b(e.q.a.b _db) {
        // Discards every stored row before the registered callbacks are told.
        _db.j("DROP TABLE IF EXISTS `distance_table`");
        // h_4 may be null, so each loop over it is guarded.
        if (DatabaseBuilder_Impl.this.h_4 != null) {
          for (int _i = 0, _size = DatabaseBuilder_Impl.this.h_4.size(); _i < _size; _i++) {
            DatabaseBuilder_Impl.this.h_4.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(e.q.a.b _db) {
        if (DatabaseBuilder_Impl.this.h_4 != null) {
          for (int _i = 0, _size = DatabaseBuilder_Impl.this.h_4.size(); _i < _size; _i++) {
            DatabaseBuilder_Impl.this.h_4.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(e.q.a.b _db) {
        // Stored before o and the callbacks run, so both see this handle.
        DatabaseBuilder_Impl.this.a_4 = _db;
        DatabaseBuilder_Impl.this.o(_db);
        if (DatabaseBuilder_Impl.this.h_4 != null) {
          for (int _i = 0, _size = DatabaseBuilder_Impl.this.h_4.size(); _i < _size; _i++) {
            DatabaseBuilder_Impl.this.h_4.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(e.q.a.b _db) {
      }

      @Override
      public void f(e.q.a.b _db) {
        androidx.room.t.c.a(_db);
      }

      @Override
      protected l.b g(e.q.a.b _db) {
        // The true or false per column follows NOT NULL in the CREATE statement, and only id
        // carries 1, matching its PRIMARY KEY.
        final HashMap<String, f_2.a> _columnsDistanceTable = new HashMap<String, f_2.a>(11);
        _columnsDistanceTable.put("id", new f_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsDistanceTable.put("latitude", new f_2.a("latitude", "REAL", true, 0, null, 1));
        _columnsDistanceTable.put("longitude", new f_2.a("longitude", "REAL", true, 0, null, 1));
        _columnsDistanceTable.put("time_stamp", new f_2.a("time_stamp", "TEXT", true, 0, null, 1));
        _columnsDistanceTable.put("speed", new f_2.a("speed", "INTEGER", true, 0, null, 1));
        _columnsDistanceTable.put("accuracy", new f_2.a("accuracy", "INTEGER", true, 0, null, 1));
        _columnsDistanceTable.put("distanceCovered", new f_2.a("distanceCovered", "TEXT", false, 0, null, 1));
        _columnsDistanceTable.put("speedAvgSoFar", new f_2.a("speedAvgSoFar", "TEXT", false, 0, null, 1));
        _columnsDistanceTable.put("bearingAngle", new f_2.a("bearingAngle", "INTEGER", true, 0, null, 1));
        _columnsDistanceTable.put("sos_active", new f_2.a("sos_active", "INTEGER", false, 0, null, 1));
        _columnsDistanceTable.put("is_uploaded", new f_2.a("is_uploaded", "INTEGER", true, 0, null, 1));
        final HashSet<f_2.b> _foreignKeysDistanceTable = new HashSet<f_2.b>(0);
        final HashSet<f_2.d_2> _indicesDistanceTable = new HashSet<f_2.d_2>(0);
        final f_2 _infoDistanceTable = new f_2("distance_table", _columnsDistanceTable, _foreignKeysDistanceTable, _indicesDistanceTable);
        // Reads the table as it exists on disk, to compare against the expected shape above.
        final f_2 _existingDistanceTable = f_2.a(_db, "distance_table");
        // Any difference, such as an added, missing or retyped column, returns a failed result
        // carrying both descriptions.
        if (! _infoDistanceTable.equals(_existingDistanceTable)) {
          return new l.b(false, "distance_table(com.ralnovia.android.jetpacks.entities.DistanceModel).\n"
                  + " Expected:\n" + _infoDistanceTable + "\n"
                  + " Found:\n" + _existingDistanceTable);
        }
        return new l.b(true, null);
      }
    }, "44a0cd750721b6f6d24a8de79cce6f50", "0e1d70ac931ba63d92ae82fe191272c1");
    final e.q.a.c.b.a _sqCfgBuilder = e.q.a.c.b.a(configuration.b);
    _sqCfgBuilder.c(configuration.c);
    _sqCfgBuilder.b(_openCallback);
    final e.q.a.c.b _sqliteConfig = _sqCfgBuilder.a();
    final e.q.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public DistanceDao getDao() {
    // The volatile field lets this unlocked read skip the lock once the dao exists; the second
    // check stops two threads creating it.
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
