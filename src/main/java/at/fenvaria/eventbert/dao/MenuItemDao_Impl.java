/*
 * Writes menu-item headers, their content and quiz rows, and the link rows to content, quizzes,
 * calendars, collections and blogs. It reads headers back as MenuItem objects carrying their
 * linked content and quizzes. Each write runs in its own transaction. The three MenuItem reads go
 * through queryMenuItems, which in one transaction collects the header ids, fills content and quiz
 * lists for them with batched IN queries over the two cross-reference tables, and then builds each
 * MenuItem from the rewound cursor. Calendar, collection and blog links come back only as id lists
 * through queryIds. Content and quiz rows are bound and read with the static helpers of
 * ContentObjectDao_Impl and QuizDao_Impl.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.ContentObject;
import at.fenvaria.eventbert.data.Quiz;
import at.fenvaria.eventbert.data.menuitem.MenuItem;
import at.fenvaria.eventbert.data.menuitem.MenuItemBlogCrossReference;
import at.fenvaria.eventbert.data.menuitem.MenuItemCalendarCrossReference;
import at.fenvaria.eventbert.data.menuitem.MenuItemCollectionCrossReference;
import at.fenvaria.eventbert.data.menuitem.MenuItemContentCrossReference;
import at.fenvaria.eventbert.data.menuitem.MenuItemHeader;
import at.fenvaria.eventbert.data.menuitem.MenuItemQuizCrossReference;
import at.fenvaria.eventbert.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for menuitem_header with its content and quiz relations and the blog, calendar and
 * collection links. The DAO's queries name `menuItem` and `id`; the table is `menuitem_header`
 * keyed by `menuItemId`. Collections, blogs and calendars are not relations here: DatabaseHandler
 * fills them from the id queries.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MenuItemDao_Impl extends MenuItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MenuItemHeader> __insertionAdapterOfMenuItemHeader;

  private final EntityInsertionAdapter<MenuItemContentCrossReference> __insertionAdapterOfMenuItemContentCrossReference;

  private final EntityInsertionAdapter<MenuItemQuizCrossReference> __insertionAdapterOfMenuItemQuizCrossReference;

  private final EntityInsertionAdapter<MenuItemCalendarCrossReference> __insertionAdapterOfMenuItemCalendarCrossReference;

  private final EntityInsertionAdapter<MenuItemCollectionCrossReference> __insertionAdapterOfMenuItemCollectionCrossReference;

  private final EntityInsertionAdapter<MenuItemBlogCrossReference> __insertionAdapterOfMenuItemBlogCrossReference;

  // Shares __bindMenuItemHeader with the IGNORE adapter, so both write the thirteen header columns
  // in the same order. All three inserts that also write content or quizzes use this adapter.
  private final EntityInsertionAdapter<MenuItemHeader> __insertionAdapterOfMenuItemHeader_1;

  private final EntityInsertionAdapter<ContentObject> __insertionAdapterOfContentObject;

  private final EntityInsertionAdapter<Quiz> __insertionAdapterOfQuiz;

  // Shared statements are compiled once and reused by each call of their method. Each acquire is
  // paired with a release in a finally.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMenuItems;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMenuItemContentRelation;

  // This one instance is handed to QuizDao_Impl's bind and read helpers for every quiz this DAO
  // writes or reads.
  private final Converters __converters = new Converters();

  public MenuItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The header-only insert keeps an existing row (IGNORE); the inserts with content or quiz
    // replace it.
    this.__insertionAdapterOfMenuItemHeader = new EntityInsertionAdapter<MenuItemHeader>(__db) {
      @Override
      public String createQuery() {
        // The column list must stay in the order __bindMenuItemHeader binds, the same as the
        // REPLACE variant below.
        return "INSERT OR IGNORE INTO `menuitem_header` (`menuItemId`,`title`,`icon`,`seqnbr`,`type`,`url`,`time_line`,`headerImg`,`deleted`,`quiz_position`,`publishDate`,`unpublishDate`,`disable_pull_to_refresh`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemHeader value) {
        __bindMenuItemHeader(stmt, value);
      }
    };
    this.__insertionAdapterOfMenuItemContentCrossReference = new EntityInsertionAdapter<MenuItemContentCrossReference>(__db) {
      @Override
      public String createQuery() {
        // This and the other four link adapters are each used by exactly one
        // insertMenuItem...Relation method. Each link row carries only the two ids.
        return "INSERT OR REPLACE INTO `MenuItemContentCrossReference` (`menuItemId`,`contentId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemContentCrossReference value) {
        stmt.bindLong(1, value.getMenuItemId());
        stmt.bindLong(2, value.getContentId());
      }
    };
    this.__insertionAdapterOfMenuItemQuizCrossReference = new EntityInsertionAdapter<MenuItemQuizCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MenuItemQuizCrossReference` (`menuItemId`,`quizId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemQuizCrossReference value) {
        stmt.bindLong(1, value.getMenuItemId());
        stmt.bindLong(2, value.getQuizId());
      }
    };
    this.__insertionAdapterOfMenuItemCalendarCrossReference = new EntityInsertionAdapter<MenuItemCalendarCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MenuItemCalendarCrossReference` (`menuItemId`,`calendarId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemCalendarCrossReference value) {
        stmt.bindLong(1, value.getMenuItemId());
        stmt.bindLong(2, value.getCalendarId());
      }
    };
    this.__insertionAdapterOfMenuItemCollectionCrossReference = new EntityInsertionAdapter<MenuItemCollectionCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MenuItemCollectionCrossReference` (`menuItemId`,`collectionId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemCollectionCrossReference value) {
        stmt.bindLong(1, value.getMenuItemId());
        stmt.bindLong(2, value.getCollectionId());
      }
    };
    this.__insertionAdapterOfMenuItemBlogCrossReference = new EntityInsertionAdapter<MenuItemBlogCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `MenuItemBlogCrossReference` (`menuItemId`,`blogId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemBlogCrossReference value) {
        stmt.bindLong(1, value.getMenuItemId());
        stmt.bindLong(2, value.getBlogId());
      }
    };
    this.__insertionAdapterOfMenuItemHeader_1 = new EntityInsertionAdapter<MenuItemHeader>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `menuitem_header` (`menuItemId`,`title`,`icon`,`seqnbr`,`type`,`url`,`time_line`,`headerImg`,`deleted`,`quiz_position`,`publishDate`,`unpublishDate`,`disable_pull_to_refresh`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MenuItemHeader value) {
        __bindMenuItemHeader(stmt, value);
      }
    };
    this.__insertionAdapterOfContentObject = new EntityInsertionAdapter<ContentObject>(__db) {
      @Override
      public String createQuery() {
        // Content is bound by the shared helper in ContentObjectDao_Impl, so this column list must
        // match the one there.
        return "INSERT OR REPLACE INTO `content` (`contentId`,`title`,`contentUrl`,`markdown`,`publishDate`,`unpublishDate`,`category`,`type`,`headerImg`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentObject value) {
        ContentObjectDao_Impl.bindContentObject(stmt, value);
      }
    };
    this.__insertionAdapterOfQuiz = new EntityInsertionAdapter<Quiz>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `quiz` (`quizId`,`title`,`text`,`image`,`success_level`,`challenges`,`deleted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Quiz value) {
        // The quiz column order and the use of the converters are set in QuizDao_Impl, so this
        // INSERT must list columns in the order that helper binds them.
        QuizDao_Impl.bindQuiz(stmt, value, __converters);
      }
    };
    // Rows still linked from MenuItemContentCrossReference or MenuItemQuizCrossReference make this
    // delete fail on their foreign keys.
    this.__preparedStmtOfDeleteAllMenuItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM menuitem_header";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMenuItemContentRelation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The parameter is a content id, not a menu-item id, so this removes that content's links
        // from every menu item at once.
        final String _query = "DELETE FROM menuItemContentCrossReference WHERE contentId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MenuItemHeader menuItemHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A header whose key already exists is left as it is and no error is raised, so this call
      // cannot change a stored header. Use one of the inserts that also take content or quizzes
      // for that.
      __insertionAdapterOfMenuItemHeader.insert(menuItemHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemContentRelation(final MenuItemContentCrossReference menuItemContentCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writing a link does not store the content row itself. The content is stored by the inserts
      // that take a content list.
      __insertionAdapterOfMenuItemContentCrossReference.insert(menuItemContentCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemQuizRelation(final MenuItemQuizCrossReference menuItemQuizCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemQuizCrossReference.insert(menuItemQuizCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemCalendarRelation(final MenuItemCalendarCrossReference menuItemCalendarCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemCalendarCrossReference.insert(menuItemCalendarCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemCollectionRelation(final MenuItemCollectionCrossReference menuItemCollectionCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemCollectionCrossReference.insert(menuItemCollectionCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMenuItemBlogRelation(final MenuItemBlogCrossReference menuItemBlogCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMenuItemBlogCrossReference.insert(menuItemBlogCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MenuItemHeader menuItemHeader, final ArrayList<ContentObject> content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The header and content commit together or not at all. Links to the content are added
      // separately through insertMenuItemContentRelation.
      __insertionAdapterOfMenuItemHeader_1.insert(menuItemHeader);
      __insertionAdapterOfContentObject.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MenuItemHeader menuItemHeader, final ArrayList<ContentObject> content,
      final ArrayList<Quiz> quiz) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Within one transaction the order is header, then content, then quizzes. A failure at any
      // step rolls back all three.
      __insertionAdapterOfMenuItemHeader_1.insert(menuItemHeader);
      __insertionAdapterOfContentObject.insert(content);
      __insertionAdapterOfQuiz.insert(quiz);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final ArrayList<Quiz> quiz, final MenuItemHeader menuItemHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Here quizzes are written before the header, the reverse of the three-list insert. Both
      // happen in one transaction, so either both are stored or neither is.
      __insertionAdapterOfQuiz.insert(quiz);
      __insertionAdapterOfMenuItemHeader_1.insert(menuItemHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMenuItems() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally after it, so it
    // goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMenuItems.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMenuItems.release(_stmt);
    }
  }

  @Override
  public void deleteMenuItemContentRelation(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMenuItemContentRelation.acquire();
    int _argIndex = 1;
    // The one parameter is the content id. Every link row pointing at it is removed, while the
    // content row itself stays.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMenuItemContentRelation.release(_stmt);
    }
  }

  @Override
  public List<MenuItem> getAllMenuItems() {
    final String _sql = "SELECT * FROM menuitem_header";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    try {
      return queryMenuItems(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public List<MenuItem> getAllNonDeletedMenuItems() {
    // Only rows with deleted equal to 0 match. A row whose deleted column is NULL is left out,
    // because NULL = 0 is not true in SQL.
    final String _sql = "SELECT * FROM menuitem_header WHERE deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    try {
      return queryMenuItems(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public MenuItem getMenuItemById(final long id) {
    final String _sql = "SELECT * FROM menuitem_header WHERE menuItemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    try {
      final List<MenuItem> _items = queryMenuItems(_statement);
      // Null when no header has this id, otherwise the first MenuItem read.
      return _items.isEmpty() ? null : _items.get(0);
    } finally {
      _statement.release();
    }
  }

  @Override
  public List<Long> getCalendarIdsForMenuItem(final long id) {
    // Returns the linked calendar ids only. The calendar rows themselves are not read here.
    return queryIds("SELECT calendarId FROM menuItemCalendarCrossReference WHERE menuItemId = ?", id);
  }

  @Override
  public List<Long> getCollectionIdsForMenuItem(final long id) {
    // Returns the linked collection ids, in row order, for one menu item.
    return queryIds("SELECT collectionId FROM menuItemCollectionCrossReference WHERE menuItemId = ?", id);
  }

  @Override
  public List<Long> getBlogIdsForMenuItem(final long id) {
    // Returns the linked blog ids, in row order, for one menu item.
    return queryIds("SELECT blogId FROM menuItemBlogCrossReference WHERE menuItemId = ?", id);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Runs a one-parameter query whose single column is an id and returns the values in row order. A
  // menu item with no links gives an empty list.
  private List<Long> queryIds(final String _sql, final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Column 0 is read because every caller selects a single column. A NULL value is kept as a
        // null element rather than skipped.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the header rows with their content and quizzes in one transaction.
   */
  private List<MenuItem> queryMenuItems(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the header read and both relation reads, so the content and quiz
    // lists match the headers read.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "menuItemId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
        final int _cursorIndexOfSeqnbr = CursorUtil.getColumnIndexOrThrow(_cursor, "seqnbr");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
        final int _cursorIndexOfTimeLine = CursorUtil.getColumnIndexOrThrow(_cursor, "time_line");
        final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfQuizPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_position");
        final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDate");
        final int _cursorIndexOfUnpublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "unpublishDate");
        final int _cursorIndexOfDisablePullToRefresh = CursorUtil.getColumnIndexOrThrow(_cursor, "disable_pull_to_refresh");
        // Two maps keyed by the same header ids, one for content and one for quizzes. Both get one
        // entry per distinct id.
        final LongSparseArray<ArrayList<ContentObject>> _collectionContent = new LongSparseArray<ArrayList<ContentObject>>();
        final LongSparseArray<ArrayList<Quiz>> _collectionQuiz = new LongSparseArray<ArrayList<Quiz>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionContent.get(_tmpKey) == null) {
            _collectionContent.put(_tmpKey, new ArrayList<ContentObject>());
          }
          if (_collectionQuiz.get(_tmpKey) == null) {
            _collectionQuiz.put(_tmpKey, new ArrayList<Quiz>());
          }
        }
        // Rewinds to before the first row so the second loop sees every header again. Without this
        // the result would be empty.
        _cursor.moveToPosition(-1);
        // Both maps are filled before the second pass. Each fetch issues its own batched queries
        // over its own cross-reference table.
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_collectionContent);
        __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(_collectionQuiz);
        final List<MenuItem> _result = new ArrayList<MenuItem>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MenuItemHeader _tmpMenuItemHeader = new MenuItemHeader(_cursor.getLong(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
              _cursor.isNull(_cursorIndexOfIcon) ? null : _cursor.getString(_cursorIndexOfIcon),
              _cursor.getInt(_cursorIndexOfSeqnbr),
              _cursor.isNull(_cursorIndexOfType) ? null : _cursor.getString(_cursorIndexOfType),
              _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl),
              _cursor.getLong(_cursorIndexOfTimeLine),
              _cursor.isNull(_cursorIndexOfHeaderImg) ? null : _cursor.getString(_cursorIndexOfHeaderImg),
              _cursor.getInt(_cursorIndexOfDeleted) != 0,
              _cursor.isNull(_cursorIndexOfQuizPosition) ? null : _cursor.getString(_cursorIndexOfQuizPosition),
              _cursor.isNull(_cursorIndexOfPublishDate) ? null : _cursor.getString(_cursorIndexOfPublishDate),
              _cursor.isNull(_cursorIndexOfUnpublishDate) ? null : _cursor.getString(_cursorIndexOfUnpublishDate),
              _cursor.getInt(_cursorIndexOfDisablePullToRefresh) != 0);
          // Re-reads the same id that went into the header and uses it as the key for both list
          // lookups.
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<ContentObject> _tmpContentCollection = _collectionContent.get(_tmpKey);
          // Every id was added to both maps in the first pass, so these fallbacks only make sure a
          // MenuItem is never given a null list.
          if (_tmpContentCollection == null) {
            _tmpContentCollection = new ArrayList<ContentObject>();
          }
          ArrayList<Quiz> _tmpQuizCollection = _collectionQuiz.get(_tmpKey);
          if (_tmpQuizCollection == null) {
            _tmpQuizCollection = new ArrayList<Quiz>();
          }
          _result.add(new MenuItem(_tmpMenuItemHeader, _tmpContentCollection, _tmpQuizCollection));
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Binds the thirteen header columns in the order both header INSERTs list them. Booleans become
  // 1 or 0, so deleted true and disable_pull_to_refresh false bind 1 at index 9 and 0 at index 13.
  private static void __bindMenuItemHeader(SupportSQLiteStatement stmt, MenuItemHeader value) {
    stmt.bindLong(1, value.getId());
    if (value.getTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getTitle());
    }
    if (value.getIcon() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getIcon());
    }
    // seqnbr and time_line are primitives, so they are always bound and never NULL.
    stmt.bindLong(4, value.getSeqnbr());
    if (value.getType() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getType());
    }
    if (value.getUrl() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getUrl());
    }
    stmt.bindLong(7, value.getTime_line());
    if (value.getHeaderImg() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getHeaderImg());
    }
    final int _tmp = value.getDeleted() ? 1 : 0;
    stmt.bindLong(9, _tmp);
    if (value.getQuiz_position() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getQuiz_position());
    }
    if (value.getPublishDate() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getPublishDate());
    }
    if (value.getUnpublishDate() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getUnpublishDate());
    }
    final int _tmp_1 = value.getDisable_pull_to_refresh() ? 1 : 0;
    stmt.bindLong(13, _tmp_1);
  }

  // Fills each list with the content linked to its header through MenuItemContentCrossReference.
  // An empty map runs no query, and keys with no links keep their empty list.
  private void __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(
      final LongSparseArray<ArrayList<ContentObject>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // SQLite caps the number of bound parameters, so larger maps are split into chunks of
    // MAX_BIND_PARAMETER_CNT keys, each sent through a recursive call. With a limit of 999, 2000
    // keys give chunks of 999, 999 and 2.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ContentObject>> _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk shares the caller's list objects, so results from the recursive call land in
        // the lists the caller holds.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the final partial chunk. It is skipped when the key count is an exact multiple of
      // the limit.
      if(_tmpIndex > 0) {
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The content columns are aliased to their plain names for entityCursorConverter, and the
    // junction's menuItemId follows them. The INNER JOIN drops links whose content row is missing.
    _stringBuilder.append("SELECT `content`.`contentId` AS `contentId`,`content`.`title` AS `title`,`content`.`contentUrl` AS `contentUrl`,`content`.`markdown` AS `markdown`,`content`.`publishDate` AS `publishDate`,`content`.`unpublishDate` AS `unpublishDate`,`content`.`category` AS `category`,`content`.`type` AS `type`,`content`.`headerImg` AS `headerImg`,`content`.`deleted` AS `deleted`,_junction.`menuItemId` FROM `MenuItemContentCrossReference` AS _junction INNER JOIN `content` ON (_junction.`contentId` = `content`.`contentId`) WHERE _junction.`menuItemId` IN (");
    final int _inputSize = _map.size();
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
      // _junction.menuItemId;
      final int _itemKeyIndex = 10;
      while(_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        ArrayList<ContentObject> _tmpRelation = _map.get(_tmpKey);
        // One row arrives per link, so the same content linked to two headers becomes a separate
        // object in each list. Keys outside this map are skipped.
        if (_tmpRelation != null) {
          _tmpRelation.add(ContentObjectDao_Impl.entityCursorConverter(_cursor));
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Fills each list with the quizzes linked to its header through MenuItemQuizCrossReference,
  // batched and keyed the same way as the content fetch.
  private void __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(
      final LongSparseArray<ArrayList<Quiz>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Splits maps above the bound-parameter limit into chunks of that size, as in the content
    // fetch.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<Quiz>> _tmpInnerMap = new LongSparseArray<ArrayList<Quiz>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk holds the caller's list objects, so quizzes found by the recursive call reach
        // the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<Quiz>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial chunk, if any keys remain after the full ones.
      if(_tmpIndex > 0) {
        __fetchRelationshipquizAsatFenvariaEventbertDataQuiz(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The seven quiz columns are aliased to their names so QuizDao_Impl's reader finds them by
    // name. The junction's menuItemId is selected last.
    _stringBuilder.append("SELECT `quiz`.`quizId` AS `quizId`,`quiz`.`title` AS `title`,`quiz`.`text` AS `text`,`quiz`.`image` AS `image`,`quiz`.`success_level` AS `success_level`,`quiz`.`challenges` AS `challenges`,`quiz`.`deleted` AS `deleted`,_junction.`menuItemId` FROM `MenuItemQuizCrossReference` AS _junction INNER JOIN `quiz` ON (_junction.`quizId` = `quiz`.`quizId`) WHERE _junction.`menuItemId` IN (");
    final int _inputSize = _map.size();
    // Adds one placeholder per key, so four keys give ?,?,?,?.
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
      // _junction.menuItemId;
      final int _itemKeyIndex = 7;
      while(_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        ArrayList<Quiz> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          // The reader gets the same Converters instance as the quiz writer, and each link row
          // adds its own Quiz object to the key's list.
          _tmpRelation.add(QuizDao_Impl.entityCursorConverter(_cursor, __converters));
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
