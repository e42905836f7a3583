/*
 * Stores marketplace headers and their postings in SQLite through Room and reads them back as
 * MarketPlace objects that pair one header with its postings. Three insertion adapters bind entity
 * fields into INSERT OR REPLACE statements, and the insert methods run them inside a transaction.
 * Reads query marketplace_header, collect each distinct header id as a key in a LongSparseArray of
 * empty lists, and let the private relation fetch fill those lists with postings joined through
 * the cross-reference table. A second pass over the same cursor then builds the results. One
 * shared Converters instance turns custom-field lists into single strings and back.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.CustomField;
import at.fenvaria.eventbert.data.SearchableCustomField;
import at.fenvaria.eventbert.data.marketplace.MarketPlace;
import at.fenvaria.eventbert.data.marketplace.MarketPlaceHeader;
import at.fenvaria.eventbert.data.marketplace.MarketPlacePosting;
import at.fenvaria.eventbert.data.marketplace.MarketPlacePostingCrossReference;
import at.fenvaria.eventbert.database.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MarketPlaceDao_Impl extends MarketPlaceDao {
  // Database used by every adapter and query here. Each public method first asserts it is not
  // inside a suspending transaction, then opens its own transaction.
  private final RoomDatabase __db;

  // Writes one marketplace_header row per header; an existing row with the same conflicting key is
  // replaced rather than rejected.
  private final EntityInsertionAdapter<MarketPlaceHeader> __insertionAdapterOfMarketPlaceHeader;

  // Writes marketplaceposting rows with all sixteen columns, replacing on conflict.
  private final EntityInsertionAdapter<MarketPlacePosting> __insertionAdapterOfMarketPlacePosting;

  // Writes the link rows that tie a market place id to a posting id; reads find postings only
  // through these links.
  private final EntityInsertionAdapter<MarketPlacePostingCrossReference> __insertionAdapterOfMarketPlacePostingCrossReference;

  // Shared by the binders and the readers: searchable custom fields and custom fields are each
  // stored as one string column and rebuilt from it on read.
  private final Converters __converters = new Converters();

  // Each adapter is built once here, taking its SQL from createQuery and filling that statement
  // through bind for every entity inserted.
  public MarketPlaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMarketPlaceHeader = new EntityInsertionAdapter<MarketPlaceHeader>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, inserting a header whose marketPlaceId already exists overwrites that
        // row instead of throwing a constraint error.
        return "INSERT OR REPLACE INTO `marketplace_header` (`marketPlaceId`,`title`,`headerImg`,`searchableCustomFields`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarketPlaceHeader value) {
        // Bind positions are 1-based and follow the column order of the INSERT above, so
        // reordering columns there requires reordering these binds.
        stmt.bindLong(1, value.getId());
        // Null strings are bound with bindNull so the column stores SQL NULL; the read path maps
        // NULL back to a null field.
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
        final String _tmp;
        // The list is serialized to one string by the converter; when the converter yields null,
        // the column is stored as NULL.
        _tmp = __converters.searchableCustomFieldsToString(value.getSearchableCustomFields());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__insertionAdapterOfMarketPlacePosting = new EntityInsertionAdapter<MarketPlacePosting>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `marketplaceposting` (`marketPlacePostingId`,`title`,`created_at`,`updated_at`,`deleted`,`description`,`headerImg`,`publishDate`,`unpublishDate`,`searchableFullText`,`sortString`,`eventApp`,`owner`,`marketPlace`,`details`,`customFields`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarketPlacePosting value) {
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
        final int _tmp;
        // SQLite has no boolean type, so deleted is stored as 1 or 0; the reader treats any
        // nonzero value as true.
        _tmp = value.getDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        if (value.getHeaderImg() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getHeaderImg());
        }
        if (value.getPublishDate() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPublishDate());
        }
        if (value.getUnpublishDate() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getUnpublishDate());
        }
        if (value.getSearchableFullText() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSearchableFullText());
        }
        if (value.getSortString() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSortString());
        }
        // These three ids are primitive longs, so they are bound directly and have no null case.
        stmt.bindLong(12, value.getEventApp());
        stmt.bindLong(13, value.getOwner());
        stmt.bindLong(14, value.getMarketPlace());
        if (value.getDetails() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDetails());
        }
        final String _tmp_1;
        // Custom fields become a single string in the last column, with null stored as NULL.
        _tmp_1 = __converters.customFieldsToString(value.getCustomFields());
        if (_tmp_1 == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, _tmp_1);
        }
      }
    };
    this.__insertionAdapterOfMarketPlacePostingCrossReference = new EntityInsertionAdapter<MarketPlacePostingCrossReference>(__db) {
      @Override
      public String createQuery() {
        // Each row links one marketPlaceId to one marketPlacePostingId. The read queries join
        // through this table, so a posting is loaded for a market place only when such a link row
        // exists.
        return "INSERT OR REPLACE INTO `MarketPlacePostingCrossReference` (`marketPlaceId`,`marketPlacePostingId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MarketPlacePostingCrossReference value) {
        stmt.bindLong(1, value.getMarketPlaceId());
        stmt.bindLong(2, value.getMarketPlacePostingId());
      }
    };
  }

  // Header and postings commit together. If any insert throws, setTransactionSuccessful is skipped
  // and endTransaction rolls back both. No cross-reference rows are written here, so these
  // postings show up in reads only after links are inserted separately.
  @Override
  public void insert(final MarketPlaceHeader marketPlaceHeader,
      final List<MarketPlacePosting> postings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarketPlaceHeader.insert(marketPlaceHeader);
      __insertionAdapterOfMarketPlacePosting.insert(postings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts or replaces a single header in its own transaction.
  @Override
  public void insert(final MarketPlaceHeader marketPlaceHeader) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarketPlaceHeader.insert(marketPlaceHeader);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Adds one link between a market place and a posting; this is what makes the posting visible in
  // getMarketPlaceById and getAllMarketPlaces.
  @Override
  public void insert(final MarketPlacePostingCrossReference marketPlacePostingCrossReference) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMarketPlacePostingCrossReference.insert(marketPlacePostingCrossReference);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns null when no header row matches. Otherwise it returns the first matching row as a
  // MarketPlace, whose posting list is empty when no link rows exist.
  @Override
  public MarketPlace getMarketPlaceById(final long id) {
    final String _sql = "SELECT * FROM marketplace_header WHERE marketPlaceId = ?";
    // Acquires a pooled statement with one argument slot; it is released in the inner finally
    // after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The transaction keeps the header query and the posting fetch on one consistent view, so a
    // concurrent write cannot land between them.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfMarketPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "marketPlaceId");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
        final int _cursorIndexOfSearchableCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "searchableCustomFields");
        // Maps each header id to the list that the relation fetch fills in place. Ids that repeat
        // across rows share one list.
        final LongSparseArray<ArrayList<MarketPlacePosting>> _collectionMarketPlacePostings = new LongSparseArray<ArrayList<MarketPlacePosting>>();
        // First pass: registers one empty list per distinct marketPlaceId without building any
        // objects yet.
        while(_cursor.moveToNext()) {
          final long _tmpKey;
          _tmpKey = _cursor.getLong(_cursorIndexOfMarketPlaceId);
          ArrayList<MarketPlacePosting> _tmpMarketPlacePostingsCollection = _collectionMarketPlacePostings.get(_tmpKey);
          if (_tmpMarketPlacePostingsCollection == null) {
            _tmpMarketPlacePostingsCollection = new ArrayList<MarketPlacePosting>();
            _collectionMarketPlacePostings.put(_tmpKey, _tmpMarketPlacePostingsCollection);
          }
        }
        // Rewinds the cursor so the mapping pass can read the rows again after the relation fetch.
        _cursor.moveToPosition(-1);
        // Runs the join query for every collected id and appends the postings to the lists in the
        // map.
        __fetchRelationshipmarketplacepostingAsatFenvariaEventbertDataMarketplaceMarketPlacePosting(_collectionMarketPlacePostings);
        final MarketPlace _result;
        // Only the first row is mapped; with no rows, the result is null.
        if(_cursor.moveToFirst()) {
          final MarketPlaceHeader _tmpMarketPlaceHeader;
          // The header is null only when all four columns are NULL. A row with any non-null column
          // produces a header, and null columns become null fields.
          if (!(_cursor.isNull(_cursorIndexOfMarketPlaceId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfHeaderImg) && _cursor.isNull(_cursorIndexOfSearchableCustomFields))) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfMarketPlaceId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpHeaderImg;
            if (_cursor.isNull(_cursorIndexOfHeaderImg)) {
              _tmpHeaderImg = null;
            } else {
              _tmpHeaderImg = _cursor.getString(_cursorIndexOfHeaderImg);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfSearchableCustomFields)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfSearchableCustomFields);
            }
            final ArrayList<SearchableCustomField> _tmpSearchableCustomFields;
            // The stored string may be null here; the converter decides what a null string turns
            // into.
            _tmpSearchableCustomFields = __converters.stringToSearchableCustomFields(_tmp);
            _tmpMarketPlaceHeader = new MarketPlaceHeader(_tmpId,_tmpTitle,_tmpHeaderImg,_tmpSearchableCustomFields);
          } else {
            _tmpMarketPlaceHeader = null;
          }
          ArrayList<MarketPlacePosting> _tmpMarketPlacePostingsCollection_1;
          final long _tmpKey_1;
          // Looks up the list filled during the relation fetch. The fallback to a new empty list
          // covers an id that has no entry in the map.
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfMarketPlaceId);
          _tmpMarketPlacePostingsCollection_1 = _collectionMarketPlacePostings.get(_tmpKey_1);
          if (_tmpMarketPlacePostingsCollection_1 == null) {
            _tmpMarketPlacePostingsCollection_1 = new ArrayList<MarketPlacePosting>();
          }
          _result = new MarketPlace(_tmpMarketPlaceHeader,_tmpMarketPlacePostingsCollection_1);
        } else {
          _result = null;
        }
        // Marks the transaction successful before returning; the finally blocks then close the
        // cursor, release the statement and end the transaction in that order.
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

  // Returns LiveData that reruns the query whenever any of the three listed tables changes, so new
  // links or postings also refresh the list.
  @Override
  public LiveData<List<MarketPlace>> getAllMarketPlaces() {
    final String _sql = "SELECT * FROM marketplace_header";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // All three tables are listed because the result depends on headers, postings and links; the
    // flag true asks Room to run the query inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"MarketPlacePostingCrossReference","marketplaceposting","marketplace_header"}, true, new Callable<List<MarketPlace>>() {
      @Override
      public List<MarketPlace> call() throws Exception {
        // Every rerun opens its own transaction, so the header rows and the joined postings come
        // from one consistent view.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfMarketPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "marketPlaceId");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfHeaderImg = CursorUtil.getColumnIndexOrThrow(_cursor, "headerImg");
            final int _cursorIndexOfSearchableCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "searchableCustomFields");
            final LongSparseArray<ArrayList<MarketPlacePosting>> _collectionMarketPlacePostings = new LongSparseArray<ArrayList<MarketPlacePosting>>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfMarketPlaceId);
              ArrayList<MarketPlacePosting> _tmpMarketPlacePostingsCollection = _collectionMarketPlacePostings.get(_tmpKey);
              if (_tmpMarketPlacePostingsCollection == null) {
                _tmpMarketPlacePostingsCollection = new ArrayList<MarketPlacePosting>();
                _collectionMarketPlacePostings.put(_tmpKey, _tmpMarketPlacePostingsCollection);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipmarketplacepostingAsatFenvariaEventbertDataMarketplaceMarketPlacePosting(_collectionMarketPlacePostings);
            // The list is presized to the row count; each header row yields exactly one
            // MarketPlace.
            final List<MarketPlace> _result = new ArrayList<MarketPlace>(_cursor.getCount());
            // This second pass needs the rewind above: without it the cursor would already sit
            // past the last row and the result would be empty.
            while(_cursor.moveToNext()) {
              final MarketPlace _item;
              final MarketPlaceHeader _tmpMarketPlaceHeader;
              if (!(_cursor.isNull(_cursorIndexOfMarketPlaceId) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfHeaderImg) && _cursor.isNull(_cursorIndexOfSearchableCustomFields))) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfMarketPlaceId);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                  _tmpTitle = null;
                } else {
                  _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                final String _tmpHeaderImg;
                if (_cursor.isNull(_cursorIndexOfHeaderImg)) {
                  _tmpHeaderImg = null;
                } else {
                  _tmpHeaderImg = _cursor.getString(_cursorIndexOfHeaderImg);
                }
                final String _tmp;
                if (_cursor.isNull(_cursorIndexOfSearchableCustomFields)) {
                  _tmp = null;
                } else {
                  _tmp = _cursor.getString(_cursorIndexOfSearchableCustomFields);
                }
                final ArrayList<SearchableCustomField> _tmpSearchableCustomFields;
                _tmpSearchableCustomFields = __converters.stringToSearchableCustomFields(_tmp);
                _tmpMarketPlaceHeader = new MarketPlaceHeader(_tmpId,_tmpTitle,_tmpHeaderImg,_tmpSearchableCustomFields);
              } else {
                _tmpMarketPlaceHeader = null;
              }
              ArrayList<MarketPlacePosting> _tmpMarketPlacePostingsCollection_1;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfMarketPlaceId);
              _tmpMarketPlacePostingsCollection_1 = _collectionMarketPlacePostings.get(_tmpKey_1);
              if (_tmpMarketPlacePostingsCollection_1 == null) {
                _tmpMarketPlacePostingsCollection_1 = new ArrayList<MarketPlacePosting>();
              }
              _item = new MarketPlace(_tmpMarketPlaceHeader,_tmpMarketPlacePostingsCollection_1);
              _result.add(_item);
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

      // The statement is reused on every invalidation rerun, so it is released only when the
      // Callable itself is finalized, not after each call.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Fills the lists in the given map with postings linked through
  // MarketPlacePostingCrossReference, keyed by the market place id taken from the junction row. It
  // runs no transaction of its own and relies on the caller's.
  private void __fetchRelationshipmarketplacepostingAsatFenvariaEventbertDataMarketplaceMarketPlacePosting(
      final LongSparseArray<ArrayList<MarketPlacePosting>> _map) {
    // An empty map returns at once, which also avoids building an invalid "IN ()" clause.
    if (_map.isEmpty()) {
      return;
    }
    // Keeps each query within the bind-argument limit by splitting the keys into chunks and
    // recursing. With a limit of 999, 2500 keys run as batches of 999, 999 and 502.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<MarketPlacePosting>> _tmpInnerMap = new LongSparseArray<ArrayList<MarketPlacePosting>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        // The chunk map holds the same list objects as the caller's map, so postings added during
        // the recursive call land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // When a chunk is full it is fetched, and a fresh map starts the next chunk.
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmarketplacepostingAsatFenvariaEventbertDataMarketplaceMarketPlacePosting(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<MarketPlacePosting>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the final partial chunk, if any keys are left over after the last full one.
      if(_tmpIndex > 0) {
        __fetchRelationshipmarketplacepostingAsatFenvariaEventbertDataMarketplaceMarketPlacePosting(_tmpInnerMap);
      }
      return;
    }
    // Builds an IN list with one placeholder per key; the number of arguments equals the number of
    // keys.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `marketplaceposting`.`marketPlacePostingId` AS `marketPlacePostingId`,`marketplaceposting`.`title` AS `title`,`marketplaceposting`.`created_at` AS `created_at`,`marketplaceposting`.`updated_at` AS `updated_at`,`marketplaceposting`.`deleted` AS `deleted`,`marketplaceposting`.`description` AS `description`,`marketplaceposting`.`headerImg` AS `headerImg`,`marketplaceposting`.`publishDate` AS `publishDate`,`marketplaceposting`.`unpublishDate` AS `unpublishDate`,`marketplaceposting`.`searchableFullText` AS `searchableFullText`,`marketplaceposting`.`sortString` AS `sortString`,`marketplaceposting`.`eventApp` AS `eventApp`,`marketplaceposting`.`owner` AS `owner`,`marketplaceposting`.`marketPlace` AS `marketPlace`,`marketplaceposting`.`details` AS `details`,`marketplaceposting`.`customFields` AS `customFields`,_junction.`marketPlaceId` FROM `MarketPlacePostingCrossReference` AS _junction INNER JOIN `marketplaceposting` ON (_junction.`marketPlacePostingId` = `marketplaceposting`.`marketPlacePostingId`) WHERE _junction.`marketPlaceId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's index order, starting at position 1 to match the placeholders.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // These positions are fixed by the SELECT column order, and position 16 is the junction's
      // marketPlaceId, which selects the list a row belongs to. Any change to the SELECT must
      // update these indices.
      final int _itemKeyIndex = 16;
      final int _cursorIndexOfMarketPlacePostingId = 0;
      final int _cursorIndexOfTitle = 1;
      final int _cursorIndexOfCreatedAt = 2;
      final int _cursorIndexOfUpdatedAt = 3;
      final int _cursorIndexOfDeleted = 4;
      final int _cursorIndexOfDescription = 5;
      final int _cursorIndexOfHeaderImg = 6;
      final int _cursorIndexOfPublishDate = 7;
      final int _cursorIndexOfUnpublishDate = 8;
      final int _cursorIndexOfSearchableFullText = 9;
      final int _cursorIndexOfSortString = 10;
      final int _cursorIndexOfEventApp = 11;
      final int _cursorIndexOfOwner = 12;
      final int _cursorIndexOfMarketPlace = 13;
      final int _cursorIndexOfDetails = 14;
      final int _cursorIndexOfCustomFields = 15;
      // A posting linked to several market places comes back once per link, so each matching list
      // receives its own MarketPlacePosting object.
      while (_cursor.moveToNext()) {
        final long _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Rows whose key has no list in the map are skipped.
        final ArrayList<MarketPlacePosting> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final MarketPlacePosting _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfMarketPlacePostingId);
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpCreated_at;
          if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
            _tmpCreated_at = null;
          } else {
            _tmpCreated_at = _cursor.getString(_cursorIndexOfCreatedAt);
          }
          final String _tmpUpdated_at;
          if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
            _tmpUpdated_at = null;
          } else {
            _tmpUpdated_at = _cursor.getString(_cursorIndexOfUpdatedAt);
          }
          final boolean _tmpDeleted;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDeleted);
          // Reverses the 1/0 encoding used on insert: any nonzero value means deleted.
          _tmpDeleted = _tmp != 0;
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final String _tmpHeaderImg;
          if (_cursor.isNull(_cursorIndexOfHeaderImg)) {
            _tmpHeaderImg = null;
          } else {
            _tmpHeaderImg = _cursor.getString(_cursorIndexOfHeaderImg);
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
          final String _tmpSearchableFullText;
          if (_cursor.isNull(_cursorIndexOfSearchableFullText)) {
            _tmpSearchableFullText = null;
          } else {
            _tmpSearchableFullText = _cursor.getString(_cursorIndexOfSearchableFullText);
          }
          final String _tmpSortString;
          if (_cursor.isNull(_cursorIndexOfSortString)) {
            _tmpSortString = null;
          } else {
            _tmpSortString = _cursor.getString(_cursorIndexOfSortString);
          }
          final long _tmpEventApp;
          _tmpEventApp = _cursor.getLong(_cursorIndexOfEventApp);
          final long _tmpOwner;
          _tmpOwner = _cursor.getLong(_cursorIndexOfOwner);
          final long _tmpMarketPlace;
          _tmpMarketPlace = _cursor.getLong(_cursorIndexOfMarketPlace);
          final String _tmpDetails;
          if (_cursor.isNull(_cursorIndexOfDetails)) {
            _tmpDetails = null;
          } else {
            _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
          }
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfCustomFields)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfCustomFields);
          }
          final ArrayList<CustomField> _tmpCustomFields;
          // Rebuilds the custom field list from its stored string, using the same converter that
          // serialized it.
          _tmpCustomFields = __converters.stringToCustomFields(_tmp_1);
          _item_1 = new MarketPlacePosting(_tmpId,_tmpTitle,_tmpCreated_at,_tmpUpdated_at,_tmpDeleted,_tmpDescription,_tmpHeaderImg,_tmpPublishDate,_tmpUnpublishDate,_tmpSearchableFullText,_tmpSortString,_tmpEventApp,_tmpOwner,_tmpMarketPlace,_tmpDetails,_tmpCustomFields);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Reports an empty list of required converter classes; this DAO creates its own Converters
  // instance in the field declared above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
