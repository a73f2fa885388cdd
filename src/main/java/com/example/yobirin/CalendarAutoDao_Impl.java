/*
 * Stores the follow-request row, the consent rows and per-registration stable observations in
 * SQLite. Suspend readers run through CoroutinesRoom.execute, map the first cursor row through a
 * private converter and return null when no row matches. Writes each run in their own transaction,
 * using either a cached insertion adapter or a shared delete statement that is acquired and
 * released around each use. INSERT OR REPLACE makes every put overwrite a conflicting row instead
 * of failing. The two observe methods return Flows that re-run their query whenever
 * calendar_auto_consent changes.
 */
package com.example.yobirin;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO over the automatic-follow request, the consent rows (0 read, 1 application, 2 execution)
 * and the stable observations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalendarAutoDao_Impl implements CalendarAutoDao {
  // Database every query and transaction runs on; the adapters and shared statements are built
  // against this same instance.
  private final RoomDatabase __db;

  // Bind positions in each adapter follow its column list one to one, so adding or reordering a
  // column means changing both the SQL text and bind together.
  private final EntityInsertionAdapter<CalendarFollowRequest> __insertionAdapterOfCalendarFollowRequest;

  private final EntityInsertionAdapter<CalendarAutoConsent> __insertionAdapterOfCalendarAutoConsent;

  private final EntityInsertionAdapter<CalendarStableObservation> __insertionAdapterOfCalendarStableObservation;

  // Shared statements are reused across calls; each caller acquires one, binds its own arguments
  // and releases it, so arguments never carry over between calls.
  private final SharedSQLiteStatement __preparedStmtOfClearRequest;

  private final SharedSQLiteStatement __preparedStmtOfClearObservation;

  private final SharedSQLiteStatement __preparedStmtOfClearObservations;

  public CalendarAutoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCalendarFollowRequest = new EntityInsertionAdapter<CalendarFollowRequest>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `calendar_follow_requests` (`id`,`requested`,`processed`,`active`,`cursor`,`consentGeneration`,`followGeneration`,`lastAttemptMillis`,`lastCompletedMillis`,`reason`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarFollowRequest entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getRequested());
        statement.bindLong(3, entity.getProcessed());
        statement.bindLong(4, entity.getActive());
        // cursor is bound with no null branch, unlike reason, so the entity's cursor must be
        // non-null to be written.
        statement.bindString(5, entity.getCursor());
        statement.bindLong(6, entity.getConsentGeneration());
        statement.bindLong(7, entity.getFollowGeneration());
        statement.bindLong(8, entity.getLastAttemptMillis());
        statement.bindLong(9, entity.getLastCompletedMillis());
        if (entity.getReason() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getReason());
        }
      }
    };
    this.__insertionAdapterOfCalendarAutoConsent = new EntityInsertionAdapter<CalendarAutoConsent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `calendar_auto_consent` (`id`,`enabled`,`generation`,`followGeneration`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarAutoConsent entity) {
        statement.bindLong(1, entity.getId());
        // SQLite has no boolean column type, so enabled is stored as 1 or 0; the converter reads
        // any nonzero value back as true.
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getGeneration());
        statement.bindLong(4, entity.getFollowGeneration());
      }
    };
    this.__insertionAdapterOfCalendarStableObservation = new EntityInsertionAdapter<CalendarStableObservation>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `calendar_stable_observations` (`registrationId`,`consentGeneration`,`followGeneration`,`registrationFingerprint`,`scopeEpoch`,`candidateFingerprint`,`firstSeenMillis`,`lastSeenMillis`,`status`,`reason`,`stable`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarStableObservation entity) {
        statement.bindString(1, entity.getRegistrationId());
        statement.bindLong(2, entity.getConsentGeneration());
        statement.bindLong(3, entity.getFollowGeneration());
        statement.bindString(4, entity.getRegistrationFingerprint());
        // scopeEpoch, candidateFingerprint and reason are the nullable columns here and are
        // written as SQL NULL rather than a default value.
        if (entity.getScopeEpoch() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getScopeEpoch());
        }
        if (entity.getCandidateFingerprint() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getCandidateFingerprint());
        }
        statement.bindLong(7, entity.getFirstSeenMillis());
        statement.bindLong(8, entity.getLastSeenMillis());
        statement.bindString(9, entity.getStatus());
        if (entity.getReason() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getReason());
        }
        // stable is stored as 1 or 0, the same encoding used for the consent's enabled flag.
        final int _tmp = entity.getStable() ? 1 : 0;
        statement.bindLong(11, _tmp);
      }
    };
    this.__preparedStmtOfClearRequest = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes only the id 0 row, the same row request reads; rows with other ids are
        // untouched.
        final String _query = "DELETE FROM calendar_follow_requests WHERE id = 0";
        return _query;
      }
    };
    this.__preparedStmtOfClearObservation = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deleting for a registration with no row matches nothing and still completes without
        // error.
        final String _query = "DELETE FROM calendar_stable_observations WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearObservations = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Empties the whole observations table, regardless of registration or generation.
        final String _query = "DELETE FROM calendar_stable_observations";
        return _query;
      }
    };
  }

  // Reads the follow request stored under id 0; null when none has been put or clearRequest
  // removed it.
  @Override
  public Object request(final Continuation<? super CalendarFollowRequest> $completion) {
    final String _sql = "SELECT * FROM calendar_follow_requests WHERE id = 0";
    // The query holder is released in the finally after the cursor closes, so each call acquires
    // its own.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine cancels this signal, which interrupts a query still
    // running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarFollowRequest>() {
      @Override
      @Nullable
      public CalendarFollowRequest call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarFollowRequest _result;
          // Only the first row is mapped; on an empty result moveToFirst is false and null is
          // returned instead of throwing.
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarFollowRequest(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Writes the follow-request row; an existing conflicting row is replaced whole, including
  // resetting reason to null if the new row has none.
  @Override
  public Object putRequest(final CalendarFollowRequest row, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // endTransaction without setTransactionSuccessful rolls back, so an insert that throws
        // leaves the table unchanged.
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarFollowRequest.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearRequest(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement is acquired outside the transaction and released in the outer finally, so
        // it is returned even when the delete or commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearRequest.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearRequest.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads the id 0 consent row, the same row observeConsent follows; null when it has never been
  // written.
  @Override
  public Object consent(final Continuation<? super CalendarAutoConsent> $completion) {
    final String _sql = "SELECT * FROM calendar_auto_consent WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarAutoConsent>() {
      @Override
      @Nullable
      public CalendarAutoConsent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarAutoConsent _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarAutoConsent(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same read as consent for the id 1 row; all three readers share one converter, so the rows
  // differ only by id.
  @Override
  public Object applicationConsent(final Continuation<? super CalendarAutoConsent> $completion) {
    final String _sql = "SELECT * FROM calendar_auto_consent WHERE id = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarAutoConsent>() {
      @Override
      @Nullable
      public CalendarAutoConsent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarAutoConsent _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarAutoConsent(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Same read for the id 2 row; a missing row comes back as null, so callers must handle consent
  // that was never recorded.
  @Override
  public Object executionConsent(final Continuation<? super CalendarAutoConsent> $completion) {
    final String _sql = "SELECT * FROM calendar_auto_consent WHERE id = 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarAutoConsent>() {
      @Override
      @Nullable
      public CalendarAutoConsent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarAutoConsent _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarAutoConsent(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // The flow re-queries the id 0 row whenever calendar_auto_consent is invalidated, including
  // writes that only touch ids 1 or 2.
  @Override
  public Flow<CalendarAutoConsent> observeConsent() {
    final String _sql = "SELECT * FROM calendar_auto_consent WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"calendar_auto_consent"}, new Callable<CalendarAutoConsent>() {
      @Override
      @Nullable
      public CalendarAutoConsent call() throws Exception {
        // The query holder is not released after each run because the same query re-runs on every
        // invalidation.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarAutoConsent _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarAutoConsent(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the query holder only when the callable is finalized, after the flow no longer
      // needs it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits all consent rows in id order, and an empty list rather than null when none exist; e.g.
  // with only rows 0 and 2 stored, the list has two items and the second is id 2.
  @Override
  public Flow<List<CalendarAutoConsent>> observeConsents() {
    final String _sql = "SELECT * FROM calendar_auto_consent ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"calendar_auto_consent"}, new Callable<List<CalendarAutoConsent>>() {
      @Override
      @NonNull
      public List<CalendarAutoConsent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized from getCount so the list holds every row without growing.
          final List<CalendarAutoConsent> _result = new ArrayList<CalendarAutoConsent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinCalendarAutoConsent(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Writes one consent row in its own transaction; a row conflicting on a unique key is replaced
  // rather than failing the put.
  @Override
  public Object putConsent(final CalendarAutoConsent row, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarAutoConsent.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the first observation matching the registrationId, or null; the argument is bound
  // before the query is handed to the executor.
  @Override
  public Object observation(final String id, final Continuation<? super CalendarStableObservation> $completion) {
    final String _sql = "SELECT * FROM calendar_stable_observations WHERE registrationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarStableObservation>() {
      @Override
      @Nullable
      public CalendarStableObservation call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarStableObservation _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarStableObservation(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Writes one observation; a conflicting row is replaced as a whole, so fields omitted from row
  // fall back to the entity's values, not the stored ones.
  @Override
  public Object putObservation(final CalendarStableObservation row, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarStableObservation.insert(row);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Binding happens after acquire because the shared statement may have been used by another call
  // with a different id.
  @Override
  public Object clearObservation(final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearObservation.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearObservation.release(_stmt);
        }
      }
    }, $completion);
  }

  // Clears every observation in one delete inside a single transaction, so readers never see a
  // partly emptied table.
  @Override
  public Object clearObservations(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearObservations.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfClearObservations.release(_stmt);
        }
      }
    }, $completion);
  }

  // No type converters are needed: each column is an integer or text value, with booleans
  // converted inline.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @NonNull
  private CalendarFollowRequest __entityCursorConverter_comExampleYobirinCalendarFollowRequest(@NonNull final Cursor cursor) {
    // Columns are found by name, so the mapping doesn't depend on SELECT * column order; a missing
    // column throws instead of reading a wrong field.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfRequested = CursorUtil.getColumnIndexOrThrow(cursor, "requested");
    final int _cursorIndexOfProcessed = CursorUtil.getColumnIndexOrThrow(cursor, "processed");
    final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(cursor, "active");
    final int _cursorIndexOfCursor = CursorUtil.getColumnIndexOrThrow(cursor, "cursor");
    final int _cursorIndexOfConsentGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "consentGeneration");
    final int _cursorIndexOfFollowGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "followGeneration");
    final int _cursorIndexOfLastAttemptMillis = CursorUtil.getColumnIndexOrThrow(cursor, "lastAttemptMillis");
    final int _cursorIndexOfLastCompletedMillis = CursorUtil.getColumnIndexOrThrow(cursor, "lastCompletedMillis");
    final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(cursor, "reason");
    final int _tmpId;
    _tmpId = cursor.getInt(_cursorIndexOfId);
    final long _tmpRequested;
    _tmpRequested = cursor.getLong(_cursorIndexOfRequested);
    final long _tmpProcessed;
    _tmpProcessed = cursor.getLong(_cursorIndexOfProcessed);
    final long _tmpActive;
    _tmpActive = cursor.getLong(_cursorIndexOfActive);
    final String _tmpCursor;
    // cursor is read without an isNull check, matching how it is written; reason is the only
    // nullable column of this row.
    _tmpCursor = cursor.getString(_cursorIndexOfCursor);
    final long _tmpConsentGeneration;
    _tmpConsentGeneration = cursor.getLong(_cursorIndexOfConsentGeneration);
    final long _tmpFollowGeneration;
    _tmpFollowGeneration = cursor.getLong(_cursorIndexOfFollowGeneration);
    final long _tmpLastAttemptMillis;
    _tmpLastAttemptMillis = cursor.getLong(_cursorIndexOfLastAttemptMillis);
    final long _tmpLastCompletedMillis;
    _tmpLastCompletedMillis = cursor.getLong(_cursorIndexOfLastCompletedMillis);
    final String _tmpReason;
    if (cursor.isNull(_cursorIndexOfReason)) {
      _tmpReason = null;
    } else {
      _tmpReason = cursor.getString(_cursorIndexOfReason);
    }
    // Argument order must match CalendarFollowRequest's constructor parameters, since all
    // positions are plain values of similar types.
    return new CalendarFollowRequest(_tmpId,_tmpRequested,_tmpProcessed,_tmpActive,_tmpCursor,_tmpConsentGeneration,_tmpFollowGeneration,_tmpLastAttemptMillis,_tmpLastCompletedMillis,_tmpReason);
  }

  @NonNull
  private CalendarAutoConsent __entityCursorConverter_comExampleYobirinCalendarAutoConsent(@NonNull final Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
    final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "generation");
    final int _cursorIndexOfFollowGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "followGeneration");
    final int _tmpId;
    _tmpId = cursor.getInt(_cursorIndexOfId);
    final boolean _tmpEnabled;
    final int _tmp;
    // Any nonzero value reads as true, matching the 1 or 0 the insertion adapter writes.
    _tmp = cursor.getInt(_cursorIndexOfEnabled);
    _tmpEnabled = _tmp != 0;
    final long _tmpGeneration;
    _tmpGeneration = cursor.getLong(_cursorIndexOfGeneration);
    final long _tmpFollowGeneration;
    _tmpFollowGeneration = cursor.getLong(_cursorIndexOfFollowGeneration);
    return new CalendarAutoConsent(_tmpId,_tmpEnabled,_tmpGeneration,_tmpFollowGeneration);
  }

  @NonNull
  private CalendarStableObservation __entityCursorConverter_comExampleYobirinCalendarStableObservation(@NonNull final Cursor cursor) {
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfConsentGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "consentGeneration");
    final int _cursorIndexOfFollowGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "followGeneration");
    final int _cursorIndexOfRegistrationFingerprint = CursorUtil.getColumnIndexOrThrow(cursor, "registrationFingerprint");
    final int _cursorIndexOfScopeEpoch = CursorUtil.getColumnIndexOrThrow(cursor, "scopeEpoch");
    final int _cursorIndexOfCandidateFingerprint = CursorUtil.getColumnIndexOrThrow(cursor, "candidateFingerprint");
    final int _cursorIndexOfFirstSeenMillis = CursorUtil.getColumnIndexOrThrow(cursor, "firstSeenMillis");
    final int _cursorIndexOfLastSeenMillis = CursorUtil.getColumnIndexOrThrow(cursor, "lastSeenMillis");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
    final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(cursor, "reason");
    final int _cursorIndexOfStable = CursorUtil.getColumnIndexOrThrow(cursor, "stable");
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final long _tmpConsentGeneration;
    _tmpConsentGeneration = cursor.getLong(_cursorIndexOfConsentGeneration);
    final long _tmpFollowGeneration;
    _tmpFollowGeneration = cursor.getLong(_cursorIndexOfFollowGeneration);
    final String _tmpRegistrationFingerprint;
    _tmpRegistrationFingerprint = cursor.getString(_cursorIndexOfRegistrationFingerprint);
    final Long _tmpScopeEpoch;
    // isNull is checked first so a stored NULL comes back as null, kept distinct from a stored
    // epoch of 0.
    if (cursor.isNull(_cursorIndexOfScopeEpoch)) {
      _tmpScopeEpoch = null;
    } else {
      _tmpScopeEpoch = cursor.getLong(_cursorIndexOfScopeEpoch);
    }
    final String _tmpCandidateFingerprint;
    // A NULL candidateFingerprint is returned as null rather than an empty string.
    if (cursor.isNull(_cursorIndexOfCandidateFingerprint)) {
      _tmpCandidateFingerprint = null;
    } else {
      _tmpCandidateFingerprint = cursor.getString(_cursorIndexOfCandidateFingerprint);
    }
    final long _tmpFirstSeenMillis;
    _tmpFirstSeenMillis = cursor.getLong(_cursorIndexOfFirstSeenMillis);
    final long _tmpLastSeenMillis;
    _tmpLastSeenMillis = cursor.getLong(_cursorIndexOfLastSeenMillis);
    final String _tmpStatus;
    _tmpStatus = cursor.getString(_cursorIndexOfStatus);
    final String _tmpReason;
    if (cursor.isNull(_cursorIndexOfReason)) {
      _tmpReason = null;
    } else {
      _tmpReason = cursor.getString(_cursorIndexOfReason);
    }
    final boolean _tmpStable;
    final int _tmp;
    // Reads stable back with the same nonzero-is-true rule used for consent's enabled flag.
    _tmp = cursor.getInt(_cursorIndexOfStable);
    _tmpStable = _tmp != 0;
    // Eleven arguments in column-list order; the boxed scopeEpoch lets a missing epoch pass
    // through as null.
    return new CalendarStableObservation(_tmpRegistrationId,_tmpConsentGeneration,_tmpFollowGeneration,_tmpRegistrationFingerprint,_tmpScopeEpoch,_tmpCandidateFingerprint,_tmpFirstSeenMillis,_tmpLastSeenMillis,_tmpStatus,_tmpReason,_tmpStable);
  }
}
