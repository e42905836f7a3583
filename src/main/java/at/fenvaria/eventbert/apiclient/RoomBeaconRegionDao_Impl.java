/*
 * Maps RoomBeaconRegion objects to rows of one SQLite table and back. The constructor builds three
 * statement adapters: insert-or-replace, delete by key and update by key. The insert and update
 * adapters fill their nine column values through the same __bindRoomBeaconRegion, so the column
 * order in their SQL and in that helper must agree. Each write runs in its own transaction, which
 * commits only when the adapter returns without throwing. Each read acquires a pooled statement,
 * passes every cursor row through the row converter, and then closes the cursor and releases the
 * statement in finally.
 */
package at.fenvaria.eventbert.apiclient;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `room_beacon_region` table, keyed by `beaconRegionId`. The DAO carries no
 * @Query text, so the reads are the plain table scan and the key lookup.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoomBeaconRegionDao_Impl extends RoomBeaconRegionDao {
  // The database that all three adapters and both queries run against; it also supplies the
  // transactions around each write.
  private final RoomDatabase __db;

  // Because of INSERT OR REPLACE, a row whose key already exists is replaced instead of making the
  // insert fail.
  private final EntityInsertionAdapter<RoomBeaconRegion> __insertionAdapterOfRoomBeaconRegion;

  private final EntityDeletionOrUpdateAdapter<RoomBeaconRegion> __deletionAdapterOfRoomBeaconRegion;

  private final EntityDeletionOrUpdateAdapter<RoomBeaconRegion> __updateAdapterOfRoomBeaconRegion;

  public RoomBeaconRegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomBeaconRegion = new EntityInsertionAdapter<RoomBeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // The nine placeholders in this column order match indices 1 to 9 in
        // __bindRoomBeaconRegion; reordering either side writes values into the wrong columns.
        return "INSERT OR REPLACE INTO `room_beacon_region` (`conference_room`,`beaconRegionId`,`uuid`,`major`,`minor`,`distance`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomBeaconRegion value) {
        __bindRoomBeaconRegion(stmt, value);
      }
    };
    this.__deletionAdapterOfRoomBeaconRegion = new EntityDeletionOrUpdateAdapter<RoomBeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // Only the key is bound, so a delete matches by beaconRegionId alone and ignores every
        // other field of the passed object.
        return "DELETE FROM `room_beacon_region` WHERE `beaconRegionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomBeaconRegion value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRoomBeaconRegion = new EntityDeletionOrUpdateAdapter<RoomBeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement. The nine SET placeholders
        // reuse the insert's binding, and the tenth placeholder is the WHERE key.
        return "UPDATE OR ABORT `room_beacon_region` SET `conference_room` = ?,`beaconRegionId` = ?,`uuid` = ?,`major` = ?,`minor` = ?,`distance` = ?,`created_at` = ?,`updated_at` = ?,`deleted` = ? WHERE `beaconRegionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomBeaconRegion value) {
        __bindRoomBeaconRegion(stmt, value);
        // Index 10 is the WHERE key, bound after the nine SET values. For example, id 7 is bound
        // both at index 2 and at index 10, so the row keeps its key.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  // Runs the insert in its own transaction and returns the rowid that SQLite reports for the
  // written row.
  @Override
  public long insert(final RoomBeaconRegion type) {
    // Room's check that this blocking call is not made from inside a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRoomBeaconRegion.insertAndReturnId(type);
      // Marks the transaction for commit only after the insert returned; if the insert throws,
      // this line is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by key inside a transaction. A row that does not exist affects nothing and does not
  // throw; the affected-row count from handle is discarded.
  @Override
  public void delete(final RoomBeaconRegion type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRoomBeaconRegion.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the row with the object's key inside a transaction. An absent key updates no row, and
  // nothing is inserted in its place.
  @Override
  public void update(final RoomBeaconRegion type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRoomBeaconRegion.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns every row, including rows flagged deleted, because the SQL has no WHERE clause. An
  // empty table gives an empty list, not null.
  @Override
  public List<RoomBeaconRegion> getAllRoomBeaconRegions() {
    final String _sql = "SELECT * FROM room_beacon_region";
    // Takes a statement with zero arguments from Room's pool; the finally block returns it with
    // release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is used directly rather than copied first, and null
    // means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is presized to the row count, so it does not need to grow while rows are read.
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

  // Looks up one row by key. A missing id returns null, so callers have to handle a null result.
  @Override
  public RoomBeaconRegion getRoomBeaconRegionById(final long id) {
    final String _sql = "SELECT * FROM room_beacon_region WHERE beaconRegionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQLite argument indices start at 1; the one placeholder of this query sits at index 1.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final RoomBeaconRegion _result;
      // Only the first row is read; since the lookup is by key, at most one row is expected.
      if(_cursor.moveToFirst()) {
        _result = __entityCursorConverter_atFenvariaEventbertDataAgendaitemRoomBeaconRegion(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps to a long, int, String or boolean, so no type
  // converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills indices 1 to 9 in the column order of the INSERT and UPDATE SQL. Nullable strings are
  // bound as SQL NULL, and the int fields major and minor are widened with bindLong.
  private void __bindRoomBeaconRegion(SupportSQLiteStatement stmt, RoomBeaconRegion value) {
    stmt.bindLong(1, value.getConference_room());
    stmt.bindLong(2, value.getId());
    if (value.getUuid() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getUuid());
    }
    stmt.bindLong(4, value.getMajor());
    stmt.bindLong(5, value.getMinor());
    if (value.getDistance() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getDistance());
    }
    if (value.getCreated_at() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getCreated_at());
    }
    if (value.getUpdated_at() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getUpdated_at());
    }
    // Stores the boolean as 1 for true and 0 for false; the converter reads any non-zero value
    // back as true.
    final int _tmp = value.getDeleted() ? 1 : 0;
    stmt.bindLong(9, _tmp);
  }

  // Finds each column by name, so the column order of SELECT * does not matter, and a missing
  // column throws. The constructor takes the id first and conference_room last, which is not the
  // table's column order.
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
