/*
 * Inserts and reads single TimelinePosting rows through Room, and supplies the binder and row
 * decoder that TimelineDao_Impl reuses for its postings. The insert runs the adapter in its own
 * transaction. The binder flattens a posting and its Author into twelve parameters, and
 * entityCursorConverter rebuilds both objects from a row by column name.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.timeline.Author;
import at.fenvaria.eventbert.data.timeline.TimelinePosting;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `timeline_posting` table. The author is embedded without a prefix, so the
 * table's `id` column is the author's id; a posting is keyed by `timelinePostingId`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TimelinePostingDao_Impl extends TimelinePostingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimelinePosting> __insertionAdapterOfTimelinePosting;

  public TimelinePostingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimelinePosting = new EntityInsertionAdapter<TimelinePosting>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites the row that has the same timelinePostingId instead of failing.
        return "INSERT OR REPLACE INTO `timeline_posting` (`timelinePostingId`,`text`,`parent`,`image`,`deleted`,`created_at`,`updated_at`,`id`,`first_name`,`last_name`,`email`,`profile_img`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimelinePosting value) {
        bindTimelinePosting(stmt, value);
      }
    };
  }

  @Override
  public void insert(final TimelinePosting timelinePosting) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Commits only if the insert does not throw; otherwise endTransaction rolls it back.
      __insertionAdapterOfTimelinePosting.insert(timelinePosting);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TimelinePosting getTimelinePostingById(final long id) {
    final String _sql = "SELECT * FROM timeline_posting WHERE timelinePostingId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final TimelinePosting _result;
      // Only the first row is read, and no match returns null.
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

  // No converter instances have to be passed in; every column here is a plain text, integer or
  // boolean value.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Binds a posting in the column order of the INSERT above. TimelineDao_Impl writes postings the
   * same way.
   */
  static void bindTimelinePosting(SupportSQLiteStatement stmt, TimelinePosting value) {
    // Parameter 1 is the posting's own id; the author's id goes to parameter 8.
    stmt.bindLong(1, value.getId());
    if (value.getText() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getText());
    }
    // parent is nullable, so a posting without one is stored as NULL.
    if (value.getParent() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.getParent());
    }
    if (value.getImage() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getImage());
    }
    // Stored as 1 or 0.
    final int _tmp = value.getDeleted() ? 1 : 0;
    stmt.bindLong(5, _tmp);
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
    // Read once into a local so all five author columns come from the same object.
    final Author _tmpAuthor = value.getAuthor();
    if(_tmpAuthor != null) {
      stmt.bindLong(8, _tmpAuthor.getId());
      if (_tmpAuthor.getFirst_name() == null) {
        stmt.bindNull(9);
      } else {
        stmt.bindString(9, _tmpAuthor.getFirst_name());
      }
      if (_tmpAuthor.getLast_name() == null) {
        stmt.bindNull(10);
      } else {
        stmt.bindString(10, _tmpAuthor.getLast_name());
      }
      if (_tmpAuthor.getEmail() == null) {
        stmt.bindNull(11);
      } else {
        stmt.bindString(11, _tmpAuthor.getEmail());
      }
      if (_tmpAuthor.getProfile_img() == null) {
        stmt.bindNull(12);
      } else {
        stmt.bindString(12, _tmpAuthor.getProfile_img());
      }
    } else {
      // Without an author, all five author columns are NULL.
      stmt.bindNull(8);
      stmt.bindNull(9);
      stmt.bindNull(10);
      stmt.bindNull(11);
      stmt.bindNull(12);
    }
  }

  /**
   * Reads a posting from the current row by column name, so it serves both SELECT * and the
   * aliased columns of TimelineDao_Impl's relation query.
   */
  static TimelinePosting entityCursorConverter(Cursor cursor) {
    // A name lookup throws IllegalArgumentException if the column is missing from the cursor;
    // column order does not matter.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "timelinePostingId");
    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
    final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(cursor, "parent");
    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updated_at");
    // The plain `id` column is the author's id here, while the posting's own key comes from
    // timelinePostingId.
    final int _cursorIndexOfAuthorId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(cursor, "first_name");
    final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(cursor, "last_name");
    final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(cursor, "email");
    final int _cursorIndexOfProfileImg = CursorUtil.getColumnIndexOrThrow(cursor, "profile_img");
    final Author _tmpAuthor = new Author(cursor.getLong(_cursorIndexOfAuthorId),
        cursor.isNull(_cursorIndexOfFirstName) ? null : cursor.getString(_cursorIndexOfFirstName),
        cursor.isNull(_cursorIndexOfLastName) ? null : cursor.getString(_cursorIndexOfLastName),
        cursor.isNull(_cursorIndexOfEmail) ? null : cursor.getString(_cursorIndexOfEmail),
        cursor.isNull(_cursorIndexOfProfileImg) ? null : cursor.getString(_cursorIndexOfProfileImg));
    // parent keeps NULL as null rather than 0, matching how it was bound, and any non-zero deleted
    // value reads as true.
    return new TimelinePosting(cursor.getLong(_cursorIndexOfId), _tmpAuthor,
        cursor.isNull(_cursorIndexOfText) ? null : cursor.getString(_cursorIndexOfText),
        cursor.isNull(_cursorIndexOfParent) ? null : cursor.getLong(_cursorIndexOfParent),
        cursor.isNull(_cursorIndexOfImage) ? null : cursor.getString(_cursorIndexOfImage),
        cursor.getInt(_cursorIndexOfDeleted) != 0,
        cursor.isNull(_cursorIndexOfCreatedAt) ? null : cursor.getString(_cursorIndexOfCreatedAt),
        cursor.isNull(_cursorIndexOfUpdatedAt) ? null : cursor.getString(_cursorIndexOfUpdatedAt));
  }
}
