/*
 * Writes timeline headers, postings and header-to-posting links through Room, and reads a header
 * back with its linked postings as one Timeline. Each write method runs its adapter inside its own
 * transaction, and the posting adapter borrows its binder from TimelinePostingDao_Impl. Both read
 * methods bind the id and pass the statement to queryTimeline. That method reads the header, then
 * fills its postings list through the relation fetch, which joins the link table and decodes rows
 * with TimelinePostingDao_Impl.entityCursorConverter. The Flow variant reruns that read whenever
 * any of the three tables changes.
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

import at.fenvaria.eventbert.data.timeline.Timeline;
import at.fenvaria.eventbert.data.timeline.TimelineHeader;
import at.fenvaria.eventbert.data.timeline.TimelinePosting;
import at.fenvaria.eventbert.data.timeline.TimelinePostingCrossReference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for timeline_header with its postings, linked through TimelinePostingCrossReference.
 * The DAO's queries name `timeline` and `id`; the table is `timeline_header` keyed by `timelineId`.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TimelineDao_Impl extends TimelineDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TimelineHeader> __insertionAdapterOfTimelineHeader;

  private final EntityInsertionAdapter<TimelinePosting> __insertionAdapterOfTimelinePosting;

  private final EntityInsertionAdapter<TimelinePostingCrossReference> __insertionAdapterOfTimelinePostingCrossReference;

  public TimelineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimelineHeader = new EntityInsertionAdapter<TimelineHeader>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a header that has the same timelineId.
        return "INSERT OR REPLACE INTO `timeline_header` (`timelineId`,`title`,`created_at`,`updated_at`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimelineHeader value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getCreated_at() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreated_at());
        }
        if (value.getUpdated_at() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUpdated_at());
        }
      }
    };
    this.__insertionAdapterOfTimelinePosting = new EntityInsertionAdapter<TimelinePosting>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `timeline_posting` (`timelinePostingId`,`text`,`parent`,`image`,`deleted`,`created_at`,`updated_at`,`id`,`first_name`,`last_name`,`email`,`profile_img`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimelinePosting value) {
        // The twelve columns in this INSERT must stay in the order in which the shared binder
        // fills them.
        TimelinePostingDao_Impl.bindTimelinePosting(stmt, value);
      }
    };
    this.__insertionAdapterOfTimelinePostingCrossReference = new EntityInsertionAdapter<TimelinePostingCrossReference>(__db) {
      @Override
      public String createQuery() {
        // Inserting a pair that conflicts with an existing row replaces that row instead of
        // throwing.
        return "INSERT OR REPLACE INTO `TimelinePostingCrossReference` (`timelineId`,`timelinePostingId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimelinePostingCrossReference value) {
        stmt.bindLong(1, value.getTimelineId());
        stmt.bindLong(2, value.getTimelinePostingId());
      }
    };
  }

  @Override
  public void insert(final TimelineHeader timelineHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTimelineHeader.insert(timelineHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes the header and the postings; the links between them go through the cross-reference
   * insert.
   */
  @Override
  public void insert(final TimelineHeader timelineHeader, final List<TimelinePosting> postings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTimelineHeader.insert(timelineHeader);
      // Each posting in the list is inserted in turn, and an empty list writes only the header. If
      // any insert throws, endTransaction rolls back the header too.
      __insertionAdapterOfTimelinePosting.insert(postings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final TimelinePostingCrossReference timelinePostingCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTimelinePostingCrossReference.insert(timelinePostingCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flow<Timeline> getTimelineByIdAsFlow(final long id) {
    final String _sql = "SELECT * FROM timeline_header WHERE timelineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The second argument asks Room to run the query in a transaction. The table array makes the
    // Flow emit again after any write to headers, postings or links, so adding a link alone
    // refreshes the timeline.
    return CoroutinesRoom.createFlow(__db, true, new String[]{"TimelinePostingCrossReference","timeline_posting","timeline_header"}, new Callable<Timeline>() {
      @Override
      public Timeline call() throws Exception {
        // Each emission reruns the same bound statement; when no header row matches, the emitted
        // value is null.
        return queryTimeline(_statement);
      }

      @Override
      protected void finalize() {
        // finalize ties the statement's release to garbage collection of this callable rather than
        // to any single emission.
        _statement.release();
      }
    });
  }

  @Override
  public Timeline getTimelineById(final long id) {
    final String _sql = "SELECT * FROM timeline_header WHERE timelineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    try {
      return queryTimeline(_statement);
    } finally {
      // This is a single run, so the statement goes back to the pool right away; queryTimeline
      // leaves releasing to its caller.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Reads the first header row and its postings in one transaction; null when no row matches.
   * The statement stays acquired, so the Flow can run it again.
   */
  private Timeline queryTimeline(final RoomSQLiteQuery _statement) {
    // Its own transaction keeps the header read and the postings query consistent with each other.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "timelineId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
        // Keyed by header id; each value is the list that the relation fetch fills in place.
        final LongSparseArray<ArrayList<TimelinePosting>> _collectionPostings = new LongSparseArray<ArrayList<TimelinePosting>>();
        // The first pass over the rows only collects distinct ids, so the relation query runs once
        // for all of them.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          if (_collectionPostings.get(_tmpKey) == null) {
            _collectionPostings.put(_tmpKey, new ArrayList<TimelinePosting>());
          }
        }
        // Rewinds to before the first row so the cursor can be walked again after the relation
        // fetch.
        _cursor.moveToPosition(-1);
        __fetchRelationshiptimelinePostingAsatFenvariaEventbertDataTimelineTimelinePosting(_collectionPostings);
        final Timeline _result;
        // Only the first row becomes the result; with no matching header the result is null, even
        // when links or postings for that id exist.
        if(_cursor.moveToFirst()) {
          final TimelineHeader _tmpTimelineHeader = new TimelineHeader(_cursor.getLong(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
              _cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt),
              _cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getString(_cursorIndexOfUpdatedAt));
          // The list comes from the map that the fetch filled; the empty-list fallback keeps
          // Timeline from receiving null here.
          ArrayList<TimelinePosting> _tmpPostingsCollection = _collectionPostings.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpPostingsCollection == null) {
            _tmpPostingsCollection = new ArrayList<TimelinePosting>();
          }
          _result = new Timeline(_tmpTimelineHeader, _tmpPostingsCollection);
        } else {
          _result = null;
        }
        // Marked successful before returning, so endTransaction commits; an exception while
        // reading skips this and rolls back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
    }
  }

  private void __fetchRelationshiptimelinePostingAsatFenvariaEventbertDataTimelineTimelinePosting(
      final LongSparseArray<ArrayList<TimelinePosting>> _map) {
    // With no ids, no query is run.
    if (_map.isEmpty()) {
      return;
    }
    // When there are more ids than bind parameters allowed, the ids are split into chunks of
    // MAX_BIND_PARAMETER_CNT and each chunk is fetched by a recursive call. With a limit L and
    // 2L+5 ids, the calls get L, L and 5 ids.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<TimelinePosting>> _tmpInnerMap = new LongSparseArray<ArrayList<TimelinePosting>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk holds the same ArrayList objects as the original map, so rows found per chunk
        // land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiptimelinePostingAsatFenvariaEventbertDataTimelineTimelinePosting(_tmpInnerMap);
          // A fresh chunk map is started after each full chunk, because the old one has already
          // been queried.
          _tmpInnerMap = new LongSparseArray<ArrayList<TimelinePosting>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the remainder that did not fill a whole chunk.
      if(_tmpIndex > 0) {
        __fetchRelationshiptimelinePostingAsatFenvariaEventbertDataTimelineTimelinePosting(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are aliased to their bare names so the shared cursor converter finds them. The
    // junction's timelineId is appended last to tell which header each row belongs to.
    _stringBuilder.append("SELECT `timeline_posting`.`timelinePostingId` AS `timelinePostingId`,`timeline_posting`.`text` AS `text`,`timeline_posting`.`parent` AS `parent`,`timeline_posting`.`image` AS `image`,`timeline_posting`.`deleted` AS `deleted`,`timeline_posting`.`created_at` AS `created_at`,`timeline_posting`.`updated_at` AS `updated_at`,`timeline_posting`.`id` AS `id`,`timeline_posting`.`first_name` AS `first_name`,`timeline_posting`.`last_name` AS `last_name`,`timeline_posting`.`email` AS `email`,`timeline_posting`.`profile_img` AS `profile_img`,_junction.`timelineId` FROM `TimelinePostingCrossReference` AS _junction INNER JOIN `timeline_posting` ON (_junction.`timelinePostingId` = `timeline_posting`.`timelinePostingId`) WHERE _junction.`timelineId` IN (");
    final int _inputSize = _map.size();
    // Adds one placeholder per id; three ids give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds each header id to the placeholder at the same position.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.timelineId;
      final int _itemKeyIndex = 12;
      while(_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        ArrayList<TimelinePosting> _tmpRelation = _map.get(_tmpKey);
        // Each row is appended to the list of its timeline. A posting linked to several requested
        // timelines is decoded once per link. The SQL has no ORDER BY, so SQLite decides the list
        // order.
        if (_tmpRelation != null) {
          _tmpRelation.add(TimelinePostingDao_Impl.entityCursorConverter(_cursor));
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
