/*
 * Reads and writes calendar data through Room. Calendar headers live in eventbertcalendar_header,
 * and calendar-to-event links live in EventbertCalendarCalendarEventCrossReference. Every public
 * method first asserts that no suspending transaction is active, then does its work inside its own
 * transaction, which it begins, marks successful and ends. Reads turn each header row into an
 * EventbertCalendar through one shared cursor converter. A calendar's linked event ids are fetched
 * separately by calendar id. Both inserts use INSERT OR REPLACE, so writing an existing key
 * overwrites the stored row.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.calendar.EventbertCalendar;
import at.fenvaria.eventbert.data.calendar.EventbertCalendarCalendarEventCrossReference;
import at.fenvaria.eventbert.data.calendar.EventbertCalendarHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room DAO for calendars. The DAO's queries name `eventbertcalendarheader` and
 * `eventbertcalendarhasCalendarEventcrossref` with columns the schema lacks; the schema stores the
 * header in `eventbertcalendar_header` keyed by `calendarId` and the event links in
 * `EventbertCalendarCalendarEventCrossReference`. A calendar's events are not a Room relation:
 * DatabaseHandler loads them by id.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalendarDao_Impl extends CalendarDao {
  // Shared database handle that every method begins and ends its transactions on.
  private final RoomDatabase __db;

  // Upserts header rows. Its bind stores getId() into the calendarId column.
  private final EntityInsertionAdapter<EventbertCalendarHeader> __insertionAdapterOfEventbertCalendarHeader;

  private final EntityInsertionAdapter<EventbertCalendarCalendarEventCrossReference> __insertionAdapterOfEventbertCalendarCalendarEventCrossReference;

  public CalendarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventbertCalendarHeader = new EntityInsertionAdapter<EventbertCalendarHeader>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a header whose calendarId already exists replaces the stored row
        // instead of failing with a constraint error.
        return "INSERT OR REPLACE INTO `eventbertcalendar_header` (`calendarId`,`title`,`headerImg`,`icon`,`seqnbr`,`deleted`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventbertCalendarHeader value) {
        stmt.bindLong(1, value.getId());
        // Each nullable text field is bound as SQL NULL when absent, and the converter below reads
        // NULL back as null, so null values round-trip.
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
        if (value.getIcon() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getIcon());
        }
        // seqnbr is written with bindLong but read back with getInt by the converter, so it
        // round-trips as an int.
        stmt.bindLong(5, value.getSeqnbr());
        // The boolean is stored as 1 or 0. The reader treats any nonzero value as true.
        final int _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(6, _tmp);
      }
    };
    this.__insertionAdapterOfEventbertCalendarCalendarEventCrossReference = new EntityInsertionAdapter<EventbertCalendarCalendarEventCrossReference>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `EventbertCalendarCalendarEventCrossReference` (`calendarId`,`calendarEventId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventbertCalendarCalendarEventCrossReference value) {
        // The pair (calendarId, calendarEventId) is the link row that
        // getCalendarEventIdsForCalendarItem later reads by calendarId.
        stmt.bindLong(1, value.getCalendarId());
        stmt.bindLong(2, value.getCalendarEventId());
      }
    };
  }

  @Override
  public List<EventbertCalendar> getAllNonDeletedCalendar() {
    // Only rows stored with deleted = 0 are returned, so headers written with deleted true are
    // left out. An empty table yields an empty list, not null.
    final String _sql = "SELECT * FROM eventbertcalendar_header WHERE deleted = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The assertion runs before beginTransaction, so a call from inside a suspending transaction
    // fails without opening a transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // The list is presized to the row count, so a cursor of 0 rows gives an empty list.
        final List<EventbertCalendar> _result = new ArrayList<EventbertCalendar>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          _result.add(new EventbertCalendar(__entityCursorConverter_atFenvariaEventbertDataCalendarEventbertCalendarHeader(_cursor)));
        }
        // Success is marked only after every row is read. If conversion throws, endTransaction in
        // the outer finally ends the transaction without it. The inner finally closes the cursor
        // and releases the statement before that happens.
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
  public List<Long> getCalendarEventIdsForCalendarItem(final long id) {
    // Returns every linked event id for the calendar, in whatever order SQLite yields them. A
    // calendar without link rows gives an empty list.
    final String _sql = "SELECT calendarEventId FROM EventbertCalendarCalendarEventCrossReference WHERE calendarId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Long _item;
          // A NULL calendarEventId becomes a null element rather than 0, so callers unboxing these
          // Longs must handle null.
          if (_cursor.isNull(0)) {
            _item = null;
          } else {
            _item = _cursor.getLong(0);
          }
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
  public EventbertCalendar getCalendarById(final long id) {
    // This lookup has no deleted filter, so a calendar stored with deleted true is still returned
    // by id.
    final String _sql = "SELECT * FROM eventbertcalendar_header WHERE calendarId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final EventbertCalendar _result;
        // Only the first matching row is used. When no row matches, the method returns null.
        if(_cursor.moveToFirst()) {
          _result = new EventbertCalendar(__entityCursorConverter_atFenvariaEventbertDataCalendarEventbertCalendarHeader(_cursor));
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

  @Override
  public void insert(final EventbertCalendarHeader eventbertCalendarHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The single-row insert is wrapped in its own transaction and committed before the method
      // returns.
      __insertionAdapterOfEventbertCalendarHeader.insert(eventbertCalendarHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final EventbertCalendarCalendarEventCrossReference eventbertCalendarCalendarEventCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A repeated link is written with OR REPLACE, so it overwrites rather than throws if the
      // table's key covers the pair.
      __insertionAdapterOfEventbertCalendarCalendarEventCrossReference.insert(eventbertCalendarCalendarEventCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every header field maps to a plain column type.
    return Collections.emptyList();
  }

  // Resolves each column by name on every call, so a row is read correctly regardless of column
  // order in SELECT *. getColumnIndexOrThrow throws if any of the six columns is missing from the
  // cursor.
  private EventbertCalendarHeader __entityCursorConverter_atFenvariaEventbertDataCalendarEventbertCalendarHeader(Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(cursor, "headerImg");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
    final int _cursorIndexOfSeqnbr = CursorUtil.getColumnIndexOrThrow(cursor, "seqnbr");
    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
    // Builds the header from the current row only. The caller must already have positioned the
    // cursor, as moveToNext or moveToFirst do above.
    return new EventbertCalendarHeader(cursor.getLong(_cursorIndexOfId),
        cursor.isNull(_cursorIndexOfTitle) ? null : cursor.getString(_cursorIndexOfTitle),
        cursor.isNull(_cursorIndexOfHeaderImg) ? null : cursor.getString(_cursorIndexOfHeaderImg),
        cursor.isNull(_cursorIndexOfIcon) ? null : cursor.getString(_cursorIndexOfIcon),
        cursor.getInt(_cursorIndexOfSeqnbr),
        cursor.getInt(_cursorIndexOfDeleted) != 0);
  }
}
