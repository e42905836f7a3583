/*
 * Maps Notification objects to rows of the `notification` table and back, running each write in
 * its own transaction on the shared RoomDatabase. Insert and update both fill placeholders 1 to 9
 * through bindNotification, and update binds the id once more at slot 10 for its WHERE clause.
 * Reads turn each cursor row back into a Notification with entityCursorConverter, converting date
 * and type through the same Converters instance that writes them. Each method that touches the
 * database first asserts it is not inside a suspending transaction, and pooled statements and
 * queries are released in finally blocks.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.Notification;
import at.fenvaria.eventbert.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `notification` table. Its id is assigned by SQLite: an id of 0 is bound through
 * nullif(?, 0) and so gets the next AUTOINCREMENT value. The table has no `timestamp` column, so
 * the lookup by id orders by `date`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NotificationDao_Impl extends NotificationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;

  private final EntityDeletionOrUpdateAdapter<Notification> __deletionAdapterOfNotification;

  private final EntityDeletionOrUpdateAdapter<Notification> __updateAdapterOfNotification;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllNotifications;

  private final SharedSQLiteStatement __preparedStmtOfDeleteNotificationById;

  // One converter instance serves both directions, so a date or type read back goes through the
  // same mapping that wrote it.
  private final Converters __converters = new Converters();

  public NotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert whose id matches an existing row overwrite that row instead
        // of failing. The column order here fixes slots 1 to 9 in bindNotification.
        return "INSERT OR REPLACE INTO `notification` (`id`,`date`,`title`,`description`,`icon`,`buttonLink`,`image`,`type`,`isRead`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        bindNotification(stmt, value);
      }
    };
    this.__deletionAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `notification` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        // Only the id is bound, so the other fields of the passed object play no part in which row
        // is deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
      @Override
      public String createQuery() {
        // The SET list uses the same column order as the INSERT, which lets bindNotification fill
        // slots 1 to 9 for both statements. OR ABORT makes a constraint failure end the statement
        // with an error.
        return "UPDATE OR ABORT `notification` SET `id` = ?,`date` = ?,`title` = ?,`description` = ?,`icon` = ?,`buttonLink` = ?,`image` = ?,`type` = ?,`isRead` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Notification value) {
        bindNotification(stmt, value);
        // Slot 10 is the WHERE id. Slot 1 binds the same value, so with id 7 the statement sets id
        // = 7 WHERE id = 7 and the row keeps its id.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllNotifications = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteNotificationById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notification WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Notification type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned id is the row id of the written row. If this throws, setTransactionSuccessful
      // is skipped and endTransaction rolls the transaction back.
      long _result = __insertionAdapterOfNotification.insertAndReturnId(type);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Notification type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An object whose id matches no row deletes nothing and raises no error.
      __deletionAdapterOfNotification.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Notification type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfNotification.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllNotifications() {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is shared and borrowed here. The release in finally hands it back
    // even when the execute throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllNotifications.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllNotifications.release(_stmt);
    }
  }

  @Override
  public void deleteNotificationById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteNotificationById.acquire();
    int _argIndex = 1;
    // The id fills the single placeholder before the transaction starts. An id with no row deletes
    // nothing.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteNotificationById.release(_stmt);
    }
  }

  @Override
  public List<Notification> getAllNotifications() {
    final String _sql = "SELECT * FROM notification";
    // The query has no placeholders, so it is acquired with 0 arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The row count presizes the list. An empty table yields an empty list, not null.
      final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(entityCursorConverter(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Notification getNotificationById(final long id) {
    // LIMIT 1 caps the result at one row. If several rows shared an id, the one with the largest
    // date would be returned.
    final String _sql = "SELECT * FROM notification WHERE id = ? ORDER BY date DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Notification _result;
      // An empty result returns null, so callers must handle a missing id.
      if(_cursor.moveToFirst()) {
        _result = entityCursorConverter(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list. The converters this class uses come from the __converters field.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private void bindNotification(SupportSQLiteStatement stmt, Notification value) {
    // Slots follow the column order of the INSERT and SET lists. For an insert, an id of 0 here
    // becomes NULL through nullif.
    stmt.bindLong(1, value.getId());
    // The date is stored as a primitive long with no null branch.
    final long _tmp = __converters.dateToTimestamp(value.getDate());
    stmt.bindLong(2, _tmp);
    // Each nullable text column gets an explicit SQL NULL when its value is null, and the string
    // otherwise.
    if (value.getTitle() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getTitle());
    }
    if (value.getDescription() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getDescription());
    }
    if (value.getIcon() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getIcon());
    }
    if (value.getButtonLink() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getButtonLink());
    }
    if (value.getImage() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getImage());
    }
    // The type enum is stored as its converted string. A null from the converter is written as
    // NULL.
    final String _tmp_1 = __converters.enumToString(value.getType());
    if (_tmp_1 == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, _tmp_1);
    }
    // The boolean is stored as 1 or 0, matching the nonzero test used when reading.
    final int _tmp_2 = value.isRead() ? 1 : 0;
    stmt.bindLong(9, _tmp_2);
  }

  private Notification entityCursorConverter(Cursor cursor) {
    // Column indices are looked up by name for every row, because this runs once per row. A
    // missing column throws instead of reading the wrong index.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
    final int _cursorIndexOfButtonLink = CursorUtil.getColumnIndexOrThrow(cursor, "buttonLink");
    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
    final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(cursor, "isRead");
    // Id and date are read without null checks. The text columns and type map SQL NULL back to
    // Java null, and type then goes through stringToEnum.
    final Notification _item = new Notification(cursor.getLong(_cursorIndexOfId),
        __converters.dateFromTimeStamp(cursor.getLong(_cursorIndexOfDate)),
        cursor.isNull(_cursorIndexOfTitle) ? null : cursor.getString(_cursorIndexOfTitle),
        cursor.isNull(_cursorIndexOfDescription) ? null : cursor.getString(_cursorIndexOfDescription),
        cursor.isNull(_cursorIndexOfIcon) ? null : cursor.getString(_cursorIndexOfIcon),
        cursor.isNull(_cursorIndexOfButtonLink) ? null : cursor.getString(_cursorIndexOfButtonLink),
        cursor.isNull(_cursorIndexOfImage) ? null : cursor.getString(_cursorIndexOfImage),
        __converters.stringToEnum(cursor.isNull(_cursorIndexOfType) ? null : cursor.getString(_cursorIndexOfType)));
    // isRead is not a constructor argument, so it is set afterwards. Any nonzero integer reads as
    // true.
    _item.setRead(cursor.getInt(_cursorIndexOfIsRead) != 0);
    return _item;
  }
}
