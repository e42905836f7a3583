/*
 * Stores and loads Styling records in the SQLite table `styling` through Room, by turning each
 * Styling field into a bound statement parameter and each cursor row back into a Styling. The
 * constructor builds four reusable statement helpers over one RoomDatabase: an insert-or-replace
 * adapter, a delete-by-id adapter, a full-row update adapter and a shared "delete everything"
 * statement. Each public write method wraps its helper in a begin/setSuccessful/end transaction,
 * so a thrown exception rolls the write back. getAllStylings reads every row with one plain query
 * and no transaction. Nullable strings map to SQL NULL, booleans map to 0/1, and the eventApp
 * value passes through Converters in both directions.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.EventApp;
import at.fenvaria.eventbert.data.Styling;
import at.fenvaria.eventbert.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Silences unchecked and deprecation warnings for the whole class, so new code added here will not
 * show those warnings either.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StylingDao_Impl extends StylingDao {
  // Database that every adapter and query in this class is bound to; all transactions below begin
  // and end on it.
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE SQL and the code that binds one Styling to its 24 placeholders;
  // used only by insert.
  private final EntityInsertionAdapter<Styling> __insertionAdapterOfStyling;

  // Binds just the id of a Styling to a DELETE statement; used only by delete.
  private final EntityDeletionOrUpdateAdapter<Styling> __deletionAdapterOfStyling;

  // Binds all 24 columns plus the id again for the WHERE clause; used only by update.
  private final EntityDeletionOrUpdateAdapter<Styling> __updateAdapterOfStyling;

  // Statement that empties the table; it is acquired and released around each deleteAllStylings
  // call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStylings;

  // One Converters instance shared by the insert bind, the update bind and the row mapping in
  // getAllStylings, so eventApp is written and read through the same pair of methods.
  private final Converters __converters = new Converters();

  // Only stores the database and builds the four helpers; nothing is run against the database
  // here.
  public StylingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStyling = new EntityInsertionAdapter<Styling>(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the placeholder numbers used in bind below: id is 1 and
        // eventApp is 24. A row that clashes on a unique or primary key is replaced rather than
        // raising a constraint error.
        return "INSERT OR REPLACE INTO `styling` (`id`,`title`,`navBarTintColor`,`navBarBackgroundColor`,`navBarTitleColor`,`navBarTitleFontSize`,`tabBarTintColor`,`tabBarBackgroundColor`,`tabBarBarTintColor`,`tabBarItemTextColor`,`tabBarItemFontSize`,`agendaEventTextColor`,`agendaEventTextSize`,`agendaHourHeight`,`splashScreenBackgroundColor`,`splashScreenLogo`,`settingsButtonColor`,`statusBarDarkMode`,`onboardingBackgroundColor`,`onboardingTitleColor`,`onboardingTextColor`,`agendaIgnoreTimeZones`,`map_view_pin_color`,`eventApp`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Styling value) {
        // Placeholders are numbered from 1 and must match the column list above; each nullable
        // String is bound as SQL NULL when absent, because bindString is never given a null here.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getNavBarTintColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNavBarTintColor());
        }
        if (value.getNavBarBackgroundColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNavBarBackgroundColor());
        }
        if (value.getNavBarTitleColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNavBarTitleColor());
        }
        // Int fields such as the font sizes, text size and hour height are widened to long and
        // always bound, so these columns never receive NULL from this adapter.
        stmt.bindLong(6, value.getNavBarTitleFontSize());
        if (value.getTabBarTintColor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTabBarTintColor());
        }
        if (value.getTabBarBackgroundColor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTabBarBackgroundColor());
        }
        if (value.getTabBarBarTintColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTabBarBarTintColor());
        }
        if (value.getTabBarItemTextColor() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTabBarItemTextColor());
        }
        stmt.bindLong(11, value.getTabBarItemFontSize());
        if (value.getAgendaEventTextColor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAgendaEventTextColor());
        }
        stmt.bindLong(13, value.getAgendaEventTextSize());
        stmt.bindLong(14, value.getAgendaHourHeight());
        if (value.getSplashScreenBackgroundColor() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSplashScreenBackgroundColor());
        }
        if (value.getSplashScreenLogo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSplashScreenLogo());
        }
        if (value.getSettingsButtonColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSettingsButtonColor());
        }
        // statusBarDarkMode is a nullable Boolean with three stored states: null gives SQL NULL,
        // true gives 1 and false gives 0.
        final Integer _tmp;
        if (value.getStatusBarDarkMode() == null) {
          _tmp = null;
        } else {
          _tmp = value.getStatusBarDarkMode() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp);
        }
        if (value.getOnboardingBackgroundColor() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getOnboardingBackgroundColor());
        }
        if (value.getOnboardingTitleColor() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getOnboardingTitleColor());
        }
        if (value.getOnboardingTextColor() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getOnboardingTextColor());
        }
        final int _tmp_1;
        // agendaIgnoreTimeZones is a primitive boolean, so it is always bound as 1 or 0 and never
        // as NULL.
        _tmp_1 = value.getAgendaIgnoreTimeZones() ? 1 : 0;
        stmt.bindLong(22, _tmp_1);
        if (value.getMap_view_pin_color() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMap_view_pin_color());
        }
        // eventApp is turned into a String by Converters; if that String is null, the column gets
        // NULL.
        final String _tmp_2 = __converters.eventAppToString(value.getEventApp());
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_2);
        }
      }
    };
    this.__deletionAdapterOfStyling = new EntityDeletionOrUpdateAdapter<Styling>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone; every other field of the passed Styling is ignored.
        return "DELETE FROM `styling` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Styling value) {
        // Fills the single placeholder with the id; for example, a Styling with id 7 deletes the
        // row whose id is 7, if there is one.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfStyling = new EntityDeletionOrUpdateAdapter<Styling>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column, including id, of the row whose id matches; ABORT makes a
        // constraint violation fail the statement. If no row has that id, nothing changes.
        return "UPDATE OR ABORT `styling` SET `id` = ?,`title` = ?,`navBarTintColor` = ?,`navBarBackgroundColor` = ?,`navBarTitleColor` = ?,`navBarTitleFontSize` = ?,`tabBarTintColor` = ?,`tabBarBackgroundColor` = ?,`tabBarBarTintColor` = ?,`tabBarItemTextColor` = ?,`tabBarItemFontSize` = ?,`agendaEventTextColor` = ?,`agendaEventTextSize` = ?,`agendaHourHeight` = ?,`splashScreenBackgroundColor` = ?,`splashScreenLogo` = ?,`settingsButtonColor` = ?,`statusBarDarkMode` = ?,`onboardingBackgroundColor` = ?,`onboardingTitleColor` = ?,`onboardingTextColor` = ?,`agendaIgnoreTimeZones` = ?,`map_view_pin_color` = ?,`eventApp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Styling value) {
        // Placeholders 1 to 24 are bound exactly as in the insertion adapter; any column added to
        // one bind must be added to the other at the same position.
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getNavBarTintColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNavBarTintColor());
        }
        if (value.getNavBarBackgroundColor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getNavBarBackgroundColor());
        }
        if (value.getNavBarTitleColor() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getNavBarTitleColor());
        }
        stmt.bindLong(6, value.getNavBarTitleFontSize());
        if (value.getTabBarTintColor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTabBarTintColor());
        }
        if (value.getTabBarBackgroundColor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTabBarBackgroundColor());
        }
        if (value.getTabBarBarTintColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTabBarBarTintColor());
        }
        if (value.getTabBarItemTextColor() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTabBarItemTextColor());
        }
        stmt.bindLong(11, value.getTabBarItemFontSize());
        if (value.getAgendaEventTextColor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAgendaEventTextColor());
        }
        stmt.bindLong(13, value.getAgendaEventTextSize());
        stmt.bindLong(14, value.getAgendaHourHeight());
        if (value.getSplashScreenBackgroundColor() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getSplashScreenBackgroundColor());
        }
        if (value.getSplashScreenLogo() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSplashScreenLogo());
        }
        if (value.getSettingsButtonColor() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSettingsButtonColor());
        }
        final Integer _tmp;
        if (value.getStatusBarDarkMode() == null) {
          _tmp = null;
        } else {
          _tmp = value.getStatusBarDarkMode() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp);
        }
        if (value.getOnboardingBackgroundColor() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getOnboardingBackgroundColor());
        }
        if (value.getOnboardingTitleColor() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getOnboardingTitleColor());
        }
        if (value.getOnboardingTextColor() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getOnboardingTextColor());
        }
        final int _tmp_1;
        _tmp_1 = value.getAgendaIgnoreTimeZones() ? 1 : 0;
        stmt.bindLong(22, _tmp_1);
        if (value.getMap_view_pin_color() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMap_view_pin_color());
        }
        final String _tmp_2 = __converters.eventAppToString(value.getEventApp());
        if (_tmp_2 == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, _tmp_2);
        }
        // Placeholder 25 is the WHERE id, so with the SET value in placeholder 1 the row keeps its
        // own id.
        stmt.bindLong(25, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAllStylings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed.
        String _query = "DELETE FROM styling";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Styling type) {
    // Room throws here if the calling thread is inside a suspending (coroutine) transaction, where
    // a blocking call like this one is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the insert and returns the rowid that SQLite reports for the inserted row.
      long _result = __insertionAdapterOfStyling.insertAndReturnId(type);
      // Marking success before endTransaction commits the insert; if insertAndReturnId throws,
      // this is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs in finally so the transaction is always closed, whether it commits or rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Styling type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the matching row; the count of affected rows that handle returns is dropped, so a
      // missing id is not reported.
      __deletionAdapterOfStyling.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Styling type) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Updates the row with the same id; as with delete, an id that matches no row passes
      // silently.
      __updateAdapterOfStyling.handle(type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllStylings() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction opens and handed back in finally, so it
    // stays free for the next caller even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStylings.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement is not reused while this transaction
      // is still open.
      __preparedStmtOfDeleteAllStylings.release(_stmt);
    }
  }

  @Override
  public List<Styling> getAllStylings() {
    // Selects every column of every row with no ORDER BY, so the list follows whatever order
    // SQLite returns.
    final String _sql = "SELECT * FROM styling";
    // A pooled query object with zero bind arguments; it must be released, which the finally block
    // does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the calling thread without a cancellation signal; the cursor must be
    // closed after use, which the finally block does.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // if a column is missing from the result, so a renamed column fails here rather than
      // yielding wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfNavBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "navBarTintColor");
      final int _cursorIndexOfNavBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "navBarBackgroundColor");
      final int _cursorIndexOfNavBarTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "navBarTitleColor");
      final int _cursorIndexOfNavBarTitleFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "navBarTitleFontSize");
      final int _cursorIndexOfTabBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "tabBarTintColor");
      final int _cursorIndexOfTabBarBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "tabBarBackgroundColor");
      final int _cursorIndexOfTabBarBarTintColor = CursorUtil.getColumnIndexOrThrow(_cursor, "tabBarBarTintColor");
      final int _cursorIndexOfTabBarItemTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "tabBarItemTextColor");
      final int _cursorIndexOfTabBarItemFontSize = CursorUtil.getColumnIndexOrThrow(_cursor, "tabBarItemFontSize");
      final int _cursorIndexOfAgendaEventTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaEventTextColor");
      final int _cursorIndexOfAgendaEventTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaEventTextSize");
      final int _cursorIndexOfAgendaHourHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaHourHeight");
      final int _cursorIndexOfSplashScreenBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "splashScreenBackgroundColor");
      final int _cursorIndexOfSplashScreenLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "splashScreenLogo");
      final int _cursorIndexOfSettingsButtonColor = CursorUtil.getColumnIndexOrThrow(_cursor, "settingsButtonColor");
      final int _cursorIndexOfStatusBarDarkMode = CursorUtil.getColumnIndexOrThrow(_cursor, "statusBarDarkMode");
      final int _cursorIndexOfOnboardingBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "onboardingBackgroundColor");
      final int _cursorIndexOfOnboardingTitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "onboardingTitleColor");
      final int _cursorIndexOfOnboardingTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "onboardingTextColor");
      final int _cursorIndexOfAgendaIgnoreTimeZones = CursorUtil.getColumnIndexOrThrow(_cursor, "agendaIgnoreTimeZones");
      final int _cursorIndexOfMapViewPinColor = CursorUtil.getColumnIndexOrThrow(_cursor, "map_view_pin_color");
      final int _cursorIndexOfEventApp = CursorUtil.getColumnIndexOrThrow(_cursor, "eventApp");
      // Sized to the row count up front; an empty table gives an empty list, not null.
      final List<Styling> _result = new ArrayList<Styling>(_cursor.getCount());
      // Each pass reads one row into locals and builds one Styling, so the list has one entry per
      // row.
      while(_cursor.moveToNext()) {
        final Styling _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpNavBarTintColor;
        if (_cursor.isNull(_cursorIndexOfNavBarTintColor)) {
          _tmpNavBarTintColor = null;
        } else {
          _tmpNavBarTintColor = _cursor.getString(_cursorIndexOfNavBarTintColor);
        }
        final String _tmpNavBarBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfNavBarBackgroundColor)) {
          _tmpNavBarBackgroundColor = null;
        } else {
          _tmpNavBarBackgroundColor = _cursor.getString(_cursorIndexOfNavBarBackgroundColor);
        }
        final String _tmpNavBarTitleColor;
        if (_cursor.isNull(_cursorIndexOfNavBarTitleColor)) {
          _tmpNavBarTitleColor = null;
        } else {
          _tmpNavBarTitleColor = _cursor.getString(_cursorIndexOfNavBarTitleColor);
        }
        final int _tmpNavBarTitleFontSize;
        // Int columns are read with getInt and are not checked for NULL, unlike the String
        // columns.
        _tmpNavBarTitleFontSize = _cursor.getInt(_cursorIndexOfNavBarTitleFontSize);
        final String _tmpTabBarTintColor;
        if (_cursor.isNull(_cursorIndexOfTabBarTintColor)) {
          _tmpTabBarTintColor = null;
        } else {
          _tmpTabBarTintColor = _cursor.getString(_cursorIndexOfTabBarTintColor);
        }
        final String _tmpTabBarBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfTabBarBackgroundColor)) {
          _tmpTabBarBackgroundColor = null;
        } else {
          _tmpTabBarBackgroundColor = _cursor.getString(_cursorIndexOfTabBarBackgroundColor);
        }
        final String _tmpTabBarBarTintColor;
        if (_cursor.isNull(_cursorIndexOfTabBarBarTintColor)) {
          _tmpTabBarBarTintColor = null;
        } else {
          _tmpTabBarBarTintColor = _cursor.getString(_cursorIndexOfTabBarBarTintColor);
        }
        final String _tmpTabBarItemTextColor;
        if (_cursor.isNull(_cursorIndexOfTabBarItemTextColor)) {
          _tmpTabBarItemTextColor = null;
        } else {
          _tmpTabBarItemTextColor = _cursor.getString(_cursorIndexOfTabBarItemTextColor);
        }
        final int _tmpTabBarItemFontSize;
        _tmpTabBarItemFontSize = _cursor.getInt(_cursorIndexOfTabBarItemFontSize);
        final String _tmpAgendaEventTextColor;
        if (_cursor.isNull(_cursorIndexOfAgendaEventTextColor)) {
          _tmpAgendaEventTextColor = null;
        } else {
          _tmpAgendaEventTextColor = _cursor.getString(_cursorIndexOfAgendaEventTextColor);
        }
        final int _tmpAgendaEventTextSize;
        _tmpAgendaEventTextSize = _cursor.getInt(_cursorIndexOfAgendaEventTextSize);
        final int _tmpAgendaHourHeight;
        _tmpAgendaHourHeight = _cursor.getInt(_cursorIndexOfAgendaHourHeight);
        final String _tmpSplashScreenBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfSplashScreenBackgroundColor)) {
          _tmpSplashScreenBackgroundColor = null;
        } else {
          _tmpSplashScreenBackgroundColor = _cursor.getString(_cursorIndexOfSplashScreenBackgroundColor);
        }
        final String _tmpSplashScreenLogo;
        if (_cursor.isNull(_cursorIndexOfSplashScreenLogo)) {
          _tmpSplashScreenLogo = null;
        } else {
          _tmpSplashScreenLogo = _cursor.getString(_cursorIndexOfSplashScreenLogo);
        }
        final String _tmpSettingsButtonColor;
        if (_cursor.isNull(_cursorIndexOfSettingsButtonColor)) {
          _tmpSettingsButtonColor = null;
        } else {
          _tmpSettingsButtonColor = _cursor.getString(_cursorIndexOfSettingsButtonColor);
        }
        // Undoes the tri-state encoding: NULL becomes a null Boolean and any non-zero number
        // becomes true, so a stored 2 reads back as true and 0 as false.
        final Boolean _tmpStatusBarDarkMode;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfStatusBarDarkMode)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfStatusBarDarkMode);
        }
        if (_tmp == null) {
          _tmpStatusBarDarkMode = null;
        } else {
          _tmpStatusBarDarkMode = _tmp != 0;
        }
        final String _tmpOnboardingBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfOnboardingBackgroundColor)) {
          _tmpOnboardingBackgroundColor = null;
        } else {
          _tmpOnboardingBackgroundColor = _cursor.getString(_cursorIndexOfOnboardingBackgroundColor);
        }
        final String _tmpOnboardingTitleColor;
        if (_cursor.isNull(_cursorIndexOfOnboardingTitleColor)) {
          _tmpOnboardingTitleColor = null;
        } else {
          _tmpOnboardingTitleColor = _cursor.getString(_cursorIndexOfOnboardingTitleColor);
        }
        final String _tmpOnboardingTextColor;
        if (_cursor.isNull(_cursorIndexOfOnboardingTextColor)) {
          _tmpOnboardingTextColor = null;
        } else {
          _tmpOnboardingTextColor = _cursor.getString(_cursorIndexOfOnboardingTextColor);
        }
        final boolean _tmpAgendaIgnoreTimeZones;
        final int _tmp_1;
        // Read with getInt and mapped to true for any non-zero value; there is no NULL branch
        // because the Styling field is a primitive boolean.
        _tmp_1 = _cursor.getInt(_cursorIndexOfAgendaIgnoreTimeZones);
        _tmpAgendaIgnoreTimeZones = _tmp_1 != 0;
        final String _tmpMap_view_pin_color;
        if (_cursor.isNull(_cursorIndexOfMapViewPinColor)) {
          _tmpMap_view_pin_color = null;
        } else {
          _tmpMap_view_pin_color = _cursor.getString(_cursorIndexOfMapViewPinColor);
        }
        final EventApp _tmpEventApp;
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfEventApp)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfEventApp);
        }
        // stringToEventApp is called even when the column is NULL, so it decides what a null
        // String maps to.
        _tmpEventApp = __converters.stringToEventApp(_tmp_2);
        // The argument order follows the Styling constructor, not the column order: eventApp comes
        // right after statusBarDarkMode here, while in the table it is the last column. Any new
        // field must be placed to match that constructor.
        _item = new Styling(_tmpId,_tmpTitle,_tmpNavBarTintColor,_tmpNavBarBackgroundColor,_tmpNavBarTitleColor,_tmpNavBarTitleFontSize,_tmpTabBarTintColor,_tmpTabBarBackgroundColor,_tmpTabBarBarTintColor,_tmpTabBarItemTextColor,_tmpTabBarItemFontSize,_tmpAgendaEventTextColor,_tmpAgendaEventTextSize,_tmpAgendaHourHeight,_tmpSplashScreenBackgroundColor,_tmpSplashScreenLogo,_tmpSettingsButtonColor,_tmpStatusBarDarkMode,_tmpEventApp,_tmpOnboardingBackgroundColor,_tmpOnboardingTitleColor,_tmpOnboardingTextColor,_tmpAgendaIgnoreTimeZones,_tmpMap_view_pin_color);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a row fails to map, so an
      // exception does not leave either one open.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because this class creates its own Converters in a field, so Room has no
  // converter instance to supply from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
