package app.dao;

import android.database.Cursor;

import androidx.room.b;
import androidx.room.c;
import androidx.room.j;
import androidx.room.m;
import androidx.room.q;

import app.model.DistanceModel;

import e.q.a.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes DistanceModel rows in distance_table. Every query here skips rows whose
 * latitude or longitude is exactly 0, so such rows can be stored but are never read back.
 */
public final class DistanceDaoImpl implements DistanceDao {
    private final j __db;

    private final c<DistanceModel> __insertionAdapterOfDistanceModel;

    private final b<DistanceModel> __updateAdapterOfDistanceModel;

    private final q __preparedStmtOfDeleteAll;

    public DistanceDaoImpl(j __db) {
        this.__db = __db;
        this.__insertionAdapterOfDistanceModel = new c<DistanceModel>(__db) {
            @Override
            public String d() {
                // nullif(?, 0) stores an id of 0 as NULL instead of 0, so a new model with id 0
                // gets a fresh key. OR REPLACE makes a model whose id already exists overwrite
                // that row rather than fail.
                return "INSERT OR REPLACE INTO `distance_table` (`id`,`latitude`,`longitude`,`time_stamp`,`speed`,`accuracy`,`distanceCovered`,`speedAvgSoFar`,`bearingAngle`,`sos_active`,`is_uploaded`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void g(f_2 stmt, DistanceModel value) {
                // Each index is the 1-based position of the matching ? in the SQL above. Adding or
                // moving a column means changing the SQL and every index after it together.
                stmt.D(1, value.getId());
                stmt.r(2, value.getLatitude());
                stmt.r(3, value.getLongitude());
                // Time stamp, distanceCovered, speedAvgSoFar and sosActive are the nullable fields
                // and take a separate branch when null. The other fields are always passed as
                // values.
                if (value.getTimeStamp() == null) {
                    stmt.p(4);
                } else {
                    stmt.k(4, value.getTimeStamp());
                }
                stmt.D(5, value.getSpeed());
                stmt.D(6, value.getAccuracy());
                if (value.getDistanceCovered() == null) {
                    stmt.p(7);
                } else {
                    stmt.k(7, value.getDistanceCovered());
                }
                if (value.getSpeedAvgSoFar() == null) {
                    stmt.p(8);
                } else {
                    stmt.k(8, value.getSpeedAvgSoFar());
                }
                stmt.D(9, value.getBearingAngle());
                if (value.getSosActive() == null) {
                    stmt.p(10);
                } else {
                    stmt.D(10, value.getSosActive());
                }
                final int _tmp;
                // is_uploaded is stored as 1 or 0. The readers treat any non-zero value as true.
                _tmp = value.isUploaded() ? 1 : 0;
                stmt.D(11, _tmp);
            }
        };
        this.__updateAdapterOfDistanceModel = new b<DistanceModel>(__db) {
            @Override
            public String d() {
                // OR ABORT stops the statement on a constraint conflict. id is also set, to the
                // same value it is matched on.
                return "UPDATE OR ABORT `distance_table` SET `id` = ?,`latitude` = ?,`longitude` = ?,`time_stamp` = ?,`speed` = ?,`accuracy` = ?,`distanceCovered` = ?,`speedAvgSoFar` = ?,`bearingAngle` = ?,`sos_active` = ?,`is_uploaded` = ? WHERE `id` = ?";
            }

            @Override
            public void g(f_2 stmt, DistanceModel value) {
                stmt.D(1, value.getId());
                stmt.r(2, value.getLatitude());
                stmt.r(3, value.getLongitude());
                if (value.getTimeStamp() == null) {
                    stmt.p(4);
                } else {
                    stmt.k(4, value.getTimeStamp());
                }
                stmt.D(5, value.getSpeed());
                stmt.D(6, value.getAccuracy());
                if (value.getDistanceCovered() == null) {
                    stmt.p(7);
                } else {
                    stmt.k(7, value.getDistanceCovered());
                }
                if (value.getSpeedAvgSoFar() == null) {
                    stmt.p(8);
                } else {
                    stmt.k(8, value.getSpeedAvgSoFar());
                }
                stmt.D(9, value.getBearingAngle());
                if (value.getSosActive() == null) {
                    stmt.p(10);
                } else {
                    stmt.D(10, value.getSosActive());
                }
                final int _tmp;
                _tmp = value.isUploaded() ? 1 : 0;
                stmt.D(11, _tmp);
                // Placeholder 12 is the WHERE id, so a model is matched by its own id. A model
                // with no row of that id changes nothing.
                stmt.D(12, value.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new q(__db) {
            @Override
            public String d() {
                // Removes every row, including rows not uploaded yet.
                return "DELETE FROM DISTANCE_TABLE";
            }
        };
    }

    @Override
    public DistanceModel[] getNotUploaded() {
        // Only rows not uploaded yet with non-zero coordinates. There is no LIMIT, so the whole
        // backlog is loaded into one array.
        final String _sql = "SELECT * FROM DISTANCE_TABLE WHERE latitude!=0 AND longitude!=0 AND is_uploaded = 0";
        final m _statement = m.i(_sql, 0);
        __db.b();
        // The cursor and statement are released in the finally block, even when mapping a row
        // throws.
        final Cursor _cursor = androidx.room.t.c.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.t.b.c(_cursor, "id");
            final int _cursorIndexOfLatitude = androidx.room.t.b.c(_cursor, "latitude");
            final int _cursorIndexOfLongitude = androidx.room.t.b.c(_cursor, "longitude");
            final int _cursorIndexOfTimeStamp = androidx.room.t.b.c(_cursor, "time_stamp");
            final int _cursorIndexOfSpeed = androidx.room.t.b.c(_cursor, "speed");
            final int _cursorIndexOfAccuracy = androidx.room.t.b.c(_cursor, "accuracy");
            final int _cursorIndexOfDistanceCovered = androidx.room.t.b.c(_cursor, "distanceCovered");
            final int _cursorIndexOfSpeedAvgSoFar = androidx.room.t.b.c(_cursor, "speedAvgSoFar");
            final int _cursorIndexOfBearingAngle = androidx.room.t.b.c(_cursor, "bearingAngle");
            final int _cursorIndexOfSosActive = androidx.room.t.b.c(_cursor, "sos_active");
            final int _cursorIndexOfIsUploaded = androidx.room.t.b.c(_cursor, "is_uploaded");
            // The array is sized from the cursor's count and filled in cursor order, so _index
            // stays below its length.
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
                // sos_active is checked for NULL first, so a missing value stays null instead of
                // becoming a number.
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
            _statement.z();
        }
    }

    @Override
    public void deleteAll() {
        __db.b();
        final f_2 _stmt = __preparedStmtOfDeleteAll.a();
        __db.c();
        try {
            _stmt.l();
            __db.t();
        } finally {
            __db.g();
            // The statement is handed back in the finally block even when the delete throws.
            __preparedStmtOfDeleteAll.f(_stmt);
        }
    }

    @Override
    public List<DistanceModel> getAllSortedByTime() {
        // time_stamp is read as text, so DESC compares strings: "9" sorts above "10". Newest-first
        // holds only when stamps share a fixed-width, most-significant-first format. NULL stamps
        // come last.
        final String _sql = "SELECT * FROM DISTANCE_TABLE WHERE latitude!=0 AND longitude!=0 ORDER By time_stamp DESC";
        final m _statement = m.i(_sql, 0);
        __db.b();
        final Cursor _cursor = androidx.room.t.c.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.t.b.c(_cursor, "id");
            final int _cursorIndexOfLatitude = androidx.room.t.b.c(_cursor, "latitude");
            final int _cursorIndexOfLongitude = androidx.room.t.b.c(_cursor, "longitude");
            final int _cursorIndexOfTimeStamp = androidx.room.t.b.c(_cursor, "time_stamp");
            final int _cursorIndexOfSpeed = androidx.room.t.b.c(_cursor, "speed");
            final int _cursorIndexOfAccuracy = androidx.room.t.b.c(_cursor, "accuracy");
            final int _cursorIndexOfDistanceCovered = androidx.room.t.b.c(_cursor, "distanceCovered");
            final int _cursorIndexOfSpeedAvgSoFar = androidx.room.t.b.c(_cursor, "speedAvgSoFar");
            final int _cursorIndexOfBearingAngle = androidx.room.t.b.c(_cursor, "bearingAngle");
            final int _cursorIndexOfSosActive = androidx.room.t.b.c(_cursor, "sos_active");
            final int _cursorIndexOfIsUploaded = androidx.room.t.b.c(_cursor, "is_uploaded");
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
            _statement.z();
        }
    }

    @Override
    public DistanceModel[] getNotUploadedBatch() {
        // LIMIT 0,100 means offset 0 and at most 100 rows. With no ORDER BY, which 100 rows come
        // back is not fixed. Once they are marked uploaded, the next call returns further rows.
        final String _sql = "SELECT * FROM DISTANCE_TABLE WHERE latitude!=0 AND longitude!=0 AND is_uploaded = 0 LIMIT 0,100";
        final m _statement = m.i(_sql, 0);
        __db.b();
        final Cursor _cursor = androidx.room.t.c.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = androidx.room.t.b.c(_cursor, "id");
            final int _cursorIndexOfLatitude = androidx.room.t.b.c(_cursor, "latitude");
            final int _cursorIndexOfLongitude = androidx.room.t.b.c(_cursor, "longitude");
            final int _cursorIndexOfTimeStamp = androidx.room.t.b.c(_cursor, "time_stamp");
            final int _cursorIndexOfSpeed = androidx.room.t.b.c(_cursor, "speed");
            final int _cursorIndexOfAccuracy = androidx.room.t.b.c(_cursor, "accuracy");
            final int _cursorIndexOfDistanceCovered = androidx.room.t.b.c(_cursor, "distanceCovered");
            final int _cursorIndexOfSpeedAvgSoFar = androidx.room.t.b.c(_cursor, "speedAvgSoFar");
            final int _cursorIndexOfBearingAngle = androidx.room.t.b.c(_cursor, "bearingAngle");
            final int _cursorIndexOfSosActive = androidx.room.t.b.c(_cursor, "sos_active");
            final int _cursorIndexOfIsUploaded = androidx.room.t.b.c(_cursor, "is_uploaded");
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
            _statement.z();
        }
    }

    @Override
    public void update(DistanceModel[] models) {
        __db.b();
        __db.c();
        try {
            __updateAdapterOfDistanceModel.h(models);
            __db.t();
        } finally {
            __db.g();
        }
    }

    @Override
    public void insert(DistanceModel... model) {
        __db.b();
        __db.c();
        try {
            __insertionAdapterOfDistanceModel.i(model);
            __db.t();
        } finally {
            __db.g();
        }
    }
}
