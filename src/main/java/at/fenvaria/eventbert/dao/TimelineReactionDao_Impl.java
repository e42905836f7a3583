/*
 * Stores and reads timeline reaction rows in the SQLite table timeline_reaction through Room. The
 * constructor builds one insertion adapter over the shared RoomDatabase, and insert uses it to
 * write whole rows inside a transaction, replacing any row they clash with. Every read selects
 * only rows whose deleted column is 0, either across all postings or for one posting id, and turns
 * each cursor row into a TimelineReaction by the same column-to-field steps. The blocking reads
 * run their query once and close it at once, while the Flow reads give Room a callable that reruns
 * the query whenever the table is reported changed.
 */
package at.fenvaria.eventbert.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import at.fenvaria.eventbert.data.timeline.TimelineReaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TimelineReactionDao_Impl extends TimelineReactionDao {
    // Database used by every method; each query, transaction and flow here runs against it.
    private final RoomDatabase db;

    // Built once in the constructor and reused for every insert; it pairs the INSERT text with the
    // binding of one entity into it.
    private final EntityInsertionAdapter<TimelineReaction> insertionAdapterOfTimelineReaction;

    public TimelineReactionDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfTimelineReaction = new EntityInsertionAdapter<TimelineReaction>(database) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE removes a row that clashes with the new one on a primary-key
                // or unique constraint and then writes the new row, so a conflicting insert
                // updates rather than fails. The seven placeholders follow the column order that
                // bind fills.
                return "INSERT OR REPLACE INTO `timeline_reaction` (`timelineReactionId`,`posting`,`author`,`type`,`deleted`,`created_at`,`updated_at`) VALUES (?,?,?,?,?,?,?)";
            }

            // Binds fields by position 1 to 7 in the column order of createQuery; reordering one
            // side without the other would write values into the wrong columns.
            @Override
            public void bind(SupportSQLiteStatement stmt, TimelineReaction value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getPosting());
                stmt.bindLong(3, value.getAuthor());
                // Nullable strings go through bindNull because bindString takes no null; type,
                // created_at and updated_at all follow this pattern.
                if (value.getType() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getType());
                }
                // SQLite has no boolean type, so deleted is stored as 1 for true and 0 for false;
                // the read queries filter on that 0.
                final int _tmp = value.getDeleted() ? 1 : 0;
                stmt.bindLong(5, _tmp);
                if (value.getCreated_at() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getCreated_at());
                }
                if (value.getUpdated_at() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getUpdated_at());
                }
            }
        };
    }

    @Override
    public void insert(final TimelineReaction timelineReaction) {
        // Throws if the calling thread runs inside a suspending Room transaction, where this
        // blocking call could not join that transaction.
        this.db.assertNotSuspendingTransaction();
        // The insert gets its own transaction: if the adapter throws, setTransactionSuccessful is
        // skipped and endTransaction in finally rolls the write back.
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfTimelineReaction.insert(timelineReaction);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public List<TimelineReaction> getAllTimelineReactions() {
        // Rows with a nonzero deleted column are left out; since only an exact 0 matches, every
        // reaction returned here has deleted read as false.
        final String _sql = "SELECT * FROM timeline_reaction WHERE deleted = 0";
        // Takes a pooled query with no arguments; release in finally must hand it back to the
        // pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        // false asks for the live cursor rather than a copy, and null passes no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            // Column positions are looked up by name once before the loop, so SELECT * works
            // whatever the table's column order; a missing column throws here before any row is
            // read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "timelineReactionId");
            final int _cursorIndexOfPosting = CursorUtil.getColumnIndexOrThrow(_cursor, "posting");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            // getCount sizes the list up front; for no matching rows the loop never runs and an
            // empty list is returned, not null.
            final List<TimelineReaction> _result = new ArrayList<TimelineReaction>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpPosting;
                _tmpPosting = _cursor.getLong(_cursorIndexOfPosting);
                final long _tmpAuthor;
                _tmpAuthor = _cursor.getLong(_cursorIndexOfAuthor);
                final String _tmpType;
                // A SQL NULL is read as Java null instead of going through getString, so absent
                // type, created_at and updated_at values stay null on the entity.
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final boolean _tmpDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                // Any nonzero integer reads as true, the reverse of the 1/0 written in bind.
                _tmpDeleted = _tmp != 0;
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
                _result.add(new TimelineReaction(_tmpId,_tmpPosting,_tmpAuthor,_tmpType,_tmpDeleted,_tmpCreated_at,_tmpUpdated_at));
            }
            return _result;
        } finally {
            // The cursor and the pooled statement are both released even when mapping throws, so a
            // failed read holds on to neither.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public  Flow<List<TimelineReaction>> getAllTimelineReactionsAsFlow() {
        // Same query as getAllTimelineReactions, but here the statement lives as long as the flow
        // instead of being released after one run.
        final String _sql = "SELECT * FROM timeline_reaction WHERE deleted = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room runs the callable when the flow is collected and again each time its invalidation
        // tracker reports a write to timeline_reaction; false means each run is not wrapped in a
        // transaction. This method itself touches no data, the reading all happens inside call.
        return CoroutinesRoom.createFlow(this.db, false, new String[]{"timeline_reaction"}, new Callable<List<TimelineReaction>>() {
            @Override
            public List<TimelineReaction> call() throws Exception {
                // The same statement object serves every rerun, which is why it is not released in
                // the finally below.
                final Cursor _cursor = DBUtil.query(TimelineReactionDao_Impl.this.db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "timelineReactionId");
                    final int _cursorIndexOfPosting = CursorUtil.getColumnIndexOrThrow(_cursor, "posting");
                    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
                    final List<TimelineReaction> _result = new ArrayList<TimelineReaction>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpPosting;
                        _tmpPosting = _cursor.getLong(_cursorIndexOfPosting);
                        final long _tmpAuthor;
                        _tmpAuthor = _cursor.getLong(_cursorIndexOfAuthor);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final boolean _tmpDeleted;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                        _tmpDeleted = _tmp != 0;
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
                        _result.add(new TimelineReaction(_tmpId,_tmpPosting,_tmpAuthor,_tmpType,_tmpDeleted,_tmpCreated_at,_tmpUpdated_at));
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed per run; the statement is still needed for later
                    // runs.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement goes back to the pool only when this callable is
                // garbage-collected, after the flow no longer holds it.
                _statement.release();
            }
        });
    }

    @Override
    public List<TimelineReaction> getReactionsForPosting(final long postingId) {
        // Returns the live reactions of one posting; for postingId 42 the query keeps rows with
        // posting = 42 and deleted = 0.
        final String _sql = "SELECT * FROM timeline_reaction WHERE posting = ? AND deleted = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Arguments are bound by 1-based index, so the single ? takes postingId at index 1.
        _statement.bindLong(_argIndex, postingId);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "timelineReactionId");
            final int _cursorIndexOfPosting = CursorUtil.getColumnIndexOrThrow(_cursor, "posting");
            final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            final List<TimelineReaction> _result = new ArrayList<TimelineReaction>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final long _tmpPosting;
                _tmpPosting = _cursor.getLong(_cursorIndexOfPosting);
                final long _tmpAuthor;
                _tmpAuthor = _cursor.getLong(_cursorIndexOfAuthor);
                final String _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getString(_cursorIndexOfType);
                }
                final boolean _tmpDeleted;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                _tmpDeleted = _tmp != 0;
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
                _result.add(new TimelineReaction(_tmpId,_tmpPosting,_tmpAuthor,_tmpType,_tmpDeleted,_tmpCreated_at,_tmpUpdated_at));
            }
            return _result;
        } finally {
            _cursor.close();
            // Released only after the cursor is closed, since the cursor reads from this
            // statement's query.
            _statement.release();
        }
    }

    @Override
    public  Flow<List<TimelineReaction>> getReactionsForPostingAsFlow(final long postingId) {
        final String _sql = "SELECT * FROM timeline_reaction WHERE posting = ? AND deleted = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // postingId is bound once when the flow is built, so every rerun of this flow reads the
        // same posting; another posting needs another flow.
        _statement.bindLong(_argIndex, postingId);
        return CoroutinesRoom.createFlow(this.db, false, new String[]{"timeline_reaction"}, new Callable<List<TimelineReaction>>() {
            @Override
            public List<TimelineReaction> call() throws Exception {
                final Cursor _cursor = DBUtil.query(TimelineReactionDao_Impl.this.db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "timelineReactionId");
                    final int _cursorIndexOfPosting = CursorUtil.getColumnIndexOrThrow(_cursor, "posting");
                    final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "created_at");
                    final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
                    final List<TimelineReaction> _result = new ArrayList<TimelineReaction>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpPosting;
                        _tmpPosting = _cursor.getLong(_cursorIndexOfPosting);
                        final long _tmpAuthor;
                        _tmpAuthor = _cursor.getLong(_cursorIndexOfAuthor);
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final boolean _tmpDeleted;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfDeleted);
                        _tmpDeleted = _tmp != 0;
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
                        _result.add(new TimelineReaction(_tmpId,_tmpPosting,_tmpAuthor,_tmpType,_tmpDeleted,_tmpCreated_at,_tmpUpdated_at));
                    }
                    return _result;
                } finally {
                    // As in the other flow, only the cursor is closed per run and the bound
                    // statement is kept.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the bound statement to the pool once this callable is collected.
                _statement.release();
            }
        });
    }

    // Returns an empty list: each column here is bound and read directly as a long, a 0/1 integer
    // or a String, with no type converter between.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
