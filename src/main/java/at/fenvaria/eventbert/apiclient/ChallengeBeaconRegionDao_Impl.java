/*
 * Stores and reads ChallengeBeaconRegion rows of the challenge_beacon_region table over a
 * RoomDatabase. Each write runs in its own transaction. Insert replaces any row with the same
 * beaconRegionId and returns its row id, while delete and update match on beaconRegionId. Writes
 * bind fields through one shared helper at fixed positions 1 to 9, and both reads rebuild entities
 * through one cursor converter that finds columns by name.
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

import at.fenvaria.eventbert.data.ChallengeBeaconRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `challenge_beacon_region` table, keyed by `beaconRegionId`. The DAO carries no
 * @Query text, so the reads are the plain table scan and the key lookup.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChallengeBeaconRegionDao_Impl extends ChallengeBeaconRegionDao {
  private final RoomDatabase __db;

  // With INSERT OR REPLACE, inserting an existing beaconRegionId overwrites that row instead of
  // failing.
  private final EntityInsertionAdapter<ChallengeBeaconRegion> __insertionAdapterOfChallengeBeaconRegion;

  private final EntityDeletionOrUpdateAdapter<ChallengeBeaconRegion> __deletionAdapterOfChallengeBeaconRegion;

  private final EntityDeletionOrUpdateAdapter<ChallengeBeaconRegion> __updateAdapterOfChallengeBeaconRegion;

  public ChallengeBeaconRegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChallengeBeaconRegion = new EntityInsertionAdapter<ChallengeBeaconRegion>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `challenge_beacon_region` (`challenge`,`beaconRegionId`,`uuid`,`major`,`minor`,`distance`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChallengeBeaconRegion value) {
        __bindChallengeBeaconRegion(stmt, value);
      }
    };
    this.__deletionAdapterOfChallengeBeaconRegion = new EntityDeletionOrUpdateAdapter<ChallengeBeaconRegion>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `challenge_beacon_region` WHERE `beaconRegionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChallengeBeaconRegion value) {
        // Only the key is bound, so a delete matches by beaconRegionId alone, whatever the other
        // fields hold.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfChallengeBeaconRegion = new EntityDeletionOrUpdateAdapter<ChallengeBeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // With UPDATE OR ABORT, a constraint failure aborts the statement. The key column is also
        // rewritten, with the same value, because position 2 binds getId again.
        return "UPDATE OR ABORT `challenge_beacon_region` SET `challenge` = ?,`beaconRegionId` = ?,`uuid` = ?,`major` = ?,`minor` = ?,`distance` = ?,`created_at` = ?,`updated_at` = ?,`deleted` = ? WHERE `beaconRegionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChallengeBeaconRegion value) {
        __bindChallengeBeaconRegion(stmt, value);
        // Position 10 is the WHERE key, placed after the nine SET values the helper binds.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public long insert(final ChallengeBeaconRegion type) {
    // Rejects calls made while a suspending transaction is open on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the written row's rowid, or -1 if the insert failed without throwing.
      long _result = __insertionAdapterOfChallengeBeaconRegion.insertAndReturnId(type);
      // Without this call, the endTransaction in finally rolls back, so an exception leaves the
      // table unchanged.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChallengeBeaconRegion type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A region that is not in the table deletes nothing.
      __deletionAdapterOfChallengeBeaconRegion.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChallengeBeaconRegion type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updating a missing id changes no row and raises no error.
      __updateAdapterOfChallengeBeaconRegion.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChallengeBeaconRegion> getAllChallengeBeaconRegions() {
    final String _sql = "SELECT * FROM challenge_beacon_region";
    // Statements come from a pool, and the release in finally returns this one.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized by the row count up front; an empty table gives an empty list.
      final List<ChallengeBeaconRegion> _result = new ArrayList<ChallengeBeaconRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_atFenvariaEventbertDataChallengeBeaconRegion(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChallengeBeaconRegion getChallengeBeaconRegionById(final long id) {
    final String _sql = "SELECT * FROM challenge_beacon_region WHERE beaconRegionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ChallengeBeaconRegion _result;
      // Only the first row is read; no match returns null.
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

  // No type converters are needed, since every column maps to a long, int, string or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The position order must match both SQL strings: 1 challenge, 2 beaconRegionId, 3 uuid, and so
  // on up to 9 deleted. Null strings are bound as SQL NULL.
  private void __bindChallengeBeaconRegion(SupportSQLiteStatement stmt, ChallengeBeaconRegion value) {
    stmt.bindLong(1, value.getChallenge());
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
    // The boolean is stored as 1 or 0.
    final int _tmp = value.getDeleted() ? 1 : 0;
    stmt.bindLong(9, _tmp);
  }

  private ChallengeBeaconRegion __entityCursorConverter_atFenvariaEventbertDataChallengeBeaconRegion(Cursor cursor) {
    // Columns are looked up by name and an exception is thrown if one is missing, so the SELECT
    // column order does not matter.
    final int _cursorIndexOfChallenge = CursorUtil.getColumnIndexOrThrow(cursor, "challenge");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "beaconRegionId");
    final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(cursor, "uuid");
    final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(cursor, "major");
    final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(cursor, "minor");
    final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
    // The id is the first constructor argument and challenge the last, unlike the column order.
    // Any non-zero deleted value reads as true.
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
}
