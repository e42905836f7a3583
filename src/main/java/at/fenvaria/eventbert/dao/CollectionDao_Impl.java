/*
 * Stores collections as header rows in collection_header, quizzes in quiz, and collection-to-quiz
 * links in CollectionQuizCrossReference, and reads collections back with their linked quiz. Both
 * read methods build a statement and pass it to __queryCollections. That method collects the
 * collection ids into a map of id to quiz, has the fetch method fill the map with one joined query
 * (chunked when the ids exceed Room's bind limit), and builds one Collection per header row. A
 * shared Converters instance turns the required-content-collections list and the quiz challenges
 * to and from strings for storage. insert(header, quiz) writes both rows atomically but no link
 * row, so that quiz is attached on read only after a cross-reference insert.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.Collection;
import at.fenvaria.eventbert.data.Quiz;
import at.fenvaria.eventbert.data.collection.CollectionHeader;
import at.fenvaria.eventbert.data.collection.CollectionQuizCrossReference;
import at.fenvaria.eventbert.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for collections. The DAO's queries name table `collection` and column `c_id`; the
 * schema stores the header in `collection_header` keyed by `collectionId`. A collection's quiz is
 * the quiz row linked through CollectionQuizCrossReference (one per collection).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CollectionDao_Impl extends CollectionDao {
  // Shared database handle. Transactions are opened on it by each insert and by
  // __queryCollections.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CollectionHeader> __insertionAdapterOfCollectionHeader;

  private final EntityInsertionAdapter<Quiz> __insertionAdapterOfQuiz;

  private final EntityInsertionAdapter<CollectionQuizCrossReference> __insertionAdapterOfCollectionQuizCrossReference;

  // One Converters instance serves both the insertion binds and the cursor reads, so the string
  // format written for a field is the one parsed back.
  private final Converters __converters = new Converters();

  public CollectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Upserts collection headers. getId() becomes collectionId, which the link table joins on.
    this.__insertionAdapterOfCollectionHeader = new EntityInsertionAdapter<CollectionHeader>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `collection_header` (`collectionId`,`title`,`contentCollectionUrl`,`headerImg`,`numPages`,`required_content_collections`,`deleted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectionHeader value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContentCollectionUrl() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContentCollectionUrl());
        }
        if (value.getHeaderImg() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getHeaderImg());
        }
        // The page count is written with bindLong and read back with getInt.
        stmt.bindLong(5, value.getNumPages());
        // The list is stored as the converter's string form. When the converter returns null, the
        // column is bound as NULL.
        final String _tmp = __converters.blogIdListToString(value.getRequired_content_collections());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final int _tmp_1 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    // Upserts quizzes. getId() becomes quizId, which the fetch method's join matches against the
    // link table.
    this.__insertionAdapterOfQuiz = new EntityInsertionAdapter<Quiz>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `quiz` (`quizId`,`title`,`text`,`image`,`success_level`,`challenges`,`deleted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Quiz value) {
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
        stmt.bindLong(5, value.getSuccess_level());
        // Challenges are stored as one string and read back through challengeStringToArrayList on
        // the same Converters instance.
        final String _tmp = __converters.challengeArrayListToString(value.getChallenges());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final int _tmp_1 = value.getDeleted() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
      }
    };
    this.__insertionAdapterOfCollectionQuizCrossReference = new EntityInsertionAdapter<CollectionQuizCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `CollectionQuizCrossReference` (`collectionId`,`quizId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CollectionQuizCrossReference value) {
        // A link row ties one collection to one quiz. Without one, a collection reads back with a
        // null quiz.
        stmt.bindLong(1, value.getCollectionId());
        stmt.bindLong(2, value.getQuizId());
      }
    };
  }

  @Override
  public void insert(final CollectionHeader collectionHeader, final Quiz quiz) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollectionHeader.insert(collectionHeader);
      __insertionAdapterOfQuiz.insert(quiz);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final CollectionHeader collectionHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollectionHeader.insert(collectionHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final CollectionQuizCrossReference collectionQuizCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCollectionQuizCrossReference.insert(collectionQuizCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Collection getCollectionById(final long id) {
    // No deleted filter is applied, so a header stored with deleted true is still returned by id.
    final String _sql = "SELECT * FROM collection_header WHERE collectionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The helper releases the statement, so it is not released here.
    final List<Collection> _collections = __queryCollections(_statement);
    // Only the first collection is used. When no header matches, the result is null.
    return _collections.isEmpty() ? null : _collections.get(0);
  }

  @Override
  public List<Collection> getAllCollections() {
    final String _sql = "SELECT * FROM collection_header";
    // The helper releases the freshly acquired statement after reading. Every header row is
    // returned, including deleted ones.
    return __queryCollections(RoomSQLiteQuery.acquire(_sql, 0));
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Runs a query over collection_header and attaches each collection's quiz, all in one
   * transaction. Releases the statement.
   */
  private List<Collection> __queryCollections(final RoomSQLiteQuery _statement) {
    // The assertion runs before the transaction opens. One transaction then covers the header
    // query and the quiz query.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "collectionId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfContentCollectionUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "contentCollectionUrl");
        final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
        final int _cursorIndexOfNumPages = CursorUtil.getColumnIndexOrThrow(_cursor, "numPages");
        final int _cursorIndexOfRequiredContentCollections = CursorUtil.getColumnIndexOrThrow(_cursor, "required_content_collections");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        // Each collection id is seeded with a null quiz, so the fetch knows which ids to query.
        // Ids without a linked quiz keep that null.
        final LongSparseArray<Quiz> _collectionQuiz = new LongSparseArray<Quiz>();
        while(_cursor.moveToNext()) {
          _collectionQuiz.put(_cursor.getLong(_cursorIndexOfId), null);
        }
        // Rewinds the cursor after the key pass so the second loop starts from the first row.
        _cursor.moveToPosition(-1);
        __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(_collectionQuiz);
        // The list is presized to the row count. No matching rows give an empty list.
        final List<Collection> _result = new ArrayList<Collection>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final String _tmp = _cursor.isNull(_cursorIndexOfRequiredContentCollections) ? null : _cursor.getString(_cursorIndexOfRequiredContentCollections);
          final CollectionHeader _tmpCollectionHeader = new CollectionHeader(_cursor.getLong(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
              _cursor.isNull(_cursorIndexOfContentCollectionUrl) ? null : _cursor.getString(_cursorIndexOfContentCollectionUrl),
              _cursor.isNull(_cursorIndexOfHeaderImg) ? null : _cursor.getString(_cursorIndexOfHeaderImg),
              _cursor.getInt(_cursorIndexOfNumPages),
              __converters.blogIdListFromString(_tmp),
              _cursor.getInt(_cursorIndexOfDeleted) != 0);
          // This is the quiz the fetch stored for this id, or null if none is linked.
          final Quiz _tmpQuiz = _collectionQuiz.get(_cursor.getLong(_cursorIndexOfId));
          _result.add(new Collection(_tmpCollectionHeader, _tmpQuiz));
        }
        // The transaction is marked successful only after every row is built.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Replaces each key's null value with the quiz linked to that collection id. The caller's
  // transaction is used.
  private void __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(final LongSparseArray<Quiz> _map) {
    // With no keys, no query is run and no empty IN () clause is built.
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<Quiz> _tmpInnerMap = new LongSparseArray<Quiz>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        // Keys are copied with null values. The fetched quizzes are written into this inner map,
        // not the outer one.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(_tmpInnerMap);
          // The copy-back is required because quizzes are stored as new map values rather than
          // added to a shared object. For example, a first chunk of 999 ids gets its quizzes into
          // the outer map only through this putAll.
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<Quiz>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The joined query returns the seven quiz columns followed by the link's collectionId at index
    // 7.
    _stringBuilder.append("SELECT `quiz`.`quizId` AS `quizId`,`quiz`.`title` AS `title`,`quiz`.`text` AS `text`,`quiz`.`image` AS `image`,`quiz`.`success_level` AS `success_level`,`quiz`.`challenges` AS `challenges`,`quiz`.`deleted` AS `deleted`,_junction.`collectionId` FROM `CollectionQuizCrossReference` AS _junction INNER JOIN `quiz` ON (_junction.`quizId` = `quiz`.`quizId`) WHERE _junction.`collectionId` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key to match the bindings below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.collectionId;
      final int _itemKeyIndex = 7;
      while(_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only requested ids are filled. If one collection has several link rows, each put
        // overwrites the last, so the final row read wins.
        if (_map.containsKey(_tmpKey)) {
          final String _tmp = _cursor.isNull(5) ? null : _cursor.getString(5);
          _map.put(_tmpKey, new Quiz(_cursor.getLong(0),
              _cursor.isNull(1) ? null : _cursor.getString(1),
              _cursor.isNull(2) ? null : _cursor.getString(2),
              _cursor.isNull(3) ? null : _cursor.getString(3),
              _cursor.getInt(4),
              __converters.challengeStringToArrayList(_tmp),
              _cursor.getInt(6) != 0));
        }
      }
    } finally {
      // The cursor and the statement are freed even if a converter or a read throws.
      _cursor.close();
      _stmt.release();
    }
  }
}
