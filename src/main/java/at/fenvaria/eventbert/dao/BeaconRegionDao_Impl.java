/*
 * Stores BeaconRegion rows in `beacon_region` and reads ChallengeBeaconRegion and RoomBeaconRegion
 * rows from `challenge_beacon_region` and `room_beacon_region`. The constructor builds three
 * statement adapters for insert, delete and update on the shared database handle. Insert and
 * update fill positions 1 to 8 through one shared binder, so the column order in their SQL must
 * match it. Each write runs in its own transaction. Each read acquires a pooled statement, maps
 * cursor rows through a converter, then closes the cursor and releases the statement.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.ChallengeBeaconRegion;
import at.fenvaria.eventbert.data.agendaitem.BeaconRegion;
import at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO whose writes go to the `beacon_region` table. The DAO's queries name a `beaconregion`
 * table with `id` and `alternativeEntity*` columns that the schema lacks; beacon_region has no
 * `challenge` or `conference_room` column either, so the challenge and room reads run on
 * `challenge_beacon_region` and `room_beacon_region`, keyed by `beaconRegionId`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BeaconRegionDao_Impl extends BeaconRegionDao {
  // Database handle that every adapter, transaction and query in this class runs against.
  private final RoomDatabase __db;

  // INSERT OR REPLACE: a row whose beaconRegionId already exists is replaced instead of raising a
  // constraint error.
  private final EntityInsertionAdapter<BeaconRegion> __insertionAdapterOfBeaconRegion;

  // Deletes by beaconRegionId alone; the entity's other fields play no part in matching.
  private final EntityDeletionOrUpdateAdapter<BeaconRegion> __deletionAdapterOfBeaconRegion;

  // UPDATE OR ABORT: a constraint violation aborts the statement, and the transaction in update()
  // then ends without being marked successful.
  private final EntityDeletionOrUpdateAdapter<BeaconRegion> __updateAdapterOfBeaconRegion;

  public BeaconRegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeaconRegion = new EntityInsertionAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match the positions 1 to 8 that __bindBeaconRegion binds.
        return "INSERT OR REPLACE INTO `beacon_region` (`beaconRegionId`,`uuid`,`major`,`minor`,`distance`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        __bindBeaconRegion(stmt, value);
      }
    };
    this.__deletionAdapterOfBeaconRegion = new EntityDeletionOrUpdateAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `beacon_region` WHERE `beaconRegionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        // Only position 1 is bound, since the DELETE has a single placeholder.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfBeaconRegion = new EntityDeletionOrUpdateAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: eight SET values in the binder's order, then the WHERE key.
        return "UPDATE OR ABORT `beacon_region` SET `beaconRegionId` = ?,`uuid` = ?,`major` = ?,`minor` = ?,`distance` = ?,`created_at` = ?,`updated_at` = ?,`deleted` = ? WHERE `beaconRegionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        __bindBeaconRegion(stmt, value);
        // Position 9 gets the same getId() as position 1, so an update never moves a row to
        // another key; for id 7 the statement becomes SET beaconRegionId = 7 ... WHERE
        // beaconRegionId = 7.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  @Override
  public long insert(final BeaconRegion type) {
    // Room's guard that throws if this blocking call is made from inside a suspending Room
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id reported for the inserted row.
      long _result = __insertionAdapterOfBeaconRegion.insertAndReturnId(type);
      // Without this mark, endTransaction in the finally block rolls the insert back, which is
      // what happens when the adapter throws.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BeaconRegion type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A region whose id matches no row deletes nothing and raises no error.
      __deletionAdapterOfBeaconRegion.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BeaconRegion type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the affected row count, which is dropped here, so updating an absent id
      // passes silently.
      __updateAdapterOfBeaconRegion.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChallengeBeaconRegion> getAllChallengeBeaconRegions() {
    final String _sql = "SELECT * FROM challenge_beacon_region";
    // Zero bind arguments; the statement comes from Room's pool and must be released once the read
    // is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the cursor's row count; an empty table yields an empty list, not
      // null.
      final List<ChallengeBeaconRegion> _result = new ArrayList<ChallengeBeaconRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_atFenvariaEventbertDataChallengeBeaconRegion(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and this runs even when a
      // converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChallengeBeaconRegion getChallengeBeaconRegionById(final long id) {
    // LIMIT 1 together with moveToFirst returns at most one region; the result is null when no row
    // has this id.
    final String _sql = "SELECT * FROM challenge_beacon_region WHERE beaconRegionId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ChallengeBeaconRegion _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_atFenvariaEventbertDataChallengeBeaconRegion(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RoomBeaconRegion> getAllRoomBeaconRegions() {
    final String _sql = "SELECT * FROM room_beacon_region";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<RoomBeaconRegion> _result = new ArrayList<RoomBeaconRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_atFenvariaEventbertDataAgendaitemRoomBeaconRegion(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RoomBeaconRegion getRoomBeaconRegionById(final long id) {
    // With no LIMIT, if several rows share the id only the first row the cursor returns is mapped.
    final String _sql = "SELECT * FROM room_beacon_region WHERE beaconRegionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final RoomBeaconRegion _result;
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_atFenvariaEventbertDataAgendaitemRoomBeaconRegion(_cursor);
      } else {
        // Null, not an exception, signals that no room region has this id.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The mapped types need no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Binds positions 1 to 8 for both insert and update. Null strings become SQL NULL, major and
  // minor are bound as longs, and deleted is stored as an integer.
  private void __bindBeaconRegion(SupportSQLiteStatement stmt, BeaconRegion value) {
    stmt.bindLong(1, value.getId());
    if (value.getUuid() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getUuid());
    }
    stmt.bindLong(3, value.getMajor());
    stmt.bindLong(4, value.getMinor());
    if (value.getDistance() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getDistance());
    }
    if (value.getCreated_at() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getCreated_at());
    }
    if (value.getUpdated_at() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getUpdated_at());
    }
    // The boolean is stored as 1 or 0; the converters read any nonzero value back as true.
    final int _tmp = value.getDeleted() ? 1 : 0;
    stmt.bindLong(8, _tmp);
  }

  // Column indexes are looked up by name on every call, that is once per row.
  // getColumnIndexOrThrow throws if the table lacks a named column, such as `challenge`.
  private ChallengeBeaconRegion __entityCursorConverter_atFenvariaEventbertDataChallengeBeaconRegion(Cursor cursor) {
    final int _cursorIndexOfChallenge = CursorUtil.getColumnIndexOrThrow(cursor, "challenge");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "beaconRegionId");
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
    final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(cursor, "major");
    final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(cursor, "minor");
    final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
    // Null-checked columns map to Java null. deleted becomes true for any nonzero value, and
    // challenge is read as an int and passed last.
    return new ChallengeBeaconRegion(cursor.getLong(_cursorIndexOfId),
        cursor.isNull(_cursorIndexOfUuid) ? null : cursor.getString(_cursorIndexOfUuid),
        cursor.getInt(_cursorIndexOfMajor),
        cursor.getInt(_cursorIndexOfMinor),
        cursor.isNull(_cursorIndexOfDistance) ? null : cursor.getString(_cursorIndexOfDistance),
        cursor.isNull(_cursorIndexOfCreatedAt) ? null : cursor.getString(_cursorIndexOfCreatedAt),
        cursor.isNull(_cursorIndexOfUpdatedAt) ? null : cursor.getString(_cursorIndexOfUpdatedAt),
        cursor.getInt(_cursorIndexOfDeleted) != 0,
        cursor.getInt(_cursorIndexOfChallenge));
  }

  // Same mapping as the challenge converter, except that the last constructor argument comes from
  // the `conference_room` column.
  private RoomBeaconRegion __entityCursorConverter_atFenvariaEventbertDataAgendaitemRoomBeaconRegion(Cursor cursor) {
    final int _cursorIndexOfConferenceRoom = CursorUtil.getColumnIndexOrThrow(cursor, "conference_room");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "beaconRegionId");
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
    final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(cursor, "major");
    final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(cursor, "minor");
    final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
    return new RoomBeaconRegion(cursor.getLong(_cursorIndexOfId),
        cursor.isNull(_cursorIndexOfUuid) ? null : cursor.getString(_cursorIndexOfUuid),
        cursor.getInt(_cursorIndexOfMajor),
        cursor.getInt(_cursorIndexOfMinor),
        cursor.isNull(_cursorIndexOfDistance) ? null : cursor.getString(_cursorIndexOfDistance),
        cursor.isNull(_cursorIndexOfCreatedAt) ? null : cursor.getString(_cursorIndexOfCreatedAt),
        cursor.isNull(_cursorIndexOfUpdatedAt) ? null : cursor.getString(_cursorIndexOfUpdatedAt),
        cursor.getInt(_cursorIndexOfDeleted) != 0,
        cursor.getInt(_cursorIndexOfConferenceRoom));
  }
}
