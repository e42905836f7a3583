/*
 * Writes map-view item headers, their content rows and the cross-reference rows that link the two,
 * and reads headers back as MapViewItem objects with their linked content. Each write runs in its
 * own transaction. The three reads share queryMapViewItems, which works inside one transaction: it
 * first collects the header ids from the cursor, then fetches all linked content for those ids in
 * batched IN queries, and only then builds each MapViewItem from the rewound cursor. Content rows
 * are bound and read with the static helpers of ContentObjectDao_Impl, so the content column
 * layout is set there.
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
import at.fenvaria.eventbert.data.mapviewitem.MapViewItem;
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemContentCrossReference;
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for mapviewitem_header with its content, linked through
 * MapViewItemContentCrossReference. The DAO's queries name `MapViewItem`; the table is
 * `mapviewitem_header`. The header's markerId is not stored.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MapViewItemDao_Impl extends MapViewItemDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<MapViewItemHeader> __insertionAdapterOfMapViewItemHeader;

  private final EntityInsertionAdapter<ContentObject> __insertionAdapterOfContentObject;

  private final EntityInsertionAdapter<MapViewItemContentCrossReference> __insertionAdapterOfMapViewItemContentCrossReference;

  // Compiled once and reused by each clearMapViewItems call. Every acquire must be paired with a
  // release.
  private final SharedSQLiteStatement __preparedStmtOfClearMapViewItems;

  public MapViewItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMapViewItemHeader = new EntityInsertionAdapter<MapViewItemHeader>(__db) {
      @Override
      public String createQuery() {
        // All fourteen columns are bound, so a header that replaces an existing row keeps nothing
        // of the old row's values.
        return "INSERT OR REPLACE INTO `mapviewitem_header` (`mapViewItemId`,`title`,`address`,`latitude`,`longitude`,`range`,`onLeaveMessage`,`onEnterMessage`,`publishDate`,`unpublishDate`,`created_at`,`updated_at`,`deleted`,`map_view_pin_color`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapViewItemHeader value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        // Coordinates and range are primitive doubles, so they need no null check and are always
        // written.
        stmt.bindDouble(4, value.getLatitude());
        stmt.bindDouble(5, value.getLongitude());
        stmt.bindDouble(6, value.getRange());
        if (value.getOnLeaveMessage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getOnLeaveMessage());
        }
        if (value.getOnEnterMessage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOnEnterMessage());
        }
        if (value.getPublishDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPublishDate());
        }
        if (value.getUnpublishDate() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUnpublishDate());
        }
        if (value.getCreated_at() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getCreated_at());
        }
        if (value.getUpdated_at() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUpdated_at());
        }
        // deleted is stored as 1 for true and 0 for false.
        final int _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        if (value.getMap_view_pin_color() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMap_view_pin_color());
        }
      }
    };
    this.__insertionAdapterOfContentObject = new EntityInsertionAdapter<ContentObject>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `content` (`contentId`,`title`,`contentUrl`,`markdown`,`publishDate`,`unpublishDate`,`category`,`type`,`headerImg`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentObject value) {
        // The content columns are bound by the shared helper, so this INSERT's column list must
        // match the one in ContentObjectDao_Impl.
        ContentObjectDao_Impl.bindContentObject(stmt, value);
      }
    };
    this.__insertionAdapterOfMapViewItemContentCrossReference = new EntityInsertionAdapter<MapViewItemContentCrossReference>(__db) {
      @Override
      public String createQuery() {
        // The two ids are the whole row. Links are written only through
        // insert(MapViewItemContentCrossReference), never by the header-and-content insert.
        return "INSERT OR REPLACE INTO `MapViewItemContentCrossReference` (`mapViewItemId`,`contentId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MapViewItemContentCrossReference value) {
        stmt.bindLong(1, value.getMapViewItemId());
        stmt.bindLong(2, value.getContentId());
      }
    };
    this.__preparedStmtOfClearMapViewItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only header rows. This statement does not touch content or link rows.
        final String _query = "DELETE FROM mapviewitem_header";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MapViewItemHeader mapViewItemHeader, final List<ContentObject> content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The header and its content are written in one transaction, so a failure in either stores
      // neither. No link rows are written here, so the content is not attached to the header until
      // insert(MapViewItemContentCrossReference) is called for each pair.
      __insertionAdapterOfMapViewItemHeader.insert(mapViewItemHeader);
      __insertionAdapterOfContentObject.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MapViewItemHeader mapViewItemHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMapViewItemHeader.insert(mapViewItemHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final MapViewItemContentCrossReference mapViewItemContentCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMapViewItemContentCrossReference.insert(mapViewItemContentCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearMapViewItems() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and returned in the finally after
    // endTransaction, so it goes back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearMapViewItems.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearMapViewItems.release(_stmt);
    }
  }

  @Override
  public List<MapViewItem> getAllMapViewItems() {
    final String _sql = "SELECT * FROM mapviewitem_header";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    try {
      return queryMapViewItems(_statement);
    } finally {
      // Released after queryMapViewItems has closed its cursor and ended its transaction.
      _statement.release();
    }
  }

  @Override
  public List<MapViewItem> getAllNonDeletedMapViewItems() {
    // Rows whose deleted column is NULL count as not deleted here, along with rows holding 0.
    final String _sql = "SELECT * FROM mapviewitem_header WHERE deleted=0 OR deleted IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    try {
      return queryMapViewItems(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public MapViewItem getMapViewItemById(final long id) {
    final String _sql = "SELECT * FROM mapviewitem_header WHERE mapViewItemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    try {
      final List<MapViewItem> _items = queryMapViewItems(_statement);
      // Null when no header has this id, otherwise the first item read.
      return _items.isEmpty() ? null : _items.get(0);
    } finally {
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Reads the header rows and their content in one transaction.
   */
  private List<MapViewItem> queryMapViewItems(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the header read and the relation reads, so headers and content come
    // from the same state of the database.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "mapViewItemId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
        final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
        final int _cursorIndexOfOnLeaveMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "onLeaveMessage");
        final int _cursorIndexOfOnEnterMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "onEnterMessage");
        final int _cursorIndexOfPublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "publishDate");
        final int _cursorIndexOfUnpublishDate = CursorUtil.getColumnIndexOrThrow(_cursor, "unpublishDate");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
        final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfMapViewPinColor = CursorUtil.getColumnIndexOrThrow(_cursor, "map_view_pin_color");
        // Maps each header id to the list that will receive its content. LongSparseArray keeps its
        // keys in ascending order, and the relation fetch binds them in that order.
        final LongSparseArray<ArrayList<ContentObject>> _collectionContent = new LongSparseArray<ArrayList<ContentObject>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          // The check for an existing entry skips repeated ids, so two rows with the same id share
          // one list.
          if (_collectionContent.get(_tmpKey) == null) {
            _collectionContent.put(_tmpKey, new ArrayList<ContentObject>());
          }
        }
        // Rewinds to before the first row so the second loop reads every header again. Without
        // this the cursor would stay past the last row and the result would be empty.
        _cursor.moveToPosition(-1);
        // Every list in the map is filled before any MapViewItem is built, so each item gets its
        // complete content.
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_collectionContent);
        final List<MapViewItem> _result = new ArrayList<MapViewItem>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MapViewItemHeader _tmpMapViewItemHeader = new MapViewItemHeader(_cursor.getLong(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
              _cursor.isNull(_cursorIndexOfAddress) ? null : _cursor.getString(_cursorIndexOfAddress),
              _cursor.getDouble(_cursorIndexOfLatitude),
              _cursor.getDouble(_cursorIndexOfLongitude),
              _cursor.getDouble(_cursorIndexOfRange),
              _cursor.isNull(_cursorIndexOfOnLeaveMessage) ? null : _cursor.getString(_cursorIndexOfOnLeaveMessage),
              _cursor.isNull(_cursorIndexOfOnEnterMessage) ? null : _cursor.getString(_cursorIndexOfOnEnterMessage),
              _cursor.isNull(_cursorIndexOfPublishDate) ? null : _cursor.getString(_cursorIndexOfPublishDate),
              _cursor.isNull(_cursorIndexOfUnpublishDate) ? null : _cursor.getString(_cursorIndexOfUnpublishDate),
              _cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt),
              _cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getString(_cursorIndexOfUpdatedAt),
              _cursor.getInt(_cursorIndexOfDeleted) != 0,
              _cursor.isNull(_cursorIndexOfMapViewPinColor) ? null : _cursor.getString(_cursorIndexOfMapViewPinColor));
          // Every id was put into the map in the first pass, so this lookup finds the filled list.
          // The fallback makes sure the MapViewItem is never given null.
          ArrayList<ContentObject> _tmpContentCollection = _collectionContent.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpContentCollection == null) {
            _tmpContentCollection = new ArrayList<ContentObject>();
          }
          _result.add(new MapViewItem(_tmpMapViewItemHeader, _tmpContentCollection));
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

  // Fills the lists in _map with the content linked to each key through
  // MapViewItemContentCrossReference. Keys with no links keep their empty list, and content rows
  // with no link to any key add nothing.
  private void __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(
      final LongSparseArray<ArrayList<ContentObject>> _map) {
    // An empty map returns at once, so no query is built with an empty IN list.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite caps the number of bound parameters, so a map larger than MAX_BIND_PARAMETER_CNT is
    // split into chunks of that size. Each chunk goes through a recursive call that takes the
    // query path below. For example, with a limit of 999, 2000 ids give chunks of 999, 999 and 2.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ContentObject>> _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk holds the same list objects as _map, so content added during the recursive
        // call lands in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last, partial chunk. It is skipped when the size is an exact multiple of the
      // limit, as with 1998 ids and a limit of 999.
      if(_tmpIndex > 0) {
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The ten content columns are aliased to their plain names so entityCursorConverter finds them
    // by name. The junction's mapViewItemId is selected last.
    _stringBuilder.append("SELECT `content`.`contentId` AS `contentId`,`content`.`title` AS `title`,`content`.`contentUrl` AS `contentUrl`,`content`.`markdown` AS `markdown`,`content`.`publishDate` AS `publishDate`,`content`.`unpublishDate` AS `unpublishDate`,`content`.`category` AS `category`,`content`.`type` AS `type`,`content`.`headerImg` AS `headerImg`,`content`.`deleted` AS `deleted`,_junction.`mapViewItemId` FROM `MapViewItemContentCrossReference` AS _junction INNER JOIN `content` ON (_junction.`contentId` = `content`.`contentId`) WHERE _junction.`mapViewItemId` IN (");
    final int _inputSize = _map.size();
    // Adds one placeholder per key, separated by commas, so three keys give ?,?,?.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, numbered from parameter 1, which matches the
    // placeholders one to one.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.mapViewItemId;
      final int _itemKeyIndex = 10;
      while(_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // The INNER JOIN yields one row per link, so a content row linked to several headers in
        // this batch becomes a separate ContentObject in each header's list.
        ArrayList<ContentObject> _tmpRelation = _map.get(_tmpKey);
        // Guards against a key that is not in this map, so such a row is skipped instead of
        // throwing.
        if (_tmpRelation != null) {
          _tmpRelation.add(ContentObjectDao_Impl.entityCursorConverter(_cursor));
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
