/*
 * Stores calendar update bookkeeping in three tables and moves its rows through states: follow
 * heads keyed by registration, one scope session per calendar carrying an epoch counter, and
 * update jobs, plus a whole-row update of registered events. Writes go through insertion or update
 * adapters or through reusable parameterized statements, and each runs in its own transaction
 * inside a coroutine. Reads bind a pooled query, map the cursor by column name and return either a
 * single object or null, or a list. Every job update or delete checks the job's current state in
 * its WHERE clause, and all but one of these writes return the affected row count, so a caller can
 * tell whether its transition applied. Scope invalidation bumps the epoch only while the caller's
 * expected epoch still matches.
 */
package com.example.yobirin;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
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

/**
 * Implements CalendarUpdateDao over one RoomDatabase. Each public method takes a Continuation and
 * hands a Callable to CoroutinesRoom.execute, which suspends the caller until the SQL has run and
 * then delivers the callable's return value as the result.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CalendarUpdateDao_Impl implements CalendarUpdateDao {
  // The database that owns every transaction, adapter and shared statement in this class. The
  // constructor binds every adapter and statement to it, so they must not be shared with another
  // database instance.
  private final RoomDatabase __db;

  // Used only by insertHead. Its SQL uses OR ABORT, so a head that violates a table constraint
  // makes the insert throw and the surrounding transaction roll back, rather than replacing the
  // existing row.
  private final EntityInsertionAdapter<CalendarFollowHead> __insertionAdapterOfCalendarFollowHead;

  // Used by insertScope. A conflicting scope session makes the insert throw because of OR ABORT.
  private final EntityInsertionAdapter<CalendarScopeSession> __insertionAdapterOfCalendarScopeSession;

  // Binds the same five columns in the same order as the adapter above, but its SQL uses OR
  // IGNORE, so a conflicting row is skipped instead of raising an error. Only insertScopeIfAbsent
  // uses it.
  private final EntityInsertionAdapter<CalendarScopeSession> insertionAdapterOfCalendarScopeSession_1;

  // Writes all seventeen job columns in one insert. Used only by insertJob.
  private final EntityInsertionAdapter<CalendarUpdateJob> __insertionAdapterOfCalendarUpdateJob;

  // Rewrites every column of a head, selecting the row by the head's own registrationId.
  private final EntityDeletionOrUpdateAdapter<CalendarFollowHead> __updateAdapterOfCalendarFollowHead;

  // Rewrites every column of a registered_events row, selecting the row by registrationId.
  private final EntityDeletionOrUpdateAdapter<RegisteredEvent> __updateAdapterOfRegisteredEvent;

  // Each field from here down holds one SQL statement with placeholders. A single compiled
  // instance is reused across calls, so each user must acquire it before binding and release it
  // afterwards.
  private final SharedSQLiteStatement __preparedStmtOfInvalidatePreparedSettings;

  private final SharedSQLiteStatement __preparedStmtOfRequireReevaluation;

  private final SharedSQLiteStatement __preparedStmtOfInvalidateScopeRow;

  private final SharedSQLiteStatement __preparedStmtOfInvalidateScopeJobs;

  private final SharedSQLiteStatement __preparedStmtOfDiscardStaleJob;

  private final SharedSQLiteStatement __preparedStmtOfDiscardCompletedJob;

  private final SharedSQLiteStatement __preparedStmtOfCommitPreparedJob;

  private final SharedSQLiteStatement __preparedStmtOfCompareAndSetJobState;

  // Builds each adapter and statement once. No SQL is compiled here: each object gives its SQL
  // text through createQuery, and the library compiles it when the statement is first acquired.
  public CalendarUpdateDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCalendarFollowHead = new EntityInsertionAdapter<CalendarFollowHead>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Placeholder order follows this column list, and the bind method below must fill
        // positions 1 to 8 in the same order. Reordering either side without the other would
        // silently write values into the wrong columns.
        return "INSERT OR ABORT INTO `calendar_follow_heads` (`registrationId`,`contentVersion`,`snapshotTitle`,`snapshotBeginMillis`,`snapshotEndMillis`,`snapshotAllDay`,`baselineCapturedAtMillis`,`baselineFingerprint`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarFollowHead entity) {
        // Nullable strings go through bindNull, because binding a null String to a statement
        // throws. The same null check is repeated for every nullable text column in these
        // adapters.
        if (entity.getRegistrationId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRegistrationId());
        }
        statement.bindLong(2, entity.getContentVersion());
        if (entity.getSnapshotTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSnapshotTitle());
        }
        statement.bindLong(4, entity.getSnapshotBeginMillis());
        statement.bindLong(5, entity.getSnapshotEndMillis());
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // readers below turn any nonzero value back into true.
        final int _tmp = entity.getSnapshotAllDay() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getBaselineCapturedAtMillis());
        if (entity.getBaselineFingerprint() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getBaselineFingerprint());
        }
      }
    };
    this.__insertionAdapterOfCalendarScopeSession = new EntityInsertionAdapter<CalendarScopeSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Same column list as the IGNORE variant further down; only the conflict clause differs.
        return "INSERT OR ABORT INTO `calendar_scope_sessions` (`calendarId`,`epoch`,`state`,`approvedProfileVersion`,`invalidationReason`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarScopeSession entity) {
        // calendarId and epoch are primitive longs, so they are bound directly and can never be
        // stored as NULL.
        statement.bindLong(1, entity.getCalendarId());
        statement.bindLong(2, entity.getEpoch());
        if (entity.getState() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getState());
        }
        if (entity.getApprovedProfileVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getApprovedProfileVersion());
        }
        if (entity.getInvalidationReason() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getInvalidationReason());
        }
      }
    };
    this.insertionAdapterOfCalendarScopeSession_1 = new EntityInsertionAdapter<CalendarScopeSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Under OR IGNORE, a row that would break a uniqueness or other constraint is dropped
        // without an error, and any existing row stays exactly as it was.
        return "INSERT OR IGNORE INTO `calendar_scope_sessions` (`calendarId`,`epoch`,`state`,`approvedProfileVersion`,`invalidationReason`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarScopeSession entity) {
        statement.bindLong(1, entity.getCalendarId());
        statement.bindLong(2, entity.getEpoch());
        if (entity.getState() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getState());
        }
        if (entity.getApprovedProfileVersion() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getApprovedProfileVersion());
        }
        if (entity.getInvalidationReason() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getInvalidationReason());
        }
      }
    };
    this.__insertionAdapterOfCalendarUpdateJob = new EntityInsertionAdapter<CalendarUpdateJob>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Seventeen placeholders. The expected values record what the job observed, and the target
        // and planned values record what it intends to write. The bind method fills them strictly
        // by position.
        return "INSERT OR ABORT INTO `calendar_update_jobs` (`updateId`,`registrationId`,`calendarId`,`expectedContentVersion`,`expectedScheduleRevision`,`expectedSettingsGeneration`,`expectedScopeEpoch`,`expectedRegistrationFingerprint`,`expectedBaselineFingerprint`,`targetTitle`,`targetBeginMillis`,`targetEndMillis`,`plannedScheduleRevision`,`plannedContentVersion`,`state`,`reason`,`createdAtMillis`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarUpdateJob entity) {
        if (entity.getUpdateId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUpdateId());
        }
        if (entity.getRegistrationId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getRegistrationId());
        }
        // From here through position 17, primitive fields are bound straight, and nullable string
        // fields go through the same null check as above.
        statement.bindLong(3, entity.getCalendarId());
        statement.bindLong(4, entity.getExpectedContentVersion());
        statement.bindLong(5, entity.getExpectedScheduleRevision());
        statement.bindLong(6, entity.getExpectedSettingsGeneration());
        statement.bindLong(7, entity.getExpectedScopeEpoch());
        if (entity.getExpectedRegistrationFingerprint() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getExpectedRegistrationFingerprint());
        }
        if (entity.getExpectedBaselineFingerprint() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getExpectedBaselineFingerprint());
        }
        if (entity.getTargetTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTargetTitle());
        }
        statement.bindLong(11, entity.getTargetBeginMillis());
        statement.bindLong(12, entity.getTargetEndMillis());
        statement.bindLong(13, entity.getPlannedScheduleRevision());
        statement.bindLong(14, entity.getPlannedContentVersion());
        if (entity.getState() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getState());
        }
        if (entity.getReason() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getReason());
        }
        // createdAtMillis is the first sort key in unfinishedJobs and osJobs, so the value stored
        // here decides the order in which jobs are returned.
        statement.bindLong(17, entity.getCreatedAtMillis());
      }
    };
    this.__updateAdapterOfCalendarFollowHead = new EntityDeletionOrUpdateAdapter<CalendarFollowHead>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // registrationId appears both in SET and in the WHERE clause. Both placeholders are filled
        // from the same getter, so this update can never move a head to a different
        // registrationId.
        return "UPDATE OR ABORT `calendar_follow_heads` SET `registrationId` = ?,`contentVersion` = ?,`snapshotTitle` = ?,`snapshotBeginMillis` = ?,`snapshotEndMillis` = ?,`snapshotAllDay` = ?,`baselineCapturedAtMillis` = ?,`baselineFingerprint` = ? WHERE `registrationId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarFollowHead entity) {
        // Positions 1 to 8 fill the SET list in the same order as the insertion adapter. Position
        // 9, bound last, feeds the WHERE clause.
        if (entity.getRegistrationId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getRegistrationId());
        }
        statement.bindLong(2, entity.getContentVersion());
        if (entity.getSnapshotTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSnapshotTitle());
        }
        statement.bindLong(4, entity.getSnapshotBeginMillis());
        statement.bindLong(5, entity.getSnapshotEndMillis());
        final int _tmp = entity.getSnapshotAllDay() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getBaselineCapturedAtMillis());
        if (entity.getBaselineFingerprint() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getBaselineFingerprint());
        }
        // If registrationId is null, the WHERE clause compares against NULL, which matches no row
        // in SQL, so handle reports 0 updated rows.
        if (entity.getRegistrationId() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getRegistrationId());
        }
      }
    };
    this.__updateAdapterOfRegisteredEvent = new EntityDeletionOrUpdateAdapter<RegisteredEvent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Twenty-three SET placeholders followed by the WHERE key as position 24. The bind method
        // below must keep exactly this order.
        return "UPDATE OR ABORT `registered_events` SET `calendarId` = ?,`eventId` = ?,`beginMillis` = ?,`endMillis` = ?,`title` = ?,`isAllDay` = ?,`isEnabled` = ?,`sortMillis` = ?,`expiresAtMillis` = ?,`soundEnabled` = ?,`vibrationEnabled` = ?,`alarmProgress` = ?,`snoozeAtMillis` = ?,`dayBeforeEnabled` = ?,`alarmEnabled` = ?,`dayBeforeDelivered` = ?,`registrationId` = ?,`sourceSeriesEventId` = ?,`sourceOriginalInstanceTime` = ?,`sourceOriginalAllDay` = ?,`sourceOccurrenceKey` = ?,`sourceIdentityState` = ?,`scheduleRevision` = ? WHERE `registrationId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RegisteredEvent entity) {
        statement.bindLong(1, entity.getCalendarId());
        statement.bindLong(2, entity.getEventId());
        statement.bindLong(3, entity.getBeginMillis());
        statement.bindLong(4, entity.getEndMillis());
        if (entity.getTitle() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTitle());
        }
        // Each boolean field is bound as 1 or 0, using the same convention as the follow-head
        // flag.
        final int _tmp = entity.isAllDay() ? 1 : 0;
        statement.bindLong(6, _tmp);
        final int _tmp_1 = entity.isEnabled() ? 1 : 0;
        statement.bindLong(7, _tmp_1);
        statement.bindLong(8, entity.getSortMillis());
        statement.bindLong(9, entity.getExpiresAtMillis());
        final int _tmp_2 = entity.getSoundEnabled() ? 1 : 0;
        statement.bindLong(10, _tmp_2);
        final int _tmp_3 = entity.getVibrationEnabled() ? 1 : 0;
        statement.bindLong(11, _tmp_3);
        if (entity.getAlarmProgress() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getAlarmProgress());
        }
        statement.bindLong(13, entity.getSnoozeAtMillis());
        final int _tmp_4 = entity.getDayBeforeEnabled() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        final int _tmp_5 = entity.getAlarmEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_5);
        final int _tmp_6 = entity.getDayBeforeDelivered() ? 1 : 0;
        statement.bindLong(16, _tmp_6);
        if (entity.getRegistrationId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getRegistrationId());
        }
        // The source series id and original instance time are boxed Longs, so a null is stored as
        // SQL NULL rather than as 0.
        if (entity.getSourceSeriesEventId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getSourceSeriesEventId());
        }
        if (entity.getSourceOriginalInstanceTime() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getSourceOriginalInstanceTime());
        }
        // The boolean here is nullable, so three stored values are possible: NULL when it is
        // absent, 1 for true and 0 for false.
        final Integer _tmp_7;
        if (entity.getSourceOriginalAllDay() == null) {
          _tmp_7 = null;
        } else {
          _tmp_7 = entity.getSourceOriginalAllDay() ? 1 : 0;
        }
        if (_tmp_7 == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmp_7);
        }
        if (entity.getSourceOccurrenceKey() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSourceOccurrenceKey());
        }
        if (entity.getSourceIdentityState() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.getSourceIdentityState());
        }
        // scheduleRevision is written from the entity as given; this update does not increment it.
        statement.bindLong(23, entity.getScheduleRevision());
        // Position 24 is the WHERE key. It is bound from the same getter as position 17, so the
        // row's registrationId stays unchanged.
        if (entity.getRegistrationId() == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.getRegistrationId());
        }
      }
    };
    this.__preparedStmtOfInvalidatePreparedSettings = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only PREPARED jobs are touched, and only those recorded under a different settings
        // generation. For example, with generation 7, a PREPARED job holding 6 becomes
        // NEEDS_REEVALUATION with reason SETTINGS_CHANGED. A PREPARED job holding 7, or a
        // DB_COMMITTED job holding 6, is left as it is.
        final String _query = "UPDATE calendar_update_jobs SET state='NEEDS_REEVALUATION',reason='SETTINGS_CHANGED' WHERE state='PREPARED' AND expectedSettingsGeneration!=?";
        return _query;
      }
    };
    this.__preparedStmtOfRequireReevaluation = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The reason placeholder comes before updateId, so the caller binds reason at position 1
        // and updateId at position 2.
        final String _query = "UPDATE calendar_update_jobs SET state='NEEDS_REEVALUATION',reason=? WHERE updateId=? AND state='PREPARED'";
        return _query;
      }
    };
    this.__preparedStmtOfInvalidateScopeRow = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This is a compare-and-bump: the row changes only if the stored epoch still equals the
        // caller's value. The bound 9223372036854775807 is Long.MAX_VALUE, which keeps epoch+1
        // from overflowing; a row already at that epoch matches nothing and is left alone. The
        // update also clears the approved profile version and records OBSERVED_DISCONTINUITY as
        // the reason.
        final String _query = "UPDATE calendar_scope_sessions SET epoch=epoch+1,state='INVALIDATED',approvedProfileVersion=NULL,invalidationReason='OBSERVED_DISCONTINUITY' WHERE calendarId=? AND epoch=? AND epoch<9223372036854775807";
        return _query;
      }
    };
    this.__preparedStmtOfInvalidateScopeJobs = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Covers every PREPARED job of the calendar, whatever scope epoch it recorded. Jobs
        // already past PREPARED are not affected.
        final String _query = "UPDATE calendar_update_jobs SET state='NEEDS_REEVALUATION',reason='SCOPE_INVALIDATED' WHERE calendarId=? AND state='PREPARED'";
        return _query;
      }
    };
    this.__preparedStmtOfDiscardStaleJob = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The state guard means a job that has moved on to any other state is kept, even if its
        // updateId matches.
        final String _query = "DELETE FROM calendar_update_jobs WHERE updateId=? AND state='NEEDS_REEVALUATION'";
        return _query;
      }
    };
    this.__preparedStmtOfDiscardCompletedJob = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes only a COMPLETE job. A job with the same id in any other state stays in the
        // table.
        final String _query = "DELETE FROM calendar_update_jobs WHERE updateId=? AND state='COMPLETE'";
        return _query;
      }
    };
    this.__preparedStmtOfCommitPreparedJob = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Changes the state only while the job is still PREPARED. If some other write has already
        // moved the job on, this statement does nothing.
        final String _query = "UPDATE calendar_update_jobs SET state=?,reason=? WHERE updateId=? AND state='PREPARED'";
        return _query;
      }
    };
    this.__preparedStmtOfCompareAndSetJobState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A general compare-and-set: the new state and reason are written only if the stored state
        // equals the expected one. Placeholders are filled in this order: new state, reason,
        // updateId, expected state.
        final String _query = "UPDATE calendar_update_jobs SET state=?,reason=? WHERE updateId=? AND state=?";
        return _query;
      }
    };
  }

  // Passing true makes CoroutinesRoom run the work as a write on the database's transaction
  // executor, unless the caller is already inside a transaction. The explicit begin,
  // mark-successful and end calls then wrap the single insert.
  @Override
  public Object insertHead(final CalendarFollowHead head, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarFollowHead.insert(head);
          // This line is reached only if the insert returned normally. If the insert throws, the
          // transaction is never marked successful, and endTransaction in the finally block rolls
          // it back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Behaves like insertHead: a conflicting scope session surfaces as an exception from the OR
  // ABORT insert.
  @Override
  public Object insertScope(final CalendarScopeSession scope,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarScopeSession.insert(scope);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the new row id when the session was inserted. When a conflict makes OR IGNORE skip the
  // row, SQLite reports -1, so a result of -1 means an existing session was left untouched.
  @Override
  public Object insertScopeIfAbsent(final CalendarScopeSession scope,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Calls insertAndReturnId rather than insert, because the id (or -1) is the only way
          // this method can tell an inserted row from a skipped one.
          final Long _result = insertionAdapterOfCalendarScopeSession_1.insertAndReturnId(scope);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts one job row. A constraint violation throws and rolls back, because the adapter uses OR
  // ABORT.
  @Override
  public Object insertJob(final CalendarUpdateJob job,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarUpdateJob.insert(job);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // The result is the number of rows whose registrationId matched, as returned by handle. A result
  // of 0 means no head existed for that registration and nothing was written.
  @Override
  public Object updateHead(final CalendarFollowHead head,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle binds the entity, runs the UPDATE and returns the affected count, which is
          // added to the running total.
          _total +=__updateAdapterOfCalendarFollowHead.handle(head);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns how many registered_events rows matched the event's registrationId and were rewritten.
  // A result of 0 means no row was changed.
  @Override
  public Object updateRegistration(final RegisteredEvent event,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          _total +=__updateAdapterOfRegisteredEvent.handle(event);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns how many PREPARED jobs were sent back for reevaluation because their settings
  // generation differs from the given one.
  @Override
  public Object invalidatePreparedSettings(final long generation,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // The shared statement is acquired and bound before the transaction starts. The outer
        // finally returns it to the shared slot even when execution throws, so the next caller can
        // reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfInvalidatePreparedSettings.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, generation);
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete returns the number of rows the UPDATE changed; that count
            // becomes the method's result.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfInvalidatePreparedSettings.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 if the job was PREPARED and is now NEEDS_REEVALUATION with the given reason. Returns
  // 0 if no job has this id or the job was in another state.
  @Override
  public Object requireReevaluation(final String updateId, final String reason,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRequireReevaluation.acquire();
        int _argIndex = 1;
        if (reason == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, reason);
        }
        // The argument index jumps to 2 because updateId fills the WHERE placeholder, which comes
        // after the reason in the SQL.
        _argIndex = 2;
        if (updateId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updateId);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfRequireReevaluation.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 when the epoch matched and was bumped, otherwise 0. For example, calendar 3 at epoch
  // 4: a call with 4 moves the row to epoch 5, marks it INVALIDATED and clears the approved
  // profile version. A second call with 4 then returns 0, because the stored epoch is now 5.
  @Override
  public Object invalidateScopeRow(final long calendarId, final long expectedEpoch,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfInvalidateScopeRow.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, expectedEpoch);
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfInvalidateScopeRow.release(_stmt);
        }
      }
    }, $completion);
  }

  // The affected row count is discarded and the method returns Unit. This call commits in its own
  // transaction, separate from invalidateScopeRow, so a reader between the two calls can see an
  // invalidated scope whose jobs are still PREPARED.
  @Override
  public Object invalidateScopeJobs(final long calendarId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfInvalidateScopeJobs.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, calendarId);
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
          __preparedStmtOfInvalidateScopeJobs.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 when a NEEDS_REEVALUATION job with this id was deleted. Returns 0 when the job is
  // missing or in any other state.
  @Override
  public Object discardStaleJob(final String updateId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDiscardStaleJob.acquire();
        int _argIndex = 1;
        if (updateId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updateId);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDiscardStaleJob.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 when a COMPLETE job with this id was deleted. Returns 0 when the job is missing or
  // in another state, and then the row is kept.
  @Override
  public Object discardCompletedJob(final String updateId,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDiscardCompletedJob.acquire();
        int _argIndex = 1;
        if (updateId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updateId);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDiscardCompletedJob.release(_stmt);
        }
      }
    }, $completion);
  }

  // Moves a PREPARED job to nextState. For example, job u1 in PREPARED, committed with
  // DB_COMMITTED, returns 1. If invalidatePreparedSettings had already moved u1 to
  // NEEDS_REEVALUATION, the call returns 0 and the row is unchanged, which tells the caller its
  // commit lost the race.
  @Override
  public Object commitPreparedJob(final String updateId, final String nextState,
      final String reason, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCommitPreparedJob.acquire();
        int _argIndex = 1;
        if (nextState == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, nextState);
        }
        _argIndex = 2;
        if (reason == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, reason);
        }
        // updateId goes to position 3, after the two SET values, to match the placeholder order in
        // the SQL.
        _argIndex = 3;
        if (updateId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updateId);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCommitPreparedJob.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 if the stored state equalled expectedState and was replaced, otherwise 0. A null
  // expectedState or updateId is bound as NULL, and in SQL a comparison with NULL is never true,
  // so such a call always returns 0.
  @Override
  public Object compareAndSetJobState(final String updateId, final String expectedState,
      final String nextState, final String reason,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCompareAndSetJobState.acquire();
        int _argIndex = 1;
        if (nextState == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, nextState);
        }
        _argIndex = 2;
        if (reason == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, reason);
        }
        _argIndex = 3;
        if (updateId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, updateId);
        }
        // The expected state fills the last placeholder, which is the state check in the WHERE
        // clause.
        _argIndex = 4;
        if (expectedState == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, expectedState);
        }
        try {
          __db.beginTransaction();
          try {
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCompareAndSetJobState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads one head, or null. The pooled query is acquired and bound on the calling thread; the
  // cursor work runs in the callable as a plain read, with no transaction.
  @Override
  public Object head(final String registrationId,
      final Continuation<? super CalendarFollowHead> $completion) {
    final String _sql = "SELECT * FROM calendar_follow_heads WHERE registrationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (registrationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, registrationId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarFollowHead>() {
      @Override
      @Nullable
      public CalendarFollowHead call() throws Exception {
        // The last two arguments are false for maybeCopy and null for the cancellation signal, so
        // the cursor is iterated directly and this query call is not cancelled through a signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column index is looked up by name once, so the column order produced by SELECT *
          // does not matter. A missing column throws IllegalArgumentException before any row is
          // read.
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "contentVersion");
          final int _cursorIndexOfSnapshotTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotTitle");
          final int _cursorIndexOfSnapshotBeginMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotBeginMillis");
          final int _cursorIndexOfSnapshotEndMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotEndMillis");
          final int _cursorIndexOfSnapshotAllDay = CursorUtil.getColumnIndexOrThrow(_cursor, "snapshotAllDay");
          final int _cursorIndexOfBaselineCapturedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineCapturedAtMillis");
          final int _cursorIndexOfBaselineFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "baselineFingerprint");
          final CalendarFollowHead _result;
          // Only the first row is mapped. With no matching row, the result is null.
          if (_cursor.moveToFirst()) {
            final String _tmpRegistrationId;
            if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
              _tmpRegistrationId = null;
            } else {
              _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            }
            final long _tmpContentVersion;
            _tmpContentVersion = _cursor.getLong(_cursorIndexOfContentVersion);
            final String _tmpSnapshotTitle;
            if (_cursor.isNull(_cursorIndexOfSnapshotTitle)) {
              _tmpSnapshotTitle = null;
            } else {
              _tmpSnapshotTitle = _cursor.getString(_cursorIndexOfSnapshotTitle);
            }
            final long _tmpSnapshotBeginMillis;
            _tmpSnapshotBeginMillis = _cursor.getLong(_cursorIndexOfSnapshotBeginMillis);
            final long _tmpSnapshotEndMillis;
            _tmpSnapshotEndMillis = _cursor.getLong(_cursorIndexOfSnapshotEndMillis);
            final boolean _tmpSnapshotAllDay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSnapshotAllDay);
            // Any nonzero stored value reads as true, so a row holding 2 would still map to true.
            _tmpSnapshotAllDay = _tmp != 0;
            final long _tmpBaselineCapturedAtMillis;
            _tmpBaselineCapturedAtMillis = _cursor.getLong(_cursorIndexOfBaselineCapturedAtMillis);
            final String _tmpBaselineFingerprint;
            if (_cursor.isNull(_cursorIndexOfBaselineFingerprint)) {
              _tmpBaselineFingerprint = null;
            } else {
              _tmpBaselineFingerprint = _cursor.getString(_cursorIndexOfBaselineFingerprint);
            }
            _result = new CalendarFollowHead(_tmpRegistrationId,_tmpContentVersion,_tmpSnapshotTitle,_tmpSnapshotBeginMillis,_tmpSnapshotEndMillis,_tmpSnapshotAllDay,_tmpBaselineCapturedAtMillis,_tmpBaselineFingerprint);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query returned to its pool on every path, including when
          // mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads the scope session for a calendar, or null if the calendar has none.
  @Override
  public Object scope(final long calendarId,
      final Continuation<? super CalendarScopeSession> $completion) {
    final String _sql = "SELECT * FROM calendar_scope_sessions WHERE calendarId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, calendarId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarScopeSession>() {
      @Override
      @Nullable
      public CalendarScopeSession call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
          final int _cursorIndexOfEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "epoch");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfApprovedProfileVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "approvedProfileVersion");
          final int _cursorIndexOfInvalidationReason = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidationReason");
          final CalendarScopeSession _result;
          // Without an ORDER BY, if more than one session matched, the row taken here would be
          // whichever SQLite returns first.
          if (_cursor.moveToFirst()) {
            final long _tmpCalendarId;
            _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
            final long _tmpEpoch;
            _tmpEpoch = _cursor.getLong(_cursorIndexOfEpoch);
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpApprovedProfileVersion;
            if (_cursor.isNull(_cursorIndexOfApprovedProfileVersion)) {
              _tmpApprovedProfileVersion = null;
            } else {
              _tmpApprovedProfileVersion = _cursor.getString(_cursorIndexOfApprovedProfileVersion);
            }
            final String _tmpInvalidationReason;
            if (_cursor.isNull(_cursorIndexOfInvalidationReason)) {
              _tmpInvalidationReason = null;
            } else {
              _tmpInvalidationReason = _cursor.getString(_cursorIndexOfInvalidationReason);
            }
            // The five fields are passed in constructor order: calendarId, epoch, state, approved
            // profile version, invalidation reason.
            _result = new CalendarScopeSession(_tmpCalendarId,_tmpEpoch,_tmpState,_tmpApprovedProfileVersion,_tmpInvalidationReason);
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

  // Looks up a job by registrationId, not by updateId. Only the first matching row is returned;
  // null means no job exists for that registration.
  @Override
  public Object job(final String registrationId,
      final Continuation<? super CalendarUpdateJob> $completion) {
    final String _sql = "SELECT * FROM calendar_update_jobs WHERE registrationId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (registrationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, registrationId);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarUpdateJob>() {
      @Override
      @Nullable
      public CalendarUpdateJob call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "updateId");
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
          final int _cursorIndexOfExpectedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedContentVersion");
          final int _cursorIndexOfExpectedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScheduleRevision");
          final int _cursorIndexOfExpectedSettingsGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSettingsGeneration");
          final int _cursorIndexOfExpectedScopeEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScopeEpoch");
          final int _cursorIndexOfExpectedRegistrationFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRegistrationFingerprint");
          final int _cursorIndexOfExpectedBaselineFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedBaselineFingerprint");
          final int _cursorIndexOfTargetTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTitle");
          final int _cursorIndexOfTargetBeginMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBeginMillis");
          final int _cursorIndexOfTargetEndMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetEndMillis");
          final int _cursorIndexOfPlannedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedScheduleRevision");
          final int _cursorIndexOfPlannedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedContentVersion");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          final CalendarUpdateJob _result;
          // The mapping below reads all seventeen columns. String columns go through an isNull
          // check, while numeric columns are read directly with getLong, which yields 0 for a
          // stored NULL.
          if (_cursor.moveToFirst()) {
            final String _tmpUpdateId;
            if (_cursor.isNull(_cursorIndexOfUpdateId)) {
              _tmpUpdateId = null;
            } else {
              _tmpUpdateId = _cursor.getString(_cursorIndexOfUpdateId);
            }
            final String _tmpRegistrationId;
            if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
              _tmpRegistrationId = null;
            } else {
              _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            }
            final long _tmpCalendarId;
            _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
            final long _tmpExpectedContentVersion;
            _tmpExpectedContentVersion = _cursor.getLong(_cursorIndexOfExpectedContentVersion);
            final long _tmpExpectedScheduleRevision;
            _tmpExpectedScheduleRevision = _cursor.getLong(_cursorIndexOfExpectedScheduleRevision);
            final long _tmpExpectedSettingsGeneration;
            _tmpExpectedSettingsGeneration = _cursor.getLong(_cursorIndexOfExpectedSettingsGeneration);
            final long _tmpExpectedScopeEpoch;
            _tmpExpectedScopeEpoch = _cursor.getLong(_cursorIndexOfExpectedScopeEpoch);
            final String _tmpExpectedRegistrationFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedRegistrationFingerprint)) {
              _tmpExpectedRegistrationFingerprint = null;
            } else {
              _tmpExpectedRegistrationFingerprint = _cursor.getString(_cursorIndexOfExpectedRegistrationFingerprint);
            }
            final String _tmpExpectedBaselineFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedBaselineFingerprint)) {
              _tmpExpectedBaselineFingerprint = null;
            } else {
              _tmpExpectedBaselineFingerprint = _cursor.getString(_cursorIndexOfExpectedBaselineFingerprint);
            }
            final String _tmpTargetTitle;
            if (_cursor.isNull(_cursorIndexOfTargetTitle)) {
              _tmpTargetTitle = null;
            } else {
              _tmpTargetTitle = _cursor.getString(_cursorIndexOfTargetTitle);
            }
            final long _tmpTargetBeginMillis;
            _tmpTargetBeginMillis = _cursor.getLong(_cursorIndexOfTargetBeginMillis);
            final long _tmpTargetEndMillis;
            _tmpTargetEndMillis = _cursor.getLong(_cursorIndexOfTargetEndMillis);
            final long _tmpPlannedScheduleRevision;
            _tmpPlannedScheduleRevision = _cursor.getLong(_cursorIndexOfPlannedScheduleRevision);
            final long _tmpPlannedContentVersion;
            _tmpPlannedContentVersion = _cursor.getLong(_cursorIndexOfPlannedContentVersion);
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // The constructor takes the values in exactly the order of the job insert's column
            // list.
            _result = new CalendarUpdateJob(_tmpUpdateId,_tmpRegistrationId,_tmpCalendarId,_tmpExpectedContentVersion,_tmpExpectedScheduleRevision,_tmpExpectedSettingsGeneration,_tmpExpectedScopeEpoch,_tmpExpectedRegistrationFingerprint,_tmpExpectedBaselineFingerprint,_tmpTargetTitle,_tmpTargetBeginMillis,_tmpTargetEndMillis,_tmpPlannedScheduleRevision,_tmpPlannedContentVersion,_tmpState,_tmpReason,_tmpCreatedAtMillis);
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

  // Returns every job whose state is one of the five active states, so COMPLETE and any state not
  // listed are left out.
  @Override
  public Object unfinishedJobs(final Continuation<? super List<CalendarUpdateJob>> $completion) {
    // Ordering by createdAtMillis and then updateId gives a fixed order even when timestamps tie.
    // For example, jobs b and a both created at 100 come back as a then b, ahead of a job created
    // at 101.
    final String _sql = "SELECT * FROM calendar_update_jobs WHERE state IN ('PREPARED','NEEDS_REEVALUATION','DB_COMMITTED','OS_PENDING','RETRYABLE') ORDER BY createdAtMillis,updateId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CalendarUpdateJob>>() {
      @Override
      @NonNull
      public List<CalendarUpdateJob> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "updateId");
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
          final int _cursorIndexOfExpectedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedContentVersion");
          final int _cursorIndexOfExpectedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScheduleRevision");
          final int _cursorIndexOfExpectedSettingsGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSettingsGeneration");
          final int _cursorIndexOfExpectedScopeEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScopeEpoch");
          final int _cursorIndexOfExpectedRegistrationFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRegistrationFingerprint");
          final int _cursorIndexOfExpectedBaselineFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedBaselineFingerprint");
          final int _cursorIndexOfTargetTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTitle");
          final int _cursorIndexOfTargetBeginMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBeginMillis");
          final int _cursorIndexOfTargetEndMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetEndMillis");
          final int _cursorIndexOfPlannedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedScheduleRevision");
          final int _cursorIndexOfPlannedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedContentVersion");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // The list is sized from the cursor's row count. If no job is unfinished, an empty list
          // is returned rather than null.
          final List<CalendarUpdateJob> _result = new ArrayList<CalendarUpdateJob>(_cursor.getCount());
          // moveToNext starts before the first row, so a cursor with no rows never enters the
          // loop.
          while (_cursor.moveToNext()) {
            final CalendarUpdateJob _item;
            final String _tmpUpdateId;
            if (_cursor.isNull(_cursorIndexOfUpdateId)) {
              _tmpUpdateId = null;
            } else {
              _tmpUpdateId = _cursor.getString(_cursorIndexOfUpdateId);
            }
            final String _tmpRegistrationId;
            if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
              _tmpRegistrationId = null;
            } else {
              _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            }
            final long _tmpCalendarId;
            _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
            final long _tmpExpectedContentVersion;
            _tmpExpectedContentVersion = _cursor.getLong(_cursorIndexOfExpectedContentVersion);
            final long _tmpExpectedScheduleRevision;
            _tmpExpectedScheduleRevision = _cursor.getLong(_cursorIndexOfExpectedScheduleRevision);
            final long _tmpExpectedSettingsGeneration;
            _tmpExpectedSettingsGeneration = _cursor.getLong(_cursorIndexOfExpectedSettingsGeneration);
            final long _tmpExpectedScopeEpoch;
            _tmpExpectedScopeEpoch = _cursor.getLong(_cursorIndexOfExpectedScopeEpoch);
            final String _tmpExpectedRegistrationFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedRegistrationFingerprint)) {
              _tmpExpectedRegistrationFingerprint = null;
            } else {
              _tmpExpectedRegistrationFingerprint = _cursor.getString(_cursorIndexOfExpectedRegistrationFingerprint);
            }
            final String _tmpExpectedBaselineFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedBaselineFingerprint)) {
              _tmpExpectedBaselineFingerprint = null;
            } else {
              _tmpExpectedBaselineFingerprint = _cursor.getString(_cursorIndexOfExpectedBaselineFingerprint);
            }
            final String _tmpTargetTitle;
            if (_cursor.isNull(_cursorIndexOfTargetTitle)) {
              _tmpTargetTitle = null;
            } else {
              _tmpTargetTitle = _cursor.getString(_cursorIndexOfTargetTitle);
            }
            final long _tmpTargetBeginMillis;
            _tmpTargetBeginMillis = _cursor.getLong(_cursorIndexOfTargetBeginMillis);
            final long _tmpTargetEndMillis;
            _tmpTargetEndMillis = _cursor.getLong(_cursorIndexOfTargetEndMillis);
            final long _tmpPlannedScheduleRevision;
            _tmpPlannedScheduleRevision = _cursor.getLong(_cursorIndexOfPlannedScheduleRevision);
            final long _tmpPlannedContentVersion;
            _tmpPlannedContentVersion = _cursor.getLong(_cursorIndexOfPlannedContentVersion);
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            _item = new CalendarUpdateJob(_tmpUpdateId,_tmpRegistrationId,_tmpCalendarId,_tmpExpectedContentVersion,_tmpExpectedScheduleRevision,_tmpExpectedSettingsGeneration,_tmpExpectedScopeEpoch,_tmpExpectedRegistrationFingerprint,_tmpExpectedBaselineFingerprint,_tmpTargetTitle,_tmpTargetBeginMillis,_tmpTargetEndMillis,_tmpPlannedScheduleRevision,_tmpPlannedContentVersion,_tmpState,_tmpReason,_tmpCreatedAtMillis);
            // Items are appended in cursor order, so the list keeps the ORDER BY sequence.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns only jobs in DB_COMMITTED, OS_PENDING or RETRYABLE, a subset of unfinishedJobs, in the
  // same creation-time order.
  @Override
  public Object osJobs(final Continuation<? super List<CalendarUpdateJob>> $completion) {
    final String _sql = "SELECT * FROM calendar_update_jobs WHERE state IN ('DB_COMMITTED','OS_PENDING','RETRYABLE') ORDER BY createdAtMillis,updateId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CalendarUpdateJob>>() {
      @Override
      @NonNull
      public List<CalendarUpdateJob> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "updateId");
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
          final int _cursorIndexOfExpectedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedContentVersion");
          final int _cursorIndexOfExpectedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScheduleRevision");
          final int _cursorIndexOfExpectedSettingsGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSettingsGeneration");
          final int _cursorIndexOfExpectedScopeEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScopeEpoch");
          final int _cursorIndexOfExpectedRegistrationFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRegistrationFingerprint");
          final int _cursorIndexOfExpectedBaselineFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedBaselineFingerprint");
          final int _cursorIndexOfTargetTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTitle");
          final int _cursorIndexOfTargetBeginMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBeginMillis");
          final int _cursorIndexOfTargetEndMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetEndMillis");
          final int _cursorIndexOfPlannedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedScheduleRevision");
          final int _cursorIndexOfPlannedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedContentVersion");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // As above, an empty list rather than null means there are no jobs in these three
          // states.
          final List<CalendarUpdateJob> _result = new ArrayList<CalendarUpdateJob>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarUpdateJob _item;
            final String _tmpUpdateId;
            if (_cursor.isNull(_cursorIndexOfUpdateId)) {
              _tmpUpdateId = null;
            } else {
              _tmpUpdateId = _cursor.getString(_cursorIndexOfUpdateId);
            }
            final String _tmpRegistrationId;
            if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
              _tmpRegistrationId = null;
            } else {
              _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            }
            final long _tmpCalendarId;
            _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
            final long _tmpExpectedContentVersion;
            _tmpExpectedContentVersion = _cursor.getLong(_cursorIndexOfExpectedContentVersion);
            final long _tmpExpectedScheduleRevision;
            _tmpExpectedScheduleRevision = _cursor.getLong(_cursorIndexOfExpectedScheduleRevision);
            final long _tmpExpectedSettingsGeneration;
            _tmpExpectedSettingsGeneration = _cursor.getLong(_cursorIndexOfExpectedSettingsGeneration);
            final long _tmpExpectedScopeEpoch;
            _tmpExpectedScopeEpoch = _cursor.getLong(_cursorIndexOfExpectedScopeEpoch);
            final String _tmpExpectedRegistrationFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedRegistrationFingerprint)) {
              _tmpExpectedRegistrationFingerprint = null;
            } else {
              _tmpExpectedRegistrationFingerprint = _cursor.getString(_cursorIndexOfExpectedRegistrationFingerprint);
            }
            final String _tmpExpectedBaselineFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedBaselineFingerprint)) {
              _tmpExpectedBaselineFingerprint = null;
            } else {
              _tmpExpectedBaselineFingerprint = _cursor.getString(_cursorIndexOfExpectedBaselineFingerprint);
            }
            final String _tmpTargetTitle;
            if (_cursor.isNull(_cursorIndexOfTargetTitle)) {
              _tmpTargetTitle = null;
            } else {
              _tmpTargetTitle = _cursor.getString(_cursorIndexOfTargetTitle);
            }
            final long _tmpTargetBeginMillis;
            _tmpTargetBeginMillis = _cursor.getLong(_cursorIndexOfTargetBeginMillis);
            final long _tmpTargetEndMillis;
            _tmpTargetEndMillis = _cursor.getLong(_cursorIndexOfTargetEndMillis);
            final long _tmpPlannedScheduleRevision;
            _tmpPlannedScheduleRevision = _cursor.getLong(_cursorIndexOfPlannedScheduleRevision);
            final long _tmpPlannedContentVersion;
            _tmpPlannedContentVersion = _cursor.getLong(_cursorIndexOfPlannedContentVersion);
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Each row is mapped the same way as in job and unfinishedJobs.
            _item = new CalendarUpdateJob(_tmpUpdateId,_tmpRegistrationId,_tmpCalendarId,_tmpExpectedContentVersion,_tmpExpectedScheduleRevision,_tmpExpectedSettingsGeneration,_tmpExpectedScopeEpoch,_tmpExpectedRegistrationFingerprint,_tmpExpectedBaselineFingerprint,_tmpTargetTitle,_tmpTargetBeginMillis,_tmpTargetEndMillis,_tmpPlannedScheduleRevision,_tmpPlannedContentVersion,_tmpState,_tmpReason,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Selects COMPLETE jobs whose planned schedule revision differs from the expected one. For
  // example, expected 5 and planned 6 is included, while 5 and 5 is not. There is no ORDER BY, so
  // the list order is not fixed.
  @Override
  public Object completedOsJobs(final Continuation<? super List<CalendarUpdateJob>> $completion) {
    final String _sql = "SELECT * FROM calendar_update_jobs WHERE state='COMPLETE' AND plannedScheduleRevision!=expectedScheduleRevision";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<CalendarUpdateJob>>() {
      @Override
      @NonNull
      public List<CalendarUpdateJob> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(_cursor, "updateId");
          final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
          final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(_cursor, "calendarId");
          final int _cursorIndexOfExpectedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedContentVersion");
          final int _cursorIndexOfExpectedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScheduleRevision");
          final int _cursorIndexOfExpectedSettingsGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedSettingsGeneration");
          final int _cursorIndexOfExpectedScopeEpoch = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedScopeEpoch");
          final int _cursorIndexOfExpectedRegistrationFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedRegistrationFingerprint");
          final int _cursorIndexOfExpectedBaselineFingerprint = CursorUtil.getColumnIndexOrThrow(_cursor, "expectedBaselineFingerprint");
          final int _cursorIndexOfTargetTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "targetTitle");
          final int _cursorIndexOfTargetBeginMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetBeginMillis");
          final int _cursorIndexOfTargetEndMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "targetEndMillis");
          final int _cursorIndexOfPlannedScheduleRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedScheduleRevision");
          final int _cursorIndexOfPlannedContentVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "plannedContentVersion");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(_cursor, "reason");
          final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAtMillis");
          // The list is pre-sized to the match count and is empty when no completed job qualifies.
          final List<CalendarUpdateJob> _result = new ArrayList<CalendarUpdateJob>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CalendarUpdateJob _item;
            final String _tmpUpdateId;
            if (_cursor.isNull(_cursorIndexOfUpdateId)) {
              _tmpUpdateId = null;
            } else {
              _tmpUpdateId = _cursor.getString(_cursorIndexOfUpdateId);
            }
            final String _tmpRegistrationId;
            if (_cursor.isNull(_cursorIndexOfRegistrationId)) {
              _tmpRegistrationId = null;
            } else {
              _tmpRegistrationId = _cursor.getString(_cursorIndexOfRegistrationId);
            }
            final long _tmpCalendarId;
            _tmpCalendarId = _cursor.getLong(_cursorIndexOfCalendarId);
            final long _tmpExpectedContentVersion;
            _tmpExpectedContentVersion = _cursor.getLong(_cursorIndexOfExpectedContentVersion);
            final long _tmpExpectedScheduleRevision;
            _tmpExpectedScheduleRevision = _cursor.getLong(_cursorIndexOfExpectedScheduleRevision);
            final long _tmpExpectedSettingsGeneration;
            _tmpExpectedSettingsGeneration = _cursor.getLong(_cursorIndexOfExpectedSettingsGeneration);
            final long _tmpExpectedScopeEpoch;
            _tmpExpectedScopeEpoch = _cursor.getLong(_cursorIndexOfExpectedScopeEpoch);
            final String _tmpExpectedRegistrationFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedRegistrationFingerprint)) {
              _tmpExpectedRegistrationFingerprint = null;
            } else {
              _tmpExpectedRegistrationFingerprint = _cursor.getString(_cursorIndexOfExpectedRegistrationFingerprint);
            }
            final String _tmpExpectedBaselineFingerprint;
            if (_cursor.isNull(_cursorIndexOfExpectedBaselineFingerprint)) {
              _tmpExpectedBaselineFingerprint = null;
            } else {
              _tmpExpectedBaselineFingerprint = _cursor.getString(_cursorIndexOfExpectedBaselineFingerprint);
            }
            final String _tmpTargetTitle;
            if (_cursor.isNull(_cursorIndexOfTargetTitle)) {
              _tmpTargetTitle = null;
            } else {
              _tmpTargetTitle = _cursor.getString(_cursorIndexOfTargetTitle);
            }
            final long _tmpTargetBeginMillis;
            _tmpTargetBeginMillis = _cursor.getLong(_cursorIndexOfTargetBeginMillis);
            final long _tmpTargetEndMillis;
            _tmpTargetEndMillis = _cursor.getLong(_cursorIndexOfTargetEndMillis);
            final long _tmpPlannedScheduleRevision;
            _tmpPlannedScheduleRevision = _cursor.getLong(_cursorIndexOfPlannedScheduleRevision);
            final long _tmpPlannedContentVersion;
            _tmpPlannedContentVersion = _cursor.getLong(_cursorIndexOfPlannedContentVersion);
            final String _tmpState;
            if (_cursor.isNull(_cursorIndexOfState)) {
              _tmpState = null;
            } else {
              _tmpState = _cursor.getString(_cursorIndexOfState);
            }
            final String _tmpReason;
            if (_cursor.isNull(_cursorIndexOfReason)) {
              _tmpReason = null;
            } else {
              _tmpReason = _cursor.getString(_cursorIndexOfReason);
            }
            final long _tmpCreatedAtMillis;
            _tmpCreatedAtMillis = _cursor.getLong(_cursorIndexOfCreatedAtMillis);
            // Any NULL numeric column would map to 0 here, which would then take part in the
            // revision comparison the query already applied in SQL.
            _item = new CalendarUpdateJob(_tmpUpdateId,_tmpRegistrationId,_tmpCalendarId,_tmpExpectedContentVersion,_tmpExpectedScheduleRevision,_tmpExpectedSettingsGeneration,_tmpExpectedScopeEpoch,_tmpExpectedRegistrationFingerprint,_tmpExpectedBaselineFingerprint,_tmpTargetTitle,_tmpTargetBeginMillis,_tmpTargetEndMillis,_tmpPlannedScheduleRevision,_tmpPlannedContentVersion,_tmpState,_tmpReason,_tmpCreatedAtMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column here maps to a long, a String or a 0/1 boolean, so
  // no type converter is required.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
