/*
 * Reads and writes conference rooms and their beacon regions in a Room database on Android. Three
 * insertion adapters, built once in the constructor, write room headers, beacon regions and
 * room–beacon links with INSERT OR REPLACE. Each public method runs in its own transaction on
 * `__db`. Every room read goes through `__queryRooms`. It first collects the room ids from the
 * result, then has the fetch helper load the linked beacons in batches bounded by Room's
 * bind-parameter limit. Finally it pairs each header row with its beacon list.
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

import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom;
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomBeaconRegionCrossReference;
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomHeader;
import at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for rooms. The DAO's queries name `AgendaItemRoom` and
 * `AgendaItemRoomAgendaItemCrossReference` with `id`, `name` and `lastChange` columns; the schema
 * stores rooms in `room_header` (key `roomId`) and the agenda item links in
 * `AgendaItemRoomCrossReference`, and has no change date to order by. A room's beacons are the
 * room_beacon_region rows linked through AgendaItemRoomBeaconRegionCrossReference.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AgendaItemRoomDao_Impl extends AgendaItemRoomDao {
  // Shared by every method and adapter; each public call opens and closes its own transaction on
  // it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AgendaItemRoomHeader> __insertionAdapterOfAgendaItemRoomHeader;

  private final EntityInsertionAdapter<RoomBeaconRegion> __insertionAdapterOfRoomBeaconRegion;

  private final EntityInsertionAdapter<AgendaItemRoomBeaconRegionCrossReference> __insertionAdapterOfAgendaItemRoomBeaconRegionCrossReference;

  // Builds the three adapters once, so each insert reuses its prepared SQL instead of recreating
  // it.
  public AgendaItemRoomDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgendaItemRoomHeader = new EntityInsertionAdapter<AgendaItemRoomHeader>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `room_header` (`roomId`,`title`,`plan`,`description`,`onEnterMessage`,`onLeaveMessage`,`deleted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgendaItemRoomHeader value) {
        // Parameter positions follow the column list in createQuery; each nullable string is bound
        // with bindNull when absent instead of being passed to bindString.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getPlan() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPlan());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        if (value.getOnEnterMessage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getOnEnterMessage());
        }
        if (value.getOnLeaveMessage() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getOnLeaveMessage());
        }
        // SQLite has no boolean type, so the flag is stored as 1 or 0; the reader turns any
        // nonzero value back into true.
        final int _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(7, _tmp);
      }
    };
    this.__insertionAdapterOfRoomBeaconRegion = new EntityInsertionAdapter<RoomBeaconRegion>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `room_beacon_region` (`conference_room`,`beaconRegionId`,`uuid`,`major`,`minor`,`distance`,`created_at`,`updated_at`,`deleted`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomBeaconRegion value) {
        // The first slot is conference_room and the second is beaconRegionId, taken from getId();
        // reordering either list without the other would write values into the wrong columns.
        stmt.bindLong(1, value.getConference_room());
        stmt.bindLong(2, value.getId());
        if (value.getUuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getUuid());
        }
        stmt.bindLong(4, value.getMajor());
        stmt.bindLong(5, value.getMinor());
        if (value.getDistance() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDistance());
        }
        if (value.getCreated_at() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreated_at());
        }
        if (value.getUpdated_at() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUpdated_at());
        }
        final int _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(9, _tmp);
      }
    };
    this.__insertionAdapterOfAgendaItemRoomBeaconRegionCrossReference = new EntityInsertionAdapter<AgendaItemRoomBeaconRegionCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `AgendaItemRoomBeaconRegionCrossReference` (`roomId`,`beaconRegionId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AgendaItemRoomBeaconRegionCrossReference value) {
        // Room id first, beacon region id second, matching the column order in the statement.
        stmt.bindLong(1, value.getRoomId());
        stmt.bindLong(2, value.getBeaconRegionId());
      }
    };
  }

  @Override
  public void insert(final AgendaItemRoomHeader agendaItemRoomHeader) {
    // setTransactionSuccessful is reached only if the insert returns normally; if it throws,
    // endTransaction in the finally block rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgendaItemRoomHeader.insert(agendaItemRoomHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes the header and all beacons as one unit, so a failure on any beacon also discards the
  // header. An empty list stores only the header.
  @Override
  public void insert(final AgendaItemRoomHeader agendaItemRoomHeader,
      final List<RoomBeaconRegion> beacons) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgendaItemRoomHeader.insert(agendaItemRoomHeader);
      __insertionAdapterOfRoomBeaconRegion.insert(beacons);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final AgendaItemRoomBeaconRegionCrossReference agendaItemRoomBeaconRegionCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgendaItemRoomBeaconRegionCrossReference.insert(agendaItemRoomBeaconRegionCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The join keeps only links whose room is stored, as the DAO's join on the room table does.
  @Override
  public List<Long> getRoomIdsForAgendaItem(final long agendaItemId) {
    final String _sql = "SELECT room_header.roomId FROM room_header JOIN AgendaItemRoomCrossReference ON room_header.roomId = AgendaItemRoomCrossReference.roomId WHERE agendaItemId = ?";
    // The statement has one bind slot, and slot numbering starts at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, agendaItemId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Long _item;
          // Room ids come back as Long, and a SQL NULL in the column becomes a null element
          // instead of throwing.
          if (_cursor.isNull(0)) {
            _item = null;
          } else {
            _item = _cursor.getLong(0);
          }
          _result.add(_item);
        }
        // The query only reads, but marking success lets endTransaction commit instead of rolling
        // back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // Hands the statement back to Room's pool; it must not be touched after this.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // "distance" in the DAO's query is the number of agenda items linked to the room.
  @Override
  public List<AgendaItemRoom> getAllNonDeletedRooms() {
    // Soft-deleted rows (deleted = 1) are skipped. Ordering is by the count of link rows, fewest
    // first: a room with 0 links comes before one with 3. Ties have no defined order.
    final String _sql = "SELECT * FROM room_header WHERE deleted = 0 ORDER BY (SELECT COUNT(*) FROM AgendaItemRoomCrossReference WHERE AgendaItemRoomCrossReference.roomId = room_header.roomId) ASC";
    return __queryRooms(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<AgendaItemRoom> getAllRooms() {
    final String _sql = "SELECT * FROM room_header ORDER BY (SELECT COUNT(*) FROM AgendaItemRoomCrossReference WHERE AgendaItemRoomCrossReference.roomId = room_header.roomId) ASC";
    // Same ordering as the non-deleted query, but deleted rooms are included.
    return __queryRooms(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public AgendaItemRoom getRoomById(final long id) {
    final String _sql = "SELECT * FROM room_header WHERE roomId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // __queryRooms releases the statement, so it is not released here. With no matching row the
    // list is empty and null is returned; otherwise the first room is returned.
    final List<AgendaItemRoom> _rooms = __queryRooms(_statement);
    return _rooms.isEmpty() ? null : _rooms.get(0);
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column is bound as a long, a string, or a
    // boolean stored as an int.
    return Collections.emptyList();
  }

  /**
   * Runs a query over room_header and attaches each room's beacons, all in one transaction.
   * Releases the statement.
   */
  private List<AgendaItemRoom> __queryRooms(final RoomSQLiteQuery _statement) {
    // Reading the rooms and their beacons inside one transaction keeps both reads on the same
    // database state. The statement is released in the finally block even when the query fails.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Throws if the column is absent, so callers must select every room_header column, as
        // SELECT * does.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "roomId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "plan");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfOnEnterMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "onEnterMessage");
        final int _cursorIndexOfOnLeaveMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "onLeaveMessage");
        final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
        // Maps each room id to the list that will receive its beacons. The first pass only creates
        // the empty lists, so the fetch helper knows which ids to ask for.
        final LongSparseArray<ArrayList<RoomBeaconRegion>> _collectionBeacons = new LongSparseArray<ArrayList<RoomBeaconRegion>>();
        while(_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          // A room id that appears on several rows gets a single shared list.
          if (_collectionBeacons.get(_tmpKey) == null) {
            _collectionBeacons.put(_tmpKey, new ArrayList<RoomBeaconRegion>());
          }
        }
        // Rewinds to before the first row, so the second moveToNext loop starts again at row 0.
        _cursor.moveToPosition(-1);
        // Fills the lists in place; the map keeps the same list objects that are read back below.
        __fetchRelationshiproomBeaconRegionAsatFenvariaEventbertDataAgendaitemRoomBeaconRegion(_collectionBeacons);
        final List<AgendaItemRoom> _result = new ArrayList<AgendaItemRoom>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final AgendaItemRoomHeader _tmpAgendaItemRoomHeader = new AgendaItemRoomHeader(_cursor.getLong(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle),
              _cursor.isNull(_cursorIndexOfPlan) ? null : _cursor.getString(_cursorIndexOfPlan),
              _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription),
              _cursor.isNull(_cursorIndexOfOnEnterMessage) ? null : _cursor.getString(_cursorIndexOfOnEnterMessage),
              _cursor.isNull(_cursorIndexOfOnLeaveMessage) ? null : _cursor.getString(_cursorIndexOfOnLeaveMessage),
              _cursor.getInt(_cursorIndexOfDeleted) != 0);
          // The first pass put every id on the cursor into the map, so a room without beacons gets
          // its empty list here. The null fallback only guards a missing key.
          ArrayList<RoomBeaconRegion> _tmpBeaconsCollection = _collectionBeacons.get(_cursor.getLong(_cursorIndexOfId));
          if (_tmpBeaconsCollection == null) {
            _tmpBeaconsCollection = new ArrayList<RoomBeaconRegion>();
          }
          // Rows with the same room id receive the same list instance.
          _result.add(new AgendaItemRoom(_tmpAgendaItemRoomHeader, _tmpBeaconsCollection));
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

  // Loads every beacon linked to a key of _map through the junction table, appending each one to
  // the list stored under its room id. When there are more keys than fit in one statement, it
  // recurses on batches.
  private void __fetchRelationshiproomBeaconRegionAsatFenvariaEventbertDataAgendaitemRoomBeaconRegion(
      final LongSparseArray<ArrayList<RoomBeaconRegion>> _map) {
    // With no keys there is nothing to fetch, and returning here also avoids building an empty IN
    // () clause.
    if (_map.isEmpty()) {
      return;
    }
    // Splits the keys into batches no larger than the limit. With a limit of 999 and 2500 keys,
    // the calls get 999, 999 and then 502 keys. The inner maps hold the same list objects as _map,
    // so results land in the caller's lists.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<RoomBeaconRegion>> _tmpInnerMap = new LongSparseArray<ArrayList<RoomBeaconRegion>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiproomBeaconRegionAsatFenvariaEventbertDataAgendaitemRoomBeaconRegion(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<RoomBeaconRegion>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the final, partly filled batch; without this call, the keys after the last full
      // batch would get no beacons.
      if(_tmpIndex > 0) {
        __fetchRelationshiproomBeaconRegionAsatFenvariaEventbertDataAgendaitemRoomBeaconRegion(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `room_beacon_region`.`conference_room` AS `conference_room`,`room_beacon_region`.`beaconRegionId` AS `beaconRegionId`,`room_beacon_region`.`uuid` AS `uuid`,`room_beacon_region`.`major` AS `major`,`room_beacon_region`.`minor` AS `minor`,`room_beacon_region`.`distance` AS `distance`,`room_beacon_region`.`created_at` AS `created_at`,`room_beacon_region`.`updated_at` AS `updated_at`,`room_beacon_region`.`deleted` AS `deleted`,_junction.`roomId` FROM `AgendaItemRoomBeaconRegionCrossReference` AS _junction INNER JOIN `room_beacon_region` ON (_junction.`beaconRegionId` = `room_beacon_region`.`beaconRegionId`) WHERE _junction.`roomId` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, comma-separated, so the count matches the bind loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The keys are the only arguments; no other parameters come before them.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in map order, starting at slot 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // _junction.roomId;
      final int _itemKeyIndex = 9;
      // These indexes are fixed by the order of the select list: the nine beacon columns come
      // first and the junction room id comes after them.
      final int _cursorIndexOfConferenceRoom = 0;
      final int _cursorIndexOfId = 1;
      final int _cursorIndexOfUuid = 2;
      final int _cursorIndexOfMajor = 3;
      final int _cursorIndexOfMinor = 4;
      final int _cursorIndexOfDistance = 5;
      final int _cursorIndexOfCreatedAt = 6;
      final int _cursorIndexOfUpdatedAt = 7;
      final int _cursorIndexOfDeleted = 8;
      while(_cursor.moveToNext()) {
        // Groups by the junction's room id, not by the beacon's own conference_room. A beacon
        // linked to two rooms becomes a separate object in each room's list.
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        final ArrayList<RoomBeaconRegion> _tmpRelation = _map.get(_tmpKey);
        // Skips rows whose room id has no list in this map.
        if (_tmpRelation != null) {
          // The constructor takes the beacon id first and conference_room last, unlike the column
          // order of the query.
          _tmpRelation.add(new RoomBeaconRegion(_cursor.getLong(_cursorIndexOfId),
              _cursor.isNull(_cursorIndexOfUuid) ? null : _cursor.getString(_cursorIndexOfUuid),
              _cursor.getInt(_cursorIndexOfMajor),
              _cursor.getInt(_cursorIndexOfMinor),
              _cursor.isNull(_cursorIndexOfDistance) ? null : _cursor.getString(_cursorIndexOfDistance),
              _cursor.isNull(_cursorIndexOfCreatedAt) ? null : _cursor.getString(_cursorIndexOfCreatedAt),
              _cursor.isNull(_cursorIndexOfUpdatedAt) ? null : _cursor.getString(_cursorIndexOfUpdatedAt),
              _cursor.getInt(_cursorIndexOfDeleted) != 0,
              _cursor.getInt(_cursorIndexOfConferenceRoom)));
        }
      }
    } finally {
      // Closes the cursor and releases the statement even if building a beacon throws. The
      // surrounding transaction belongs to __queryRooms.
      _cursor.close();
      _stmt.release();
    }
  }
}
