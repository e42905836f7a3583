/*
 * Stores, changes, removes and reads Quiz rows through Room. The constructor builds three adapters
 * that hold the write statements. insert, delete and update each run one adapter inside their own
 * transaction, and the two queries map rows back through entityCursorConverter. Both writers share
 * bindQuiz, and every path shares one Converters instance, which turns the challenge list into
 * text on the way in and back into a list on the way out.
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

import at.fenvaria.eventbert.data.Quiz;
import at.fenvaria.eventbert.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for the `quiz` table, keyed by `quizId`. The challenges are stored as one JSON text
 * column.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class QuizDao_Impl extends QuizDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Quiz> __insertionAdapterOfQuiz;

  private final EntityDeletionOrUpdateAdapter<Quiz> __deletionAdapterOfQuiz;

  private final EntityDeletionOrUpdateAdapter<Quiz> __updateAdapterOfQuiz;

  // Shared by the insert and update binders and by both queries, so challenges are written and
  // read by the same conversion.
  private final Converters __converters = new Converters();

  public QuizDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuiz = new EntityInsertionAdapter<Quiz>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing quizId overwrite that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `quiz` (`quizId`,`title`,`text`,`image`,`success_level`,`challenges`,`deleted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Quiz value) {
        bindQuiz(stmt, value, __converters);
      }
    };
    this.__deletionAdapterOfQuiz = new EntityDeletionOrUpdateAdapter<Quiz>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `quiz` WHERE `quizId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Quiz value) {
        // Only the key is bound, so no other field of the passed quiz affects which row is
        // deleted.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfQuiz = new EntityDeletionOrUpdateAdapter<Quiz>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw and undo this statement; the exception then
        // skips setTransactionSuccessful in update.
        return "UPDATE OR ABORT `quiz` SET `quizId` = ?,`title` = ?,`text` = ?,`image` = ?,`success_level` = ?,`challenges` = ?,`deleted` = ? WHERE `quizId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Quiz value) {
        bindQuiz(stmt, value, __converters);
        // Parameter 8 is the WHERE key. bindQuiz already set parameter 1 to the same id, so quizId
        // is rewritten with its current value and an update cannot move a quiz to a new id.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public long insert(final Quiz type) {
    // Room check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the inserted or replacing row.
      long _result = __insertionAdapterOfQuiz.insertAndReturnId(type);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on every path; if setTransactionSuccessful was not reached, as after an exception,
      // the insert is rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Quiz type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting a quiz that has no row changes nothing and does not throw.
      __deletionAdapterOfQuiz.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Quiz type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An update whose id matches no row changes nothing; the quiz is not inserted.
      __updateAdapterOfQuiz.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Quiz> getAllQuiz() {
    // There is no ORDER BY, so SQLite decides the order of the returned list.
    final String _sql = "SELECT * FROM quiz";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Sized by the row count; an empty table yields an empty list, not null.
      final List<Quiz> _result = new ArrayList<Quiz>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(entityCursorConverter(_cursor, __converters));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Quiz getQuizById(final long id) {
    final String _sql = "SELECT * FROM quiz WHERE quizId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Quiz _result;
      // Only the first row is read, and no row gives null, so callers must handle a missing quiz.
      if(_cursor.moveToFirst()) {
        _result = entityCursorConverter(_cursor, __converters);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports no converter instances to be supplied from outside; this class creates its own
  // Converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Binds a quiz in the column order of the INSERT above; MenuItemDao_Impl writes quizzes the same
   * way.
   */
  static void bindQuiz(SupportSQLiteStatement stmt, Quiz value, Converters converters) {
    stmt.bindLong(1, value.getId());
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    if (value.getText() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getText());
    }
    if (value.getImage() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getImage());
    }
    // success_level is a primitive, so it is always bound and never NULL.
    stmt.bindLong(5, value.getSuccess_level());
    // A null result from the converter is stored as SQL NULL in column 6.
    final String _tmp = converters.challengeArrayListToString(value.getChallenges());
    if (_tmp == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, _tmp);
    }
    // The boolean is stored as 1 or 0.
    final int _tmp_1 = value.getDeleted() ? 1 : 0;
    stmt.bindLong(7, _tmp_1);
  }

  /**
   * Reads a quiz row by column name; MenuItemDao_Impl's relation query uses it too.
   */
  static Quiz entityCursorConverter(Cursor cursor, Converters converters) {
    // Indexes are looked up by name, so column order in the query does not matter; a missing
    // column throws IllegalArgumentException.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "quizId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(cursor, "text");
    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(cursor, "image");
    final int _cursorIndexOfSuccessLevel = CursorUtil.getColumnIndexOrThrow(cursor, "success_level");
    final int _cursorIndexOfChallenges = CursorUtil.getColumnIndexOrThrow(cursor, "challenges");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
    // A NULL challenges column is handed to the converter as null.
    final String _tmp = cursor.isNull(_cursorIndexOfChallenges) ? null : cursor.getString(_cursorIndexOfChallenges);
    // Nullable text columns map NULL to null, and deleted is true for any non-zero value, so a
    // stored 1 reads back as true.
    return new Quiz(cursor.getLong(_cursorIndexOfId),
        cursor.isNull(_cursorIndexOfTitle) ? null : cursor.getString(_cursorIndexOfTitle),
        cursor.isNull(_cursorIndexOfText) ? null : cursor.getString(_cursorIndexOfText),
        cursor.isNull(_cursorIndexOfImage) ? null : cursor.getString(_cursorIndexOfImage),
        cursor.getInt(_cursorIndexOfSuccessLevel),
        converters.challengeStringToArrayList(_tmp),
        cursor.getInt(_cursorIndexOfDeleted) != 0);
  }
}
