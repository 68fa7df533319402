/*
 * Stores GPS distance rows in the distance_table table through Room and reads them back as
 * DistanceModel objects. The constructor prepares three reusable statements: an insert that
 * replaces on conflict, an update keyed by id, and a delete of every row. The three queries share
 * one column-to-field mapping, and the insert and update binders share another; the positions and
 * column names in each must stay in step with the table. The upload flow reads rows whose
 * is_uploaded flag is 0, sends them elsewhere, then calls update with the flag set so they drop
 * out of the next read. Every method checks that it is not inside a suspending transaction. Writes
 * run inside their own transaction.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.model.DistanceModel;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO over distance_table. Instances hold no row data, only the database handle and the
 * prepared statements.
 */
public final class DistanceDaoImpl implements DistanceDao {
    /**
     * Database that every query, transaction and prepared statement in this class runs against.
     */
    private final RoomDatabase __db;

    /**
     * Writes whole DistanceModel rows with INSERT OR REPLACE. It is used by insert().
     */
    private final EntityInsertionAdapter<DistanceModel> __insertionAdapterOfDistanceModel;

    /**
     * Rewrites every column of the row whose id matches the model. It is used by update().
     */
    private final EntityDeletionOrUpdateAdapter<DistanceModel> __updateAdapterOfDistanceModel;

    /**
     * Shared DELETE statement. deleteAll() acquires it and must release it so that later calls can
     * reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public DistanceDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDistanceModel = new EntityInsertionAdapter<DistanceModel>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so the table assigns the key. A model
                // with id 7 is written as 7, and because of OR REPLACE an existing row that
                // conflicts with it is replaced rather than causing an error.
                return "INSERT OR REPLACE INTO `distance_table` (`id`,`latitude`,`longitude`,`time_stamp`,`speed`,`accuracy`,`distanceCovered`,`speedAvgSoFar`,`bearingAngle`,`sos_active`,`is_uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DistanceModel value) {
                // Positions 1 to 11 follow the column list in createQuery above. Reordering either
                // one without the other stores values in the wrong columns.
                stmt.bindLong(1, value.getId());
                stmt.bindDouble(2, value.getLatitude());
                stmt.bindDouble(3, value.getLongitude());
                // Nullable String fields are bound as SQL NULL when absent, because bindString
                // does not accept null.
                if (value.getTimeStamp() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTimeStamp());
                }
                stmt.bindLong(5, value.getSpeed());
                stmt.bindLong(6, value.getAccuracy());
                if (value.getDistanceCovered() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDistanceCovered());
                }
                if (value.getSpeedAvgSoFar() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getSpeedAvgSoFar());
                }
                stmt.bindLong(9, value.getBearingAngle());
                // sos_active is a nullable Integer, so a missing value is stored as NULL rather
                // than 0.
                if (value.getSosActive() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getSosActive());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0. The queries below read any nonzero value back
                // as true.
                _tmp = value.isUploaded() ? 1 : 0;
                stmt.bindLong(11, _tmp);
            }
        };
        this.__updateAdapterOfDistanceModel = new EntityDeletionOrUpdateAdapter<DistanceModel>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint failure throw. Inside update()'s transaction, that
                // rolls back the whole batch.
                return "UPDATE OR ABORT `distance_table` SET `id` = ?,`latitude` = ?,`longitude` = ?,`time_stamp` = ?,`speed` = ?,`accuracy` = ?,`distanceCovered` = ?,`speedAvgSoFar` = ?,`bearingAngle` = ?,`sos_active` = ?,`is_uploaded` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DistanceModel value) {
                // Positions 1 to 11 set the new values in the same order as the insert binder.
                // Position 12 is the WHERE id.
                stmt.bindLong(1, value.getId());
                stmt.bindDouble(2, value.getLatitude());
                stmt.bindDouble(3, value.getLongitude());
                if (value.getTimeStamp() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTimeStamp());
                }
                stmt.bindLong(5, value.getSpeed());
                stmt.bindLong(6, value.getAccuracy());
                if (value.getDistanceCovered() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDistanceCovered());
                }
                if (value.getSpeedAvgSoFar() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getSpeedAvgSoFar());
                }
                stmt.bindLong(9, value.getBearingAngle());
                if (value.getSosActive() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getSosActive());
                }
                final int _tmp;
                _tmp = value.isUploaded() ? 1 : 0;
                stmt.bindLong(11, _tmp);
                // The row is matched by the model's current id. A model whose id is not in the
                // table changes nothing and causes no error.
                stmt.bindLong(12, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row in one statement. The table itself stays.
                return "DELETE FROM DISTANCE_TABLE";
            }
        };
    }

    @Override
    public DistanceModel[] getNotUploaded() {
        // Skips rows with latitude or longitude exactly 0 and rows already marked uploaded. With
        // no ORDER BY, SQLite decides the row order.
        final String _sql = "SELECT * FROM DISTANCE_TABLE WHERE latitude!=0 AND longitude!=0 AND is_uploaded = 0";
        // The query has no parameters, so 0 arguments are requested. The statement goes back to
        // Room's pool in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            // Each column index is looked up once by name before the loop. getColumnIndexOrThrow
            // throws if the table lacks the column.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfTimeStamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfSpeed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfAccuracy = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            final int _cursorIndexOfDistanceCovered = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "distanceCovered");
            final int _cursorIndexOfSpeedAvgSoFar = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "speedAvgSoFar");
            final int _cursorIndexOfBearingAngle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bearingAngle");
            final int _cursorIndexOfSosActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sos_active");
            final int _cursorIndexOfIsUploaded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
            // The array is sized from the cursor's row count and filled in cursor order. With no
            // matching rows, it returns an empty array, not null.
            final DistanceModel[] _result = new DistanceModel[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final DistanceModel _item;
                _item = new DistanceModel();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _item.setTimeStamp(_cursor.getString(_cursorIndexOfTimeStamp));
                _item.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
                _item.setAccuracy(_cursor.getInt(_cursorIndexOfAccuracy));
                _item.setDistanceCovered(_cursor.getString(_cursorIndexOfDistanceCovered));
                _item.setSpeedAvgSoFar(_cursor.getString(_cursorIndexOfSpeedAvgSoFar));
                _item.setBearingAngle(_cursor.getInt(_cursorIndexOfBearingAngle));
                final Integer _tmpSos_active;
                // NULL is checked explicitly, because getInt on a NULL column gives 0 and would
                // hide the difference between "unset" and 0.
                if (_cursor.isNull(_cursorIndexOfSosActive)) {
                    _tmpSos_active = null;
                } else {
                    _tmpSos_active = _cursor.getInt(_cursorIndexOfSosActive);
                }
                _item.setSosActive(_tmpSos_active);
                final boolean _tmpIs_uploaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
                // Any nonzero stored value counts as uploaded. For example, 1 gives true and 0
                // gives false.
                _tmpIs_uploaded = _tmp != 0;
                _item.setUploaded(_tmpIs_uploaded);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins. It is released after the
        // transaction ends, whether or not the delete succeeded.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Without this call, endTransaction rolls the delete back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public List<DistanceModel> getAllSortedByTime() {
        // Uses the same non-zero coordinate filter as the upload queries but includes uploaded
        // rows. Rows are ordered by time_stamp descending, and SQLite places NULL time stamps last
        // in descending order.
        final String _sql = "SELECT * FROM DISTANCE_TABLE WHERE latitude!=0 AND longitude!=0 ORDER By time_stamp DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfTimeStamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfSpeed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfAccuracy = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            final int _cursorIndexOfDistanceCovered = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "distanceCovered");
            final int _cursorIndexOfSpeedAvgSoFar = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "speedAvgSoFar");
            final int _cursorIndexOfBearingAngle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bearingAngle");
            final int _cursorIndexOfSosActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sos_active");
            final int _cursorIndexOfIsUploaded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
            // The list's initial capacity comes from the row count. Rows are added in the SQL
            // order, so the first element has the greatest time_stamp.
            final List<DistanceModel> _result = new ArrayList<DistanceModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final DistanceModel _item;
                _item = new DistanceModel();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _item.setTimeStamp(_cursor.getString(_cursorIndexOfTimeStamp));
                _item.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
                _item.setAccuracy(_cursor.getInt(_cursorIndexOfAccuracy));
                _item.setDistanceCovered(_cursor.getString(_cursorIndexOfDistanceCovered));
                _item.setSpeedAvgSoFar(_cursor.getString(_cursorIndexOfSpeedAvgSoFar));
                _item.setBearingAngle(_cursor.getInt(_cursorIndexOfBearingAngle));
                final Integer _tmpSos_active;
                if (_cursor.isNull(_cursorIndexOfSosActive)) {
                    _tmpSos_active = null;
                } else {
                    _tmpSos_active = _cursor.getInt(_cursorIndexOfSosActive);
                }
                _item.setSosActive(_tmpSos_active);
                final boolean _tmpIs_uploaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
                _tmpIs_uploaded = _tmp != 0;
                _item.setUploaded(_tmpIs_uploaded);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public DistanceModel[] getNotUploadedBatch() {
        // LIMIT 0,100 means offset 0 and at most 100 rows. For example, with 250 eligible rows
        // each call returns 100 of them. A row stays eligible until update() stores is_uploaded as
        // 1, so callers must mark each batch before asking for the next.
        final String _sql = "SELECT * FROM DISTANCE_TABLE WHERE latitude!=0 AND longitude!=0 AND is_uploaded = 0 LIMIT 0,100";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfTimeStamp = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
            final int _cursorIndexOfSpeed = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
            final int _cursorIndexOfAccuracy = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "accuracy");
            final int _cursorIndexOfDistanceCovered = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "distanceCovered");
            final int _cursorIndexOfSpeedAvgSoFar = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "speedAvgSoFar");
            final int _cursorIndexOfBearingAngle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bearingAngle");
            final int _cursorIndexOfSosActive = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "sos_active");
            final int _cursorIndexOfIsUploaded = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
            // The array length equals the number of rows returned, between 0 and 100.
            final DistanceModel[] _result = new DistanceModel[_cursor.getCount()];
            int _index = 0;
            while (_cursor.moveToNext()) {
                final DistanceModel _item;
                _item = new DistanceModel();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                _item.setLatitude(_cursor.getDouble(_cursorIndexOfLatitude));
                _item.setLongitude(_cursor.getDouble(_cursorIndexOfLongitude));
                _item.setTimeStamp(_cursor.getString(_cursorIndexOfTimeStamp));
                _item.setSpeed(_cursor.getInt(_cursorIndexOfSpeed));
                _item.setAccuracy(_cursor.getInt(_cursorIndexOfAccuracy));
                _item.setDistanceCovered(_cursor.getString(_cursorIndexOfDistanceCovered));
                _item.setSpeedAvgSoFar(_cursor.getString(_cursorIndexOfSpeedAvgSoFar));
                _item.setBearingAngle(_cursor.getInt(_cursorIndexOfBearingAngle));
                final Integer _tmpSos_active;
                if (_cursor.isNull(_cursorIndexOfSosActive)) {
                    _tmpSos_active = null;
                } else {
                    _tmpSos_active = _cursor.getInt(_cursorIndexOfSosActive);
                }
                _item.setSosActive(_tmpSos_active);
                final boolean _tmpIs_uploaded;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsUploaded);
                _tmpIs_uploaded = _tmp != 0;
                _item.setUploaded(_tmpIs_uploaded);
                _result[_index] = _item;
                _index++;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void update(DistanceModel[] models) {
        // All models are updated in one transaction. If any row fails, none of the changes are
        // kept.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The count of changed rows returned by handleMultiple is discarded. Unmatched ids go
            // unreported.
            __updateAdapterOfDistanceModel.handleMultiple(models);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(DistanceModel... model) {
        // Every model passed in is inserted inside one transaction, so a failure part way leaves
        // none of them stored.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDistanceModel.insert(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
