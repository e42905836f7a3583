/*
 * Writes blog headers, content objects and blog-to-content link rows, and reads one Blog as its
 * header plus the content linked to it. Both the one-shot and the Flow read go through
 * __queryBlog. That method reads the header row inside a transaction, collects the blog ids, then
 * fills each id's list through __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject.
 * The fetch joins the link table to content, in chunks no larger than Room's bind-parameter limit.
 * The three insert methods each run in their own transaction. Content written by the two-argument
 * insert is only returned by a read once a link row ties it to the blog.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.ContentObject;
import at.fenvaria.eventbert.data.blog.Blog;
import at.fenvaria.eventbert.data.blog.BlogContentCrossReference;
import at.fenvaria.eventbert.data.blog.BlogHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for blogs. The DAO's queries name table `blog` and column `id`; the schema stores the
 * header in `blog_header` keyed by `blogId`, and a blog's content is the content rows linked
 * through BlogContentCrossReference.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BlogDao_Impl extends BlogDao {
  // Database handle shared by the adapters, transactions and queries below.
  private final RoomDatabase __db;

  // INSERT OR REPLACE, so writing a header whose blogId already exists overwrites that row.
  private final EntityInsertionAdapter<BlogHeader> __insertionAdapterOfBlogHeader;

  // INSERT OR REPLACE on contentId, so re-inserting a content object overwrites it in place.
  private final EntityInsertionAdapter<ContentObject> __insertionAdapterOfContentObject;

  // Writes link rows; because of OR REPLACE, inserting the same blogId and contentId pair twice
  // does not fail.
  private final EntityInsertionAdapter<BlogContentCrossReference> __insertionAdapterOfBlogContentCrossReference;

  public BlogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlogHeader = new EntityInsertionAdapter<BlogHeader>(__db) {
      @Override
      public String createQuery() {
        // Four placeholders, bound below in this order: blogId, title, headerImg, deleted.
        return "INSERT OR REPLACE INTO `blog_header` (`blogId`,`title`,`headerImg`,`deleted`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlogHeader value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getHeaderImg() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getHeaderImg());
        }
        // Stored as 1 or 0; __queryBlog treats any nonzero value as deleted.
        final int _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfContentObject = new EntityInsertionAdapter<ContentObject>(__db) {
      @Override
      public String createQuery() {
        // Ten columns, which the bind method fills as positions 1 to 10 in the listed order.
        return "INSERT OR REPLACE INTO `content` (`contentId`,`title`,`contentUrl`,`markdown`,`publishDate`,`unpublishDate`,`category`,`type`,`headerImg`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentObject value) {
        stmt.bindLong(1, value.getId());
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
        final int _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(10, _tmp);
      }
    };
    this.__insertionAdapterOfBlogContentCrossReference = new EntityInsertionAdapter<BlogContentCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `BlogContentCrossReference` (`blogId`,`contentId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BlogContentCrossReference value) {
        stmt.bindLong(1, value.getBlogId());
        stmt.bindLong(2, value.getContentId());
      }
    };
  }

  @Override
  public Blog getBlogById(final long id) {
    // The same SQL as the Flow variant, so both reads produce a Blog in the same way.
    final String _sql = "SELECT * FROM blog_header WHERE blogId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    try {
      // The statement is released in finally whether __queryBlog returns a Blog, returns null or
      // throws.
      return __queryBlog(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public Flow<Blog> getBlogFlowById(final long id) {
    final String _sql = "SELECT * FROM blog_header WHERE blogId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // A change to any of the three tables re-runs the query, so new or changed posts are emitted.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"BlogContentCrossReference","content","blog_header"}, new Callable<Blog>() {
      @Override
      public Blog call() throws Exception {
        // Each emission re-runs the same bound statement, so a re-query reads the current header
        // and content for this id.
        return __queryBlog(_statement);
      }

      @Override
      protected void finalize() {
        // The statement is reused for every re-run, so it can only be released when the callable
        // itself is finalized, not after the first emission.
        _statement.release();
      }
    });
  }

  @Override
  public void insert(final BlogHeader blogHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's insert discards the row id; nothing is returned to the caller.
      __insertionAdapterOfBlogHeader.insert(blogHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final BlogHeader blogHeader, final List<ContentObject> content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlogHeader.insert(blogHeader);
      // Header and content commit together or not at all. No link rows are written here, so the
      // content stays unattached until insert(BlogContentCrossReference) is called; an empty list
      // writes only the header.
      __insertionAdapterOfContentObject.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final BlogContentCrossReference blogContentCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One link row per call; both ids are stored as given, with nothing checking here that the
      // header or content exists.
      __insertionAdapterOfBlogContentCrossReference.insert(blogContentCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Reads the first blog_header row of the query with its content, in one transaction. Null when
   * no row matches. The caller releases the statement.
   */
  private Blog __queryBlog(final RoomSQLiteQuery _statement) {
    // One transaction covers both the header query and the content fetch, so a write cannot slip
    // in between them and pair a header with content that no longer matches.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "blogId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        // First pass over the header rows: each blogId gets one empty list, and duplicate ids
        // share the same list.
        final LongSparseArray<ArrayList<ContentObject>> _collectionContent = new LongSparseArray<ArrayList<ContentObject>>();
        while(_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionContent.get(_tmpKey) == null) {
            _collectionContent.put(_tmpKey, new ArrayList<ContentObject>());
          }
        }
        // Rewinds the cursor after the key pass; the header itself is then read from the first row
        // below.
        _cursor.moveToPosition(-1);
        // Fills the lists in place by blogId; an empty map skips the query.
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_collectionContent);
        final Blog _result;
        // Only the first header row becomes the result; null when the query matched nothing.
        if(_cursor.moveToFirst()) {
          final BlogHeader _tmpBlogHeader = new BlogHeader(_cursor.getLong(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
              _cursor.isNull(_cursorIndexOfHeaderImg) ? null : _cursor.getString(_cursorIndexOfHeaderImg),
              _cursor.getInt(_cursorIndexOfDeleted) != 0);
          ArrayList<ContentObject> _tmpContentCollection = _collectionContent.get(_cursor.getLong(_cursorIndexOfId));
          // Falls back to an empty list so a Blog never carries a null content collection.
          if (_tmpContentCollection == null) {
            _tmpContentCollection = new ArrayList<ContentObject>();
          }
          _result = new Blog(_tmpBlogHeader, _tmpContentCollection);
        } else {
          _result = null;
        }
        // Marked successful only after the Blog is built; an exception in between ends the
        // transaction unmarked.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Loads the content linked to every blogId key in _map and appends each row to that key's list,
  // mutating the caller's lists.
  private void __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(
      final LongSparseArray<ArrayList<ContentObject>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Above Room's bind-parameter limit the keys are split into chunks and the method recurses on
    // each; with a limit of 999, 2500 keys run as 999, 999 and 502.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ContentObject>> _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        // The chunk holds the same list objects as _map, so rows added during the recursive calls
        // land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial chunk; when the key count is an exact multiple of the limit,
      // nothing is left over.
      if(_tmpIndex > 0) {
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the ten content columns as positions 0 to 9, then the link row's blogId as position
    // 10, which lets each row be routed to its blog.
    _stringBuilder.append("SELECT `content`.`contentId` AS `contentId`,`content`.`title` AS `title`,`content`.`contentUrl` AS `contentUrl`,`content`.`markdown` AS `markdown`,`content`.`publishDate` AS `publishDate`,`content`.`unpublishDate` AS `unpublishDate`,`content`.`category` AS `category`,`content`.`type` AS `type`,`content`.`headerImg` AS `headerImg`,`content`.`deleted` AS `deleted`,_junction.`blogId` FROM `BlogContentCrossReference` AS _junction INNER JOIN `content` ON (_junction.`contentId` = `content`.`contentId`) WHERE _junction.`blogId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bind argument per key, matching the placeholders appended above.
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
      // _junction.blogId;
      final int _itemKeyIndex = 10;
      while(_cursor.moveToNext()) {
        // Position 10 holds the link's blogId, the eleventh column after the ten content columns.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<ContentObject> _tmpRelation = _map.get(_tmpKey);
        // Rows whose blogId has no list are skipped.
        if (_tmpRelation != null) {
          // A content row linked to several blogs in the batch is built once per link, so each
          // blog's list gets its own ContentObject.
          _tmpRelation.add(new ContentObject(_cursor.getLong(0),
              _cursor.isNull(1) ? null : _cursor.getString(1),
              _cursor.isNull(2) ? null : _cursor.getString(2),
              _cursor.isNull(3) ? null : _cursor.getString(3),
              _cursor.isNull(4) ? null : _cursor.getString(4),
              _cursor.isNull(5) ? null : _cursor.getString(5),
              _cursor.isNull(6) ? null : _cursor.getString(6),
              _cursor.isNull(7) ? null : _cursor.getString(7),
              _cursor.isNull(8) ? null : _cursor.getString(8),
              _cursor.getInt(9) != 0));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }
}
