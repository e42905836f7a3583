/*
 * Stores and reads rows of the `content` table through Room. The constructor builds three
 * statement adapters around the shared database, one each for insert-or-replace, delete-by-key and
 * update, and each write runs in its own transaction. The two reads run plain queries and turn
 * each row into a ContentObject with entityCursorConverter. The static bindContentObject and
 * entityCursorConverter are also called from the menu-item and map-view-item DAOs, so the column
 * order and names they rely on must stay in step with every INSERT into `content` in those files.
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

import at.fenvaria.eventbert.data.ContentObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `content` table. The DAO's queries name `contentObject` and `id`; the table is
 * `content` and its key `contentId`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentObjectDao_Impl extends ContentObjectDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentObject> __insertionAdapterOfContentObject;

  private final EntityDeletionOrUpdateAdapter<ContentObject> __deletionAdapterOfContentObject;

  private final EntityDeletionOrUpdateAdapter<ContentObject> __updateAdapterOfContentObject;

  public ContentObjectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE writes all ten columns. A row whose key already exists is replaced as a
    // whole, not merged, so a field left null in the new object becomes NULL in the table.
    this.__insertionAdapterOfContentObject = new EntityInsertionAdapter<ContentObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `content` (`contentId`,`title`,`contentUrl`,`markdown`,`publishDate`,`unpublishDate`,`category`,`type`,`headerImg`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentObject value) {
        bindContentObject(stmt, value);
      }
    };
    this.__deletionAdapterOfContentObject = new EntityDeletionOrUpdateAdapter<ContentObject>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `content` WHERE `contentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentObject value) {
        // Only the key is bound, so the other fields of the object play no part in choosing the
        // row. Deleting an id that is not in the table changes nothing.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfContentObject = new EntityDeletionOrUpdateAdapter<ContentObject>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `content` SET `contentId` = ?,`title` = ?,`contentUrl` = ?,`markdown` = ?,`publishDate` = ?,`unpublishDate` = ?,`category` = ?,`type` = ?,`headerImg` = ?,`deleted` = ? WHERE `contentId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentObject value) {
        // Parameters 1 to 10 are the SET list, in the same order as the INSERT, and parameter 11
        // is the WHERE key. Because the same id goes into both, the key never changes: for id 7
        // the statement is SET contentId = 7, ... WHERE contentId = 7.
        bindContentObject(stmt, value);
        stmt.bindLong(11, value.getId());
      }
    };
  }

  @Override
  public long insert(final ContentObject type) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the row just inserted.
      long _result = __insertionAdapterOfContentObject.insertAndReturnId(type);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ContentObject type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the DELETE once for this object. The count of removed rows it returns is not
      // used.
      __deletionAdapterOfContentObject.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ContentObject type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has this id, the UPDATE matches nothing and no row is created, so use insert for
      // new rows. OR ABORT makes a constraint failure throw, which also rolls this transaction
      // back.
      __updateAdapterOfContentObject.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ContentObject> getAllContents() {
    // Rows come back in ascending key order, so the list order is the same between calls. An empty
    // table gives an empty list, not null.
    final String _sql = "SELECT * FROM content ORDER BY contentId ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<ContentObject> _result = new ArrayList<ContentObject>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(entityCursorConverter(_cursor));
      }
      return _result;
    } finally {
      // The cursor and the pooled query object are both released even when conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ContentObject getContentById(final long id) {
    final String _sql = "SELECT * FROM content WHERE contentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ContentObject _result;
      // Only the first row is read. When no row has this id the result is null, so callers must
      // check for it.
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

  // No type converters are needed, because every content column is bound as a string, a long or a
  // 0/1 flag.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Binds a content row in the column order of the INSERT above. MenuItemDao_Impl and
   * MapViewItemDao_Impl write content the same way.
   */
  static void bindContentObject(SupportSQLiteStatement stmt, ContentObject value) {
    // Parameter indexes are 1-based and follow the column list of the content INSERT. Moving a
    // field here without changing every such INSERT would write it into the wrong column.
    stmt.bindLong(1, value.getId());
    // Each nullable string gets an explicit bindNull, because bindString does not accept a null
    // value.
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    if (value.getContentUrl() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getContentUrl());
    }
    if (value.getMarkdown() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getMarkdown());
    }
    if (value.getPublishDate() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getPublishDate());
    }
    if (value.getUnpublishDate() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getUnpublishDate());
    }
    if (value.getCategory() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getCategory());
    }
    if (value.getType() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getType());
    }
    if (value.getHeaderImg() == null) {
      stmt.bindNull(9);
    } else {
      stmt.bindString(9, value.getHeaderImg());
    }
    // The flag is stored as 1 for true and 0 for false. entityCursorConverter reads any non-zero
    // value back as true.
    final int _tmp = value.getDeleted() ? 1 : 0;
    stmt.bindLong(10, _tmp);
  }

  /**
   * Reads a content row by column name, so it serves both SELECT * and the aliased columns of the
   * relation queries in MenuItemDao_Impl and MapViewItemDao_Impl.
   */
  static ContentObject entityCursorConverter(Cursor cursor) {
    // Each lookup throws if the cursor lacks that column name, so a query that leaves out any of
    // the ten content columns fails here rather than reading wrong data.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfContentUrl = CursorUtil.getColumnIndexOrThrow(cursor, "contentUrl");
    final int _cursorIndexOfMarkdown = CursorUtil.getColumnIndexOrThrow(cursor, "markdown");
    final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(cursor, "publishDate");
    final int _cursorIndexOfUnpublishDate = CursorUtil.getColumnIndexOrThrow(cursor, "unpublishDate");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
    final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(cursor, "headerImg");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
    // SQL NULL in a text column becomes a Java null. The deleted flag is true for any non-zero
    // value, so 1 gives true and 0 gives false.
    return new ContentObject(cursor.getLong(_cursorIndexOfId),
        cursor.isNull(_cursorIndexOfTitle) ? null : cursor.getString(_cursorIndexOfTitle),
        cursor.isNull(_cursorIndexOfContentUrl) ? null : cursor.getString(_cursorIndexOfContentUrl),
        cursor.isNull(_cursorIndexOfMarkdown) ? null : cursor.getString(_cursorIndexOfMarkdown),
        cursor.isNull(_cursorIndexOfPublishDate) ? null : cursor.getString(_cursorIndexOfPublishDate),
        cursor.isNull(_cursorIndexOfUnpublishDate) ? null : cursor.getString(_cursorIndexOfUnpublishDate),
        cursor.isNull(_cursorIndexOfCategory) ? null : cursor.getString(_cursorIndexOfCategory),
        cursor.isNull(_cursorIndexOfType) ? null : cursor.getString(_cursorIndexOfType),
        cursor.isNull(_cursorIndexOfHeaderImg) ? null : cursor.getString(_cursorIndexOfHeaderImg),
        cursor.getInt(_cursorIndexOfDeleted) != 0);
  }
}
