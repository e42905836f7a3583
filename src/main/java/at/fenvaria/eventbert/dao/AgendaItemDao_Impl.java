/*
 * Stores and loads agenda items in a Room-backed SQLite database: agenda headers, their content
 * objects, and the link rows that join headers to content or rooms. Each write method wraps one or
 * two insertion adapters in a transaction. Each of the three read methods runs a header query and
 * collects the header ids into a LongSparseArray of empty content lists. It then fills those lists
 * with one batched join query and turns each header row into an AgendaItem paired with its list.
 * The shared Converters instance maps Calendar values to and from long columns in both directions,
 * and the statement objects built in the constructor are reused across calls.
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
import at.fenvaria.eventbert.data.agendaitem.AgendaItem;
import at.fenvaria.eventbert.data.agendaitem.AgendaItemContentCrossReference;
import at.fenvaria.eventbert.data.agendaitem.AgendaItemHeader;
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomCrossReference;
import at.fenvaria.eventbert.data.agendaitem.AgendaItemType;
import at.fenvaria.eventbert.database.Converters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Implements the abstract AgendaItemDao against the database given to the constructor; every
 * public method runs its SQL synchronously on the calling thread.
 */
public final class AgendaItemDao_Impl extends AgendaItemDao {
  /**
   * Owns every transaction and statement used here; each public method begins and ends its own
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Turns Calendar values into the long stored in mStartTime and mEndTime on write, and back again
   * on read in all three queries.
   */
  private final Converters __converters = new Converters();

  /**
   * Writes one header row through fourteen placeholders; the embedded AgendaItemType is flattened
   * into the last four columns of the same row.
   */
  private final EntityInsertionAdapter<AgendaItemHeader> __insertionAdapterOfAgendaItemHeader;

  /**
   * Writes content rows; used only by the two-argument insert, which stores a header and its
   * content together.
   */
  private final EntityInsertionAdapter<ContentObject> __insertionAdapterOfContentObject;

  /**
   * Link-table adapters store only id pairs; with INSERT OR REPLACE, a pair that clashes with an
   * existing row on a unique key replaces it instead of failing.
   */
  private final EntityInsertionAdapter<AgendaItemContentCrossReference> __insertionAdapterOfAgendaItemContentCrossReference;

  private final EntityInsertionAdapter<AgendaItemRoomCrossReference> __insertionAdapterOfAgendaItemRoomCrossReference;

  /**
   * Compiled once and acquired per call by deleteAgendaItemReferences, which must release it
   * afterwards so later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAgendaItemReferences;

  public AgendaItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgendaItemHeader = new EntityInsertionAdapter<AgendaItemHeader>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE turns a constraint conflict into delete-then-insert, so writing a
        // header that clashes with a stored row overwrites that row instead of throwing.
        return "INSERT OR REPLACE INTO `agendaitem_header` (`headerImg`,`deleted`,`agendaItemId`,`mStartTime`,`mEndTime`,`mName`,`mLocation`,`mColor`,`mTextColor`,`mAllDay`,`typeId`,`title`,`color`,`viewtype`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AgendaItemHeader value) {
        // Placeholders are 1-based and follow the column list above; a missing string is bound as
        // an explicit NULL instead of going through bindString.
        if (value.getHeaderImg() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getHeaderImg());
        }
        // Booleans are stored as 0 or 1; deleted true binds 1. Reads treat any nonzero value as
        // true, so a stored 2 would also read back as true.
        final int _tmp = value.getDeleted() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, value.getId());
        // Start and end Calendars are stored as the long the converter returns; the read path
        // reverses this with calendarFromTimestamp.
        statement.bindLong(4, __converters.calendarToTimestamp(value.getStartTime()));
        statement.bindLong(5, __converters.calendarToTimestamp(value.getEndTime()));
        if (value.getName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getName());
        }
        if (value.getLocation() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getLocation());
        }
        // Color and text color are primitive ints, so they are always bound and never NULL.
        statement.bindLong(8, value.getColor());
        statement.bindLong(9, value.getTextColor());
        final int _tmp_1 = value.isAllDay() ? 1 : 0;
        statement.bindLong(10, _tmp_1);
        // A null type binds NULL to columns 11 to 14; the read path maps a row back to a null type
        // only when all four of those columns are NULL.
        final AgendaItemType _tmpType = value.getType();
        if (_tmpType != null) {
          statement.bindLong(11, _tmpType.getTypeId());
          if (_tmpType.getTitle() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, _tmpType.getTitle());
          }
          statement.bindLong(13, _tmpType.getColor());
          if (_tmpType.getViewtype() == null) {
            statement.bindNull(14);
          } else {
            statement.bindString(14, _tmpType.getViewtype());
          }
        } else {
          statement.bindNull(11);
          statement.bindNull(12);
          statement.bindNull(13);
          statement.bindNull(14);
        }
      }
    };
    this.__insertionAdapterOfContentObject = new EntityInsertionAdapter<ContentObject>(__db) {
      @Override
      public String createQuery() {
        // Content rows use the same upsert rule; contentId is bound first, and every string column
        // after it may be NULL.
        return "INSERT OR REPLACE INTO `content` (`contentId`,`title`,`contentUrl`,`markdown`,`publishDate`,`unpublishDate`,`category`,`type`,`headerImg`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ContentObject value) {
        statement.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTitle());
        }
        if (value.getContentUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getContentUrl());
        }
        if (value.getMarkdown() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getMarkdown());
        }
        if (value.getPublishDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getPublishDate());
        }
        if (value.getUnpublishDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getUnpublishDate());
        }
        if (value.getCategory() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getCategory());
        }
        if (value.getType() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getType());
        }
        if (value.getHeaderImg() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getHeaderImg());
        }
        // Same 0/1 encoding as the header's deleted flag, read back with the same nonzero test in
        // the relation helper.
        final int _tmp = value.getDeleted() ? 1 : 0;
        statement.bindLong(10, _tmp);
      }
    };
    this.__insertionAdapterOfAgendaItemContentCrossReference = new EntityInsertionAdapter<AgendaItemContentCrossReference>(__db) {
      @Override
      public String createQuery() {
        // Each link row ties one agenda item to one content object; the relation helper joins on
        // exactly this table to load an item's content.
        return "INSERT OR REPLACE INTO `AgendaItemContentCrossReference` (`agendaItemId`,`contentId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AgendaItemContentCrossReference value) {
        statement.bindLong(1, value.getAgendaItemId());
        statement.bindLong(2, value.getContentId());
      }
    };
    this.__insertionAdapterOfAgendaItemRoomCrossReference = new EntityInsertionAdapter<AgendaItemRoomCrossReference>(__db) {
      @Override
      public String createQuery() {
        // Room links are only ever written here; none of the read methods in this class load them.
        return "INSERT OR REPLACE INTO `AgendaItemRoomCrossReference` (`agendaItemId`,`roomId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AgendaItemRoomCrossReference value) {
        statement.bindLong(1, value.getAgendaItemId());
        statement.bindLong(2, value.getRoomId());
      }
    };
    this.__preparedStmtOfDeleteAgendaItemReferences = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only the content links of one agenda item; its room links and the header row
        // itself stay in place.
        final String _query = "DELETE FROM AgendaItemContentCrossReference WHERE agendaItemId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final AgendaItemHeader agendaItemHeader) {
    // Guards against a call from inside a suspending transaction, then commits only if
    // setTransactionSuccessful is reached; if the insert throws, endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgendaItemHeader.insert(agendaItemHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AgendaItemHeader agendaItemHeader, final List<ContentObject> content) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgendaItemHeader.insert(agendaItemHeader);
      __insertionAdapterOfContentObject.insert(content);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AgendaItemContentCrossReference agendaItemContentCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgendaItemContentCrossReference.insert(agendaItemContentCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AgendaItemRoomCrossReference agendaItemRoomCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgendaItemRoomCrossReference.insert(agendaItemRoomCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAgendaItemReferences(final long id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound before the transaction begins; release runs in the finally block after
    // endTransaction, so the statement goes back to its shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAgendaItemReferences.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The returned row count is discarded; an id with no links deletes nothing and raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAgendaItemReferences.release(_stmt);
    }
  }

  @Override
  public List<AgendaItem> getAllAgendaItems() {
    final String _sql = "SELECT * FROM agendaitem_header";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Keeps the query open until the finally below closes the cursor and returns the query
      // object to its pool.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Column positions are looked up by name once, because SELECT * order follows the table
        // definition; a missing column throws here before any row is read.
        final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaItemId");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mStartTime");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mEndTime");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "mName");
        final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "mLocation");
        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mColor");
        final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mTextColor");
        final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "mAllDay");
        final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfColor_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
        final int _cursorIndexOfViewtype = CursorUtil.getColumnIndexOrThrow(_cursor, "viewtype");
        // First pass: one empty list per distinct header id. Rows with the same id share one list,
        // so each key appears once in the helper's IN clause.
        final LongSparseArray<ArrayList<ContentObject>> _collectionContent = new LongSparseArray<ArrayList<ContentObject>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<ContentObject> _tmpContentCollection = _collectionContent.get(_tmpKey);
          if (_tmpContentCollection == null) {
            _tmpContentCollection = new ArrayList<ContentObject>();
            _collectionContent.put(_tmpKey, _tmpContentCollection);
          }
        }
        // Rewinds to before the first row so that the second loop's moveToNext starts at row 0;
        // without this the second loop would see no rows.
        _cursor.moveToPosition(-1);
        // Fills the lists in place; the AgendaItems built below hold these same list objects.
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_collectionContent);
        // Sized to the row count, since every row yields exactly one AgendaItem.
        final List<AgendaItem> _result = new ArrayList<AgendaItem>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final AgendaItem _item;
          final AgendaItemHeader _tmpHeader;
          // The header is null only when all fourteen columns are NULL; any single non-NULL value
          // leads to a header being built.
          if (_cursor.isNull(_cursorIndexOfHeaderImg) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfTextColor) && _cursor.isNull(_cursorIndexOfAllDay) && _cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfColor_1) && _cursor.isNull(_cursorIndexOfViewtype)) {
            _tmpHeader = null;
          } else {
            final String _tmpHeaderImg;
            if (_cursor.isNull(_cursorIndexOfHeaderImg)) {
              _tmpHeaderImg = null;
            } else {
              _tmpHeaderImg = _cursor.getString(_cursorIndexOfHeaderImg);
            }
            final boolean _tmpDeleted;
            final int _tmp;
            // The deleted flag is read with getInt and compared to zero, reversing the 0/1
            // encoding used on write.
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp != 0;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Calendar _tmpStartTime;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(_cursorIndexOfStartTime);
            // Timestamps are read as longs and passed to the converter; the NULL check used for
            // strings is not applied here.
            _tmpStartTime = __converters.calendarFromTimestamp(_tmp_1);
            final Calendar _tmpEndTime;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfEndTime);
            _tmpEndTime = __converters.calendarFromTimestamp(_tmp_2);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final AgendaItemType _tmpType;
            // The nested type is built when at least one of its four columns is non-NULL, matching
            // how the adapter writes a null type.
            if (_cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfColor_1) && _cursor.isNull(_cursorIndexOfViewtype)) {
              _tmpType = null;
            } else {
              final long _tmpTypeId;
              _tmpTypeId = _cursor.getLong(_cursorIndexOfTypeId);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final int _tmpColor_1;
              _tmpColor_1 = _cursor.getInt(_cursorIndexOfColor_1);
              final String _tmpViewtype;
              if (_cursor.isNull(_cursorIndexOfViewtype)) {
                _tmpViewtype = null;
              } else {
                _tmpViewtype = _cursor.getString(_cursorIndexOfViewtype);
              }
              _tmpType = new AgendaItemType(_tmpTypeId,_tmpTitle,_tmpColor_1,_tmpViewtype);
            }
            // Text color and the all-day flag are not constructor arguments, so they are set right
            // after construction.
            _tmpHeader = new AgendaItemHeader(_tmpId,_tmpName,_tmpLocation,_tmpStartTime,_tmpEndTime,_tmpColor,_tmpType,_tmpHeaderImg,_tmpDeleted);
            _tmpHeader.setTextColor(_cursor.getInt(_cursorIndexOfTextColor));
            _tmpHeader.setAllDay((_cursor.getInt(_cursorIndexOfAllDay) != 0));
          }
          // Looks up the list the helper filled; the fallback to a new empty list gives an item
          // with no links an empty list instead of null.
          ArrayList<ContentObject> _tmpContentCollection_1 = _collectionContent.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpContentCollection_1 == null) {
            _tmpContentCollection_1 = new ArrayList<ContentObject>();
          }
          _item = new AgendaItem(_tmpHeader,_tmpContentCollection_1);
          _result.add(_item);
        }
        // Marks the read-only transaction successful before returning; the outer finally then ends
        // it after the cursor and query have been released.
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

  @Override
  public List<AgendaItem> getAllNonDeletedAgendaItems() {
    // deleted != 1 drops rows with deleted = 1 and also rows whose deleted is NULL, because a
    // comparison with NULL is not true in SQL. The adapter always writes 0 or 1 there.
    final String _sql = "SELECT * FROM agendaitem_header WHERE deleted != 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaItemId");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mStartTime");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mEndTime");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "mName");
        final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "mLocation");
        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mColor");
        final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mTextColor");
        final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "mAllDay");
        final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfColor_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
        final int _cursorIndexOfViewtype = CursorUtil.getColumnIndexOrThrow(_cursor, "viewtype");
        // Same two-pass load as getAllAgendaItems: collect ids, fetch their content, rewind, then
        // build one item per row.
        final LongSparseArray<ArrayList<ContentObject>> _collectionContent = new LongSparseArray<ArrayList<ContentObject>>();
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<ContentObject> _tmpContentCollection = _collectionContent.get(_tmpKey);
          if (_tmpContentCollection == null) {
            _tmpContentCollection = new ArrayList<ContentObject>();
            _collectionContent.put(_tmpKey, _tmpContentCollection);
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_collectionContent);
        final List<AgendaItem> _result = new ArrayList<AgendaItem>(_cursor.getCount());
        // Only non-deleted headers reach this loop, but their linked content is returned whatever
        // each content row's own deleted flag holds.
        while (_cursor.moveToNext()) {
          final AgendaItem _item;
          final AgendaItemHeader _tmpHeader;
          if (_cursor.isNull(_cursorIndexOfHeaderImg) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfTextColor) && _cursor.isNull(_cursorIndexOfAllDay) && _cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfColor_1) && _cursor.isNull(_cursorIndexOfViewtype)) {
            _tmpHeader = null;
          } else {
            final String _tmpHeaderImg;
            if (_cursor.isNull(_cursorIndexOfHeaderImg)) {
              _tmpHeaderImg = null;
            } else {
              _tmpHeaderImg = _cursor.getString(_cursorIndexOfHeaderImg);
            }
            final boolean _tmpDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp != 0;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Calendar _tmpStartTime;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(_cursorIndexOfStartTime);
            _tmpStartTime = __converters.calendarFromTimestamp(_tmp_1);
            final Calendar _tmpEndTime;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfEndTime);
            _tmpEndTime = __converters.calendarFromTimestamp(_tmp_2);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final AgendaItemType _tmpType;
            if (_cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfColor_1) && _cursor.isNull(_cursorIndexOfViewtype)) {
              _tmpType = null;
            } else {
              final long _tmpTypeId;
              _tmpTypeId = _cursor.getLong(_cursorIndexOfTypeId);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final int _tmpColor_1;
              _tmpColor_1 = _cursor.getInt(_cursorIndexOfColor_1);
              final String _tmpViewtype;
              if (_cursor.isNull(_cursorIndexOfViewtype)) {
                _tmpViewtype = null;
              } else {
                _tmpViewtype = _cursor.getString(_cursorIndexOfViewtype);
              }
              _tmpType = new AgendaItemType(_tmpTypeId,_tmpTitle,_tmpColor_1,_tmpViewtype);
            }
            _tmpHeader = new AgendaItemHeader(_tmpId,_tmpName,_tmpLocation,_tmpStartTime,_tmpEndTime,_tmpColor,_tmpType,_tmpHeaderImg,_tmpDeleted);
            _tmpHeader.setTextColor(_cursor.getInt(_cursorIndexOfTextColor));
            _tmpHeader.setAllDay((_cursor.getInt(_cursorIndexOfAllDay) != 0));
          }
          ArrayList<ContentObject> _tmpContentCollection_1 = _collectionContent.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpContentCollection_1 == null) {
            _tmpContentCollection_1 = new ArrayList<ContentObject>();
          }
          _item = new AgendaItem(_tmpHeader,_tmpContentCollection_1);
          _result.add(_item);
        }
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

  @Override
  public AgendaItem getAgendaItemById(final long id) {
    final String _sql = "SELECT * FROM agendaitem_header WHERE agendaItemId = ?";
    // One placeholder is declared and filled with the requested id before the transaction starts.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaItemId");
        final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mStartTime");
        final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "mEndTime");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "mName");
        final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "mLocation");
        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mColor");
        final int _cursorIndexOfTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "mTextColor");
        final int _cursorIndexOfAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "mAllDay");
        final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfColor_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
        final int _cursorIndexOfViewtype = CursorUtil.getColumnIndexOrThrow(_cursor, "viewtype");
        final LongSparseArray<ArrayList<ContentObject>> _collectionContent = new LongSparseArray<ArrayList<ContentObject>>();
        // The first pass walks every returned row, although only the first one becomes the result
        // below.
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<ContentObject> _tmpContentCollection = _collectionContent.get(_tmpKey);
          if (_tmpContentCollection == null) {
            _tmpContentCollection = new ArrayList<ContentObject>();
            _collectionContent.put(_tmpKey, _tmpContentCollection);
          }
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_collectionContent);
        final AgendaItem _result;
        // moveToFirst jumps to row 0 no matter where the rewind left the cursor. When no row
        // matches the id, the method returns null instead of throwing.
        if (_cursor.moveToFirst()) {
          final AgendaItemHeader _tmpHeader;
          if (_cursor.isNull(_cursorIndexOfHeaderImg) && _cursor.isNull(_cursorIndexOfDeleted) && _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfStartTime) && _cursor.isNull(_cursorIndexOfEndTime) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfTextColor) && _cursor.isNull(_cursorIndexOfAllDay) && _cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfColor_1) && _cursor.isNull(_cursorIndexOfViewtype)) {
            _tmpHeader = null;
          } else {
            final String _tmpHeaderImg;
            if (_cursor.isNull(_cursorIndexOfHeaderImg)) {
              _tmpHeaderImg = null;
            } else {
              _tmpHeaderImg = _cursor.getString(_cursorIndexOfHeaderImg);
            }
            final boolean _tmpDeleted;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDeleted);
            _tmpDeleted = _tmp != 0;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final Calendar _tmpStartTime;
            final long _tmp_1;
            _tmp_1 = _cursor.getLong(_cursorIndexOfStartTime);
            _tmpStartTime = __converters.calendarFromTimestamp(_tmp_1);
            final Calendar _tmpEndTime;
            final long _tmp_2;
            _tmp_2 = _cursor.getLong(_cursorIndexOfEndTime);
            _tmpEndTime = __converters.calendarFromTimestamp(_tmp_2);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            final int _tmpColor;
            _tmpColor = _cursor.getInt(_cursorIndexOfColor);
            final AgendaItemType _tmpType;
            if (_cursor.isNull(_cursorIndexOfTypeId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfColor_1) && _cursor.isNull(_cursorIndexOfViewtype)) {
              _tmpType = null;
            } else {
              final long _tmpTypeId;
              _tmpTypeId = _cursor.getLong(_cursorIndexOfTypeId);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final int _tmpColor_1;
              _tmpColor_1 = _cursor.getInt(_cursorIndexOfColor_1);
              final String _tmpViewtype;
              if (_cursor.isNull(_cursorIndexOfViewtype)) {
                _tmpViewtype = null;
              } else {
                _tmpViewtype = _cursor.getString(_cursorIndexOfViewtype);
              }
              _tmpType = new AgendaItemType(_tmpTypeId,_tmpTitle,_tmpColor_1,_tmpViewtype);
            }
            _tmpHeader = new AgendaItemHeader(_tmpId,_tmpName,_tmpLocation,_tmpStartTime,_tmpEndTime,_tmpColor,_tmpType,_tmpHeaderImg,_tmpDeleted);
            _tmpHeader.setTextColor(_cursor.getInt(_cursorIndexOfTextColor));
            _tmpHeader.setAllDay((_cursor.getInt(_cursorIndexOfAllDay) != 0));
          }
          // The helper is keyed by the same id, so the result carries every content object linked
          // to it.
          ArrayList<ContentObject> _tmpContentCollection_1 = _collectionContent.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpContentCollection_1 == null) {
            _tmpContentCollection_1 = new ArrayList<ContentObject>();
          }
          _result = new AgendaItem(_tmpHeader,_tmpContentCollection_1);
        } else {
          _result = null;
        }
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

  /**
   * Reports no converter classes; the Converters instance used here is created directly in the
   * field above.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills each list in _map with the ContentObjects linked to its key through
   * AgendaItemContentCrossReference. The map is changed in place and nothing is returned. It opens
   * no transaction of its own, so it relies on the caller's.
   */
  private void __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(
      final LongSparseArray<ArrayList<ContentObject>> _map) {
    // An empty map would yield an empty IN () clause, so the method returns without querying.
    if (_map.isEmpty()) {
      return;
    }
    // Larger maps are split into chunks of at most the bind-parameter limit, and each chunk is
    // passed back to this method. With a limit of 999, 2,100 keys become calls of 999, 999 and 102
    // keys. The chunks hold the same list objects, so results land in the caller's lists.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ContentObject>> _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried at once, then replaced by a fresh map so the next keys start a
        // new chunk.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ContentObject>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk; when the size is an exact multiple of the limit, _tmpIndex
      // is 0 here and nothing more runs.
      if(_tmpIndex > 0) {
        __fetchRelationshipcontentAsatFenvariaEventbertDataContentObject(_tmpInnerMap);
      }
      // Returns so that the single-query path below never runs on a map larger than the limit.
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Joins the link table to content and appends the link's agendaItemId as the eleventh column,
    // so each row can be routed to the list of its header.
    _stringBuilder.append("SELECT `content`.`contentId` AS `contentId`,`content`.`title` AS `title`,`content`.`contentUrl` AS `contentUrl`,`content`.`markdown` AS `markdown`,`content`.`publishDate` AS `publishDate`,`content`.`unpublishDate` AS `unpublishDate`,`content`.`category` AS `category`,`content`.`type` AS `type`,`content`.`headerImg` AS `headerImg`,`content`.`deleted` AS `deleted`,_junction.`agendaItemId` FROM `AgendaItemContentCrossReference` AS _junction INNER JOIN `content` ON (_junction.`contentId` = `content`.`contentId`) WHERE _junction.`agendaItemId` IN (");
    final int _inputSize = _map.size();
    // For three keys this produces IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the sparse array's ascending key order to placeholders 1 through n.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.agendaItemId;
      final int _itemKeyIndex = 10;
      final int _cursorIndexOfContentId = 0;
      final int _cursorIndexOfTitle = 1;
      final int _cursorIndexOfContentUrl = 2;
      final int _cursorIndexOfMarkdown = 3;
      final int _cursorIndexOfPublishDate = 4;
      final int _cursorIndexOfUnpublishDate = 5;
      final int _cursorIndexOfCategory = 6;
      final int _cursorIndexOfType = 7;
      final int _cursorIndexOfHeaderImg = 8;
      final int _cursorIndexOfDeleted = 9;
      // Example: for keys 4 and 7 with links (4,10), (7,10) and (4,11), item 4 gets contents 10
      // and 11 in cursor order, and item 7 gets its own separate object for content 10.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        ArrayList<ContentObject> _tmpRelation = _map.get(_tmpKey);
        // A row is added only when its key has a list in this map.
        if (_tmpRelation != null) {
          final ContentObject _item_1;
          final long _tmpContentId;
          _tmpContentId = _cursor.getLong(_cursorIndexOfContentId);
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpContentUrl;
          if (_cursor.isNull(_cursorIndexOfContentUrl)) {
            _tmpContentUrl = null;
          } else {
            _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
          }
          final String _tmpMarkdown;
          if (_cursor.isNull(_cursorIndexOfMarkdown)) {
            _tmpMarkdown = null;
          } else {
            _tmpMarkdown = _cursor.getString(_cursorIndexOfMarkdown);
          }
          final String _tmpPublishDate;
          if (_cursor.isNull(_cursorIndexOfPublishDate)) {
            _tmpPublishDate = null;
          } else {
            _tmpPublishDate = _cursor.getString(_cursorIndexOfPublishDate);
          }
          final String _tmpUnpublishDate;
          if (_cursor.isNull(_cursorIndexOfUnpublishDate)) {
            _tmpUnpublishDate = null;
          } else {
            _tmpUnpublishDate = _cursor.getString(_cursorIndexOfUnpublishDate);
          }
          final String _tmpCategory;
          if (_cursor.isNull(_cursorIndexOfCategory)) {
            _tmpCategory = null;
          } else {
            _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
          }
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final String _tmpHeaderImg;
          if (_cursor.isNull(_cursorIndexOfHeaderImg)) {
            _tmpHeaderImg = null;
          } else {
            _tmpHeaderImg = _cursor.getString(_cursorIndexOfHeaderImg);
          }
          final boolean _tmpDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          _tmpDeleted = _tmp != 0;
          _item_1 = new ContentObject(_tmpContentId,_tmpTitle,_tmpContentUrl,_tmpMarkdown,_tmpPublishDate,_tmpUnpublishDate,_tmpCategory,_tmpType,_tmpHeaderImg,_tmpDeleted);
          // Appends rather than replaces, so calling the helper twice on the same map would list
          // each content object twice.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closed in finally so that an exception while building a ContentObject still frees the
      // cursor.
      _cursor.close();
    }
  }
}
