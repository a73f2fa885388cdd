/*
 * Implements RegisteredEventDao on a Room database and turns each DAO call into SQLite work over
 * registered_events and its companion tables: reservation plans, cutovers, legacy cleanup and
 * migration rows, follow settings, reconciliations and baselines. Write methods run through
 * CoroutinesRoom.execute on the transaction path, and each one wraps its single statement in a
 * transaction. Most state changes are conditional UPDATEs whose WHERE clause restates the values
 * the caller expects, so the returned row count of 1 or 0 tells the caller whether its
 * compare-and-set won. Reads bind their arguments when called, run inside a callable and map rows
 * back through the private cursor converters. Three Flow methods re-run their query whenever Room
 * reports a change to the tables they name. Interface default methods run through withTransaction
 * so that their several DAO calls commit or roll back together.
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
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO over registered events and their plans, cutovers, legacy cleanup, follow settings,
 * reconciliations and baselines. Interface methods with a Kotlin body are inherited unchanged.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RegisteredEventDao_Impl implements RegisteredEventDao {
  // The single database behind every adapter, statement and query in this class. Each method's
  // beginTransaction and endTransaction pair runs on it, so when a method is called from inside a
  // withTransaction block its transaction nests in the outer one and is committed or rolled back
  // with it.
  private final RoomDatabase __db;

  // Batch inserter for plans using OR ABORT. A plan that clashes with a unique key throws instead
  // of being skipped, and the surrounding transaction then rolls back the whole batch.
  private final EntityInsertionAdapter<AlarmReservationPlan> __insertionAdapterOfAlarmReservationPlan;

  // OR IGNORE inserter. An existing cleanup row with the same key is left exactly as it is, which
  // is what lets insertCleanupIfMissing be called repeatedly without resetting its state or
  // invalidated flag.
  private final EntityInsertionAdapter<LegacyAlarmCleanup> __insertionAdapterOfLegacyAlarmCleanup;

  // OR IGNORE inserter for cutovers. A second insert for a registration that already has a row
  // keeps the stored state and lastError.
  private final EntityInsertionAdapter<AlarmCutover> __insertionAdapterOfAlarmCutover;

  // OR IGNORE inserter that also reports row ids. insertRows passes those ids back, so a caller
  // can tell which events were actually added and which were skipped.
  private final EntityInsertionAdapter<RegisteredEvent> __insertionAdapterOfRegisteredEvent;

  // OR IGNORE inserter for migration rows. A repeated insert never changes the phase already
  // stored.
  private final EntityInsertionAdapter<LegacyAlarmMigration> __insertionAdapterOfLegacyAlarmMigration;

  // OR IGNORE inserter for the follow-settings row. It seeds the row once and never overwrites the
  // enabled flag or generation that are already stored.
  private final EntityInsertionAdapter<CalendarFollowSettings> __insertionAdapterOfCalendarFollowSettings;

  // OR IGNORE inserter used by ensureReconciliation, so an existing reconciliation record is kept
  // rather than replaced.
  private final EntityInsertionAdapter<CalendarReconciliationRecord> __insertionAdapterOfCalendarReconciliationRecord;

  // OR ABORT inserter for baselines. A row that clashes with a unique key throws instead of
  // silently keeping the older baseline.
  private final EntityInsertionAdapter<CalendarRegistrationBaseline> __insertionAdapterOfCalendarRegistrationBaseline;

  // Full-row UPDATE keyed on registrationId. updateReconciliation uses it to replace every stored
  // column of one reconciliation record.
  private final EntityDeletionOrUpdateAdapter<CalendarReconciliationRecord> __updateAdapterOfCalendarReconciliationRecord;

  // Each SharedSQLiteStatement field holds one fixed UPDATE or DELETE text. A method acquires the
  // compiled statement, binds its arguments, runs it inside a transaction and releases it, so one
  // compiled statement serves call after call. If acquire finds the cached statement still in use,
  // it compiles a separate one for that call.
  private final SharedSQLiteStatement __preparedStmtOfCompareAndSetPlanState;

  private final SharedSQLiteStatement __preparedStmtOfMarkPlansForCancellation;

  private final SharedSQLiteStatement __preparedStmtOfInvalidateLegacyCleanup;

  private final SharedSQLiteStatement __preparedStmtOfCompareAndSetCleanupState;

  private final SharedSQLiteStatement __preparedStmtOfRecordCutover;

  private final SharedSQLiteStatement __preparedStmtOfCompareAndSetCutoverState;

  private final SharedSQLiteStatement __preparedStmtOfMarkCutoverDeleted;

  private final SharedSQLiteStatement __preparedStmtOfCompareAndSetOsResult;

  private final SharedSQLiteStatement __preparedStmtOfAcknowledgeLegacyCleanup;

  // Guarded plan-state write. It only moves PENDING or CANCEL_PENDING plans, and it refuses
  // APPLIED once cancellation has been requested.
  private final SharedSQLiteStatement __preparedStmtOfRecordOsResult;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRegistrationRow;

  // One-shot delivery claim. The first successful call flips deliveryClaimed, and every later call
  // for the same plan changes no row.
  private final SharedSQLiteStatement __preparedStmtOfClaimAppliedDelivery;

  private final SharedSQLiteStatement __preparedStmtOfCompleteSnooze;

  private final SharedSQLiteStatement __preparedStmtOfMarkDayBeforeDelivered;

  private final SharedSQLiteStatement __preparedStmtOfMarkSnoozed;

  private final SharedSQLiteStatement __preparedStmtOfReceiveDayBefore;

  private final SharedSQLiteStatement __preparedStmtOfReceiveRinging;

  // Snooze transition that also bumps scheduleRevision. Work that was scheduled under the old
  // revision stops matching this registration.
  private final SharedSQLiteStatement __preparedStmtOfReceiveSnooze;

  private final SharedSQLiteStatement __preparedStmtOfReceiveStop;

  private final SharedSQLiteStatement __preparedStmtOfSetAlarmOptions;

  private final SharedSQLiteStatement __preparedStmtOfSetAlarmProgress;

  private final SharedSQLiteStatement __preparedStmtOfSetSnoozeAt;

  private final SharedSQLiteStatement __preparedStmtOfTransitionAlarmProgress;

  // Enable toggle keyed by registrationId. It raises scheduleRevision only when it switches on a
  // reminder that was not fully on before.
  private final SharedSQLiteStatement __preparedStmtOfSetEnabledByRegistrationId;

  // Per-registration options update. It raises scheduleRevision only when the day-before or alarm
  // flag goes from off to on.
  private final SharedSQLiteStatement __preparedStmtOfSetNotificationOptionsByRegistrationId;

  private final SharedSQLiteStatement __preparedStmtOfSetEnabled;

  private final SharedSQLiteStatement __preparedStmtOfSetNotificationOptions;

  private final SharedSQLiteStatement __preparedStmtOfSetAllSound;

  private final SharedSQLiteStatement __preparedStmtOfSetAllVibration;

  // Singleton follow-setting write. It sets the enabled flag and advances the generation counter
  // in the same statement.
  private final SharedSQLiteStatement __preparedStmtOfUpdateFollowSetting;

  // Builds every inserter, the updater and every shared statement once, up front. All of them are
  // bound to the same database, so the DAO methods only need to acquire, bind, run and release
  // them. Nothing is queried or written while the constructor runs.
  public RegisteredEventDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Inserter for alarm_reservation_plans. Its nine placeholders match, in order, the nine
    // columns named in the SQL below.
    this.__insertionAdapterOfAlarmReservationPlan = new EntityInsertionAdapter<AlarmReservationPlan>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `alarm_reservation_plans` (`planId`,`registrationId`,`reminderType`,`scheduleRevision`,`triggerAtMillis`,`state`,`deliveryClaimed`,`cancelRequested`,`lastError`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AlarmReservationPlan entity) {
        // Bind indexes follow the column order written in createQuery. Adding, removing or moving
        // a column there means renumbering every bind from that point on, or values land in the
        // wrong columns.
        statement.bindString(1, entity.getPlanId());
        statement.bindString(2, entity.getRegistrationId());
        statement.bindString(3, entity.getReminderType());
        statement.bindLong(4, entity.getScheduleRevision());
        statement.bindLong(5, entity.getTriggerAtMillis());
        statement.bindString(6, entity.getState());
        // Booleans are stored as the integers 0 and 1. The cursor converters read any nonzero
        // value back as true, so deliveryClaimed and cancelRequested survive a round trip
        // unchanged.
        final int _tmp = entity.getDeliveryClaimed() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.getCancelRequested() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        // lastError is the only nullable plan column. bindNull keeps it as SQL NULL rather than
        // text, and compareAndSetOsResult depends on that: its `lastError IS ?` guard matches a
        // NULL-bound expectation only against a real NULL.
        if (entity.getLastError() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getLastError());
        }
      }
    };
    // Inserter for legacy_alarm_cleanup. Because it uses OR IGNORE, an existing row keeps its
    // state, invalidated flag and lastError.
    this.__insertionAdapterOfLegacyAlarmCleanup = new EntityInsertionAdapter<LegacyAlarmCleanup>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `legacy_alarm_cleanup` (`registrationId`,`calendarId`,`eventId`,`beginMillis`,`state`,`invalidated`,`lastError`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LegacyAlarmCleanup entity) {
        // The four leading columns are registrationId, calendarId, eventId and beginMillis. The
        // compare-and-set and acknowledge statements later match rows by exactly these four.
        statement.bindString(1, entity.getRegistrationId());
        statement.bindLong(2, entity.getCalendarId());
        statement.bindLong(3, entity.getEventId());
        statement.bindLong(4, entity.getBeginMillis());
        statement.bindString(5, entity.getState());
        final int _tmp = entity.getInvalidated() ? 1 : 0;
        statement.bindLong(6, _tmp);
        if (entity.getLastError() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getLastError());
        }
      }
    };
    // Inserter for alarm_cutovers. It writes the initial state and error only when the
    // registration has no cutover row yet.
    this.__insertionAdapterOfAlarmCutover = new EntityInsertionAdapter<AlarmCutover>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `alarm_cutovers` (`registrationId`,`state`,`lastError`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final AlarmCutover entity) {
        statement.bindString(1, entity.getRegistrationId());
        statement.bindString(2, entity.getState());
        if (entity.getLastError() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLastError());
        }
      }
    };
    // Inserter for registered_events covering all 23 columns. insertRows uses it and returns one
    // row id per event in the list.
    this.__insertionAdapterOfRegisteredEvent = new EntityInsertionAdapter<RegisteredEvent>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `registered_events` (`calendarId`,`eventId`,`beginMillis`,`endMillis`,`title`,`isAllDay`,`isEnabled`,`sortMillis`,`expiresAtMillis`,`soundEnabled`,`vibrationEnabled`,`alarmProgress`,`snoozeAtMillis`,`dayBeforeEnabled`,`alarmEnabled`,`dayBeforeDelivered`,`registrationId`,`sourceSeriesEventId`,`sourceOriginalInstanceTime`,`sourceOriginalAllDay`,`sourceOccurrenceKey`,`sourceIdentityState`,`scheduleRevision`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final RegisteredEvent entity) {
        // The first three binds are the calendarId, eventId and beginMillis triple. The
        // identity-keyed methods (getByIdentity, setEnabled, completeSnooze and others) use this
        // triple to find a row.
        statement.bindLong(1, entity.getCalendarId());
        statement.bindLong(2, entity.getEventId());
        statement.bindLong(3, entity.getBeginMillis());
        statement.bindLong(4, entity.getEndMillis());
        statement.bindString(5, entity.getTitle());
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
        // alarmProgress is stored as plain text. The statements further down compare it against
        // the literals PENDING, RINGING, SNOOZED and COMPLETED, so a value spelled any other way
        // never matches those transitions.
        statement.bindString(12, entity.getAlarmProgress());
        statement.bindLong(13, entity.getSnoozeAtMillis());
        final int _tmp_4 = entity.getDayBeforeEnabled() ? 1 : 0;
        statement.bindLong(14, _tmp_4);
        final int _tmp_5 = entity.getAlarmEnabled() ? 1 : 0;
        statement.bindLong(15, _tmp_5);
        final int _tmp_6 = entity.getDayBeforeDelivered() ? 1 : 0;
        statement.bindLong(16, _tmp_6);
        statement.bindString(17, entity.getRegistrationId());
        // The source* identity fields are optional. Null is stored as SQL NULL, and the converter
        // reads it back as null rather than 0.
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
        // A nullable Boolean has three states, so it passes through a nullable Integer first. Null
        // stays SQL NULL, true becomes 1 and false becomes 0.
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
        // sourceIdentityState and scheduleRevision are always bound as values. scheduleRevision is
        // the counter that the receive* statements and getRingingControlPlans compare against a
        // plan's revision.
        statement.bindString(22, entity.getSourceIdentityState());
        statement.bindLong(23, entity.getScheduleRevision());
      }
    };
    // Inserter for legacy_alarm_migrations. With OR IGNORE, re-inserting a migration row never
    // changes the phase already stored.
    this.__insertionAdapterOfLegacyAlarmMigration = new EntityInsertionAdapter<LegacyAlarmMigration>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `legacy_alarm_migrations` (`registrationId`,`calendarId`,`eventId`,`beginMillis`,`phase`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final LegacyAlarmMigration entity) {
        statement.bindString(1, entity.getRegistrationId());
        statement.bindLong(2, entity.getCalendarId());
        statement.bindLong(3, entity.getEventId());
        statement.bindLong(4, entity.getBeginMillis());
        statement.bindString(5, entity.getPhase());
      }
    };
    // Inserter for the follow-settings row. OR IGNORE lets insertFollowSettings seed defaults
    // without resetting an enabled flag or generation that are already stored.
    this.__insertionAdapterOfCalendarFollowSettings = new EntityInsertionAdapter<CalendarFollowSettings>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `calendar_follow_settings` (`id`,`enabled`,`generation`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarFollowSettings entity) {
        statement.bindLong(1, entity.getId());
        final int _tmp = entity.getEnabled() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, entity.getGeneration());
      }
    };
    // Inserter for calendar_reconciliations. With OR IGNORE it only creates missing records, and
    // updateReconciliation is the path that overwrites existing ones.
    this.__insertionAdapterOfCalendarReconciliationRecord = new EntityInsertionAdapter<CalendarReconciliationRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `calendar_reconciliations` (`registrationId`,`scheduleRevision`,`settingsGeneration`,`identityState`,`status`,`deferredReason`,`lastAttemptMillis`,`lastSuccessMillis`,`accountName`,`accountType`,`calendarSyncId`,`observedEventId`,`sourceUid`,`sourceSyncId`,`originalSyncId`,`originalId`,`originalInstanceTime`,`originalAllDay`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarReconciliationRecord entity) {
        statement.bindString(1, entity.getRegistrationId());
        statement.bindLong(2, entity.getScheduleRevision());
        statement.bindLong(3, entity.getSettingsGeneration());
        statement.bindString(4, entity.getIdentityState());
        statement.bindString(5, entity.getStatus());
        // deferredReason is always bound as a string. It has no null branch, unlike the optional
        // account and source fields that follow.
        statement.bindString(6, entity.getDeferredReason());
        if (entity.getLastAttemptMillis() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getLastAttemptMillis());
        }
        if (entity.getLastSuccessMillis() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastSuccessMillis());
        }
        if (entity.getAccountName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAccountName());
        }
        if (entity.getAccountType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAccountType());
        }
        if (entity.getCalendarSyncId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCalendarSyncId());
        }
        if (entity.getObservedEventId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getObservedEventId());
        }
        if (entity.getSourceUid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSourceUid());
        }
        if (entity.getSourceSyncId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSourceSyncId());
        }
        if (entity.getOriginalSyncId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getOriginalSyncId());
        }
        if (entity.getOriginalId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getOriginalId());
        }
        if (entity.getOriginalInstanceTime() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getOriginalInstanceTime());
        }
        // originalAllDay uses the same three-way mapping as the event's sourceOriginalAllDay:
        // null, 1 or 0.
        final Integer _tmp;
        if (entity.getOriginalAllDay() == null) {
          _tmp = null;
        } else {
          _tmp = entity.getOriginalAllDay() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, _tmp);
        }
      }
    };
    // Inserter for calendar_registration_baselines. With OR ABORT, a row that clashes with a
    // unique key makes insertRegistrationBaseline throw, and its transaction rolls back.
    this.__insertionAdapterOfCalendarRegistrationBaseline = new EntityInsertionAdapter<CalendarRegistrationBaseline>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `calendar_registration_baselines` (`registrationId`,`calendarId`,`eventId`,`capturedAtMillis`,`snapshotTitle`,`snapshotBeginMillis`,`snapshotEndMillis`,`snapshotAllDay`,`sourceKind`,`evidenceLevel`,`reason`,`accountName`,`accountType`,`calendarSyncId`,`sourceUid`,`sourceSyncId`,`originalSyncId`,`originalId`,`originalInstanceTime`,`originalAllDay`,`status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarRegistrationBaseline entity) {
        statement.bindString(1, entity.getRegistrationId());
        statement.bindLong(2, entity.getCalendarId());
        statement.bindLong(3, entity.getEventId());
        statement.bindLong(4, entity.getCapturedAtMillis());
        statement.bindString(5, entity.getSnapshotTitle());
        statement.bindLong(6, entity.getSnapshotBeginMillis());
        statement.bindLong(7, entity.getSnapshotEndMillis());
        // snapshotAllDay is a non-null Boolean, so it always becomes 0 or 1. The optional
        // originalAllDay further down can also be NULL.
        final int _tmp = entity.getSnapshotAllDay() ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindString(9, entity.getSourceKind());
        statement.bindString(10, entity.getEvidenceLevel());
        statement.bindString(11, entity.getReason());
        if (entity.getAccountName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getAccountName());
        }
        if (entity.getAccountType() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getAccountType());
        }
        if (entity.getCalendarSyncId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getCalendarSyncId());
        }
        if (entity.getSourceUid() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getSourceUid());
        }
        if (entity.getSourceSyncId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getSourceSyncId());
        }
        if (entity.getOriginalSyncId() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getOriginalSyncId());
        }
        if (entity.getOriginalId() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getOriginalId());
        }
        if (entity.getOriginalInstanceTime() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getOriginalInstanceTime());
        }
        final Integer _tmp_1;
        if (entity.getOriginalAllDay() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.getOriginalAllDay() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, _tmp_1);
        }
        statement.bindString(21, entity.getStatus());
      }
    };
    // Update adapter for reconciliation records. It rewrites every column of the row selected by
    // registrationId.
    this.__updateAdapterOfCalendarReconciliationRecord = new EntityDeletionOrUpdateAdapter<CalendarReconciliationRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Every column is rewritten, registrationId included, and the final placeholder selects
        // the row by that same registrationId. The record passed in therefore replaces the stored
        // one completely: fields left null in it overwrite stored values with NULL.
        return "UPDATE OR ABORT `calendar_reconciliations` SET `registrationId` = ?,`scheduleRevision` = ?,`settingsGeneration` = ?,`identityState` = ?,`status` = ?,`deferredReason` = ?,`lastAttemptMillis` = ?,`lastSuccessMillis` = ?,`accountName` = ?,`accountType` = ?,`calendarSyncId` = ?,`observedEventId` = ?,`sourceUid` = ?,`sourceSyncId` = ?,`originalSyncId` = ?,`originalId` = ?,`originalInstanceTime` = ?,`originalAllDay` = ? WHERE `registrationId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CalendarReconciliationRecord entity) {
        statement.bindString(1, entity.getRegistrationId());
        statement.bindLong(2, entity.getScheduleRevision());
        statement.bindLong(3, entity.getSettingsGeneration());
        statement.bindString(4, entity.getIdentityState());
        statement.bindString(5, entity.getStatus());
        statement.bindString(6, entity.getDeferredReason());
        if (entity.getLastAttemptMillis() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, entity.getLastAttemptMillis());
        }
        if (entity.getLastSuccessMillis() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.getLastSuccessMillis());
        }
        if (entity.getAccountName() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getAccountName());
        }
        if (entity.getAccountType() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getAccountType());
        }
        if (entity.getCalendarSyncId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getCalendarSyncId());
        }
        if (entity.getObservedEventId() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getObservedEventId());
        }
        if (entity.getSourceUid() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSourceUid());
        }
        if (entity.getSourceSyncId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getSourceSyncId());
        }
        if (entity.getOriginalSyncId() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getOriginalSyncId());
        }
        if (entity.getOriginalId() == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, entity.getOriginalId());
        }
        if (entity.getOriginalInstanceTime() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getOriginalInstanceTime());
        }
        final Integer _tmp;
        if (entity.getOriginalAllDay() == null) {
          _tmp = null;
        } else {
          _tmp = entity.getOriginalAllDay() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, _tmp);
        }
        // registrationId is bound a second time, into slot 19, for the WHERE clause. If no row has
        // that id, the update touches nothing and handle returns 0.
        statement.bindString(19, entity.getRegistrationId());
      }
    };
    // Plan compare-and-set. It changes state and lastError only when the plan is still in the
    // state the caller read.
    this.__preparedStmtOfCompareAndSetPlanState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Example: plan p1 is PENDING and the call expects PENDING with next state APPLIED, so one
        // row changes and 1 is returned. Repeating the same call returns 0, because the state is
        // now APPLIED.
        final String _query = "UPDATE alarm_reservation_plans SET state = ?, lastError = ? WHERE planId = ? AND state = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkPlansForCancellation = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Flags every plan of one registration, whatever its state, and leaves the state column as
        // it is. Several other statements read cancelRequested = 0 as a precondition.
        final String _query = "UPDATE alarm_reservation_plans SET cancelRequested = 1 WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfInvalidateLegacyCleanup = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets invalidated on every cleanup row of one registration. acknowledgeLegacyCleanup
        // calls that expect invalidated = false fail from then on.
        final String _query = "UPDATE legacy_alarm_cleanup SET invalidated = 1 WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCompareAndSetCleanupState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The cleanup row is matched by all four key columns plus the expected state. A row of
        // another registration at the same occurrence is never touched.
        final String _query = "UPDATE legacy_alarm_cleanup SET state = ?, lastError = ? WHERE registrationId = ? AND calendarId = ? AND eventId = ? AND beginMillis = ? AND state = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRecordCutover = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Unconditional cutover write. It has no expected-state check, so it overrides whatever
        // state the row is in.
        final String _query = "UPDATE alarm_cutovers SET state = ?, lastError = ? WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCompareAndSetCutoverState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Conditional cutover write. The row count shows whether the cutover was still in
        // expectedState.
        final String _query = "UPDATE alarm_cutovers SET state = ?, lastError = ? WHERE registrationId = ? AND state = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkCutoverDeleted = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets the DELETED state and clears lastError in the same write. This does not remove the
        // row.
        final String _query = "UPDATE alarm_cutovers SET state = 'DELETED', lastError = NULL WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCompareAndSetOsResult = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Full-snapshot compare-and-set. The write lands only if state, cancelRequested,
        // deliveryClaimed and lastError all still equal what the caller saw. `lastError IS ?` is
        // used because `=` never matches NULL, while IS treats two NULLs as equal.
        final String _query = "UPDATE alarm_reservation_plans SET state = ?, lastError = ? WHERE planId = ? AND state = ? AND cancelRequested = ? AND deliveryClaimed = ? AND lastError IS ?";
        return _query;
      }
    };
    this.__preparedStmtOfAcknowledgeLegacyCleanup = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Marks one cleanup row COMPLETE and clears its error. It does so only if the row is still
        // in the expected state and its invalidated flag equals the expected value.
        final String _query = "UPDATE legacy_alarm_cleanup SET state = 'COMPLETE', lastError = NULL WHERE registrationId = ? AND calendarId = ? AND eventId = ? AND beginMillis = ? AND state = ? AND invalidated = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRecordOsResult = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only plans in PENDING or CANCEL_PENDING can move. The fifth placeholder is the target
        // state again: APPLIED passes only when cancelRequested is 0, and any other target passes
        // regardless. Example: target APPLIED with cancelRequested = 1 makes the guard false, so
        // no row changes.
        final String _query = "UPDATE alarm_reservation_plans SET state = ?, lastError = ? WHERE planId = ? AND state IN ('PENDING','CANCEL_PENDING') AND (? <> 'APPLIED' OR cancelRequested = 0)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRegistrationRow = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deletes the event row or rows with this registrationId. The statement itself names only
        // registered_events.
        final String _query = "DELETE FROM registered_events WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClaimAppliedDelivery = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Claims a plan only if it is APPLIED, not cancelled and not yet claimed. Two concurrent
        // claims therefore cannot both see a count of 1.
        final String _query = "UPDATE alarm_reservation_plans SET deliveryClaimed = 1 WHERE planId = ? AND deliveryClaimed = 0 AND state = 'APPLIED' AND cancelRequested = 0";
        return _query;
      }
    };
    this.__preparedStmtOfCompleteSnooze = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SNOOZED becomes COMPLETED and the snooze time is reset to 0. An event in any other
        // progress state is left alone and the count is 0.
        final String _query = "UPDATE registered_events SET alarmProgress = 'COMPLETED', snoozeAtMillis = 0 WHERE calendarId = ? AND eventId = ? AND beginMillis = ? AND alarmProgress = 'SNOOZED'";
        return _query;
      }
    };
    this.__preparedStmtOfMarkDayBeforeDelivered = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Sets the day-before flag at most once, and only while the event has not expired.
        // Example: expiresAtMillis 1000 with now 1000 fails the strict `>` test, so nothing is
        // written.
        final String _query = "UPDATE registered_events SET dayBeforeDelivered = 1 WHERE calendarId = ? AND eventId = ? AND beginMillis = ? AND dayBeforeDelivered = 0 AND expiresAtMillis > ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkSnoozed = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // RINGING becomes SNOOZED, keyed by the identity triple. Unlike ReceiveSnooze, this
        // statement leaves scheduleRevision unchanged.
        final String _query = "UPDATE registered_events SET alarmProgress = 'SNOOZED', snoozeAtMillis = ? WHERE calendarId = ? AND eventId = ? AND beginMillis = ? AND alarmProgress = 'RINGING'";
        return _query;
      }
    };
    this.__preparedStmtOfReceiveDayBefore = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same guard as MarkDayBeforeDelivered, but keyed by registrationId and revision. A
        // delivery that carries an outdated revision changes nothing.
        final String _query = "UPDATE registered_events SET dayBeforeDelivered = 1 WHERE registrationId = ? AND scheduleRevision = ? AND dayBeforeDelivered = 0 AND expiresAtMillis > ?";
        return _query;
      }
    };
    this.__preparedStmtOfReceiveRinging = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Moves to RINGING only from the caller's expected progress, at the current revision, and
        // before expiry. Each condition that fails makes the count 0.
        final String _query = "UPDATE registered_events SET alarmProgress = 'RINGING' WHERE registrationId = ? AND scheduleRevision = ? AND alarmProgress = ? AND expiresAtMillis > ?";
        return _query;
      }
    };
    this.__preparedStmtOfReceiveSnooze = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // RINGING becomes SNOOZED with a new time, and scheduleRevision goes up by one in the same
        // write. Example: revision 3 becomes 4, so later receive* calls that still carry 3 match
        // no row. This statement has no expiry test.
        final String _query = "UPDATE registered_events SET alarmProgress = 'SNOOZED', snoozeAtMillis = ?, scheduleRevision = scheduleRevision + 1 WHERE registrationId = ? AND scheduleRevision = ? AND alarmProgress = 'RINGING'";
        return _query;
      }
    };
    this.__preparedStmtOfReceiveStop = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // RINGING becomes COMPLETED with the snooze time reset to 0, but only at the matching
        // revision and before expiry.
        final String _query = "UPDATE registered_events SET alarmProgress = 'COMPLETED', snoozeAtMillis = 0 WHERE registrationId = ? AND scheduleRevision = ? AND alarmProgress = 'RINGING' AND expiresAtMillis > ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAlarmOptions = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Unconditional write of the sound and vibration flags for one identity triple. It does
        // not touch scheduleRevision.
        final String _query = "UPDATE registered_events SET soundEnabled = ?, vibrationEnabled = ? WHERE calendarId = ? AND eventId = ? AND beginMillis = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAlarmProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Unconditional write of alarmProgress. It has no expected-state or expiry check, unlike
        // TransitionAlarmProgress.
        final String _query = "UPDATE registered_events SET alarmProgress = ? WHERE calendarId = ? AND eventId = ? AND beginMillis = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetSnoozeAt = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Unconditional write of the snooze time for one identity triple.
        final String _query = "UPDATE registered_events SET snoozeAtMillis = ? WHERE calendarId = ? AND eventId = ? AND beginMillis = ?";
        return _query;
      }
    };
    this.__preparedStmtOfTransitionAlarmProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Compare-and-set on alarmProgress that also requires the event not to have expired. The
        // count tells the caller whether the transition happened.
        final String _query = "UPDATE registered_events SET alarmProgress = ? WHERE calendarId = ? AND eventId = ? AND beginMillis = ? AND alarmProgress = ? AND expiresAtMillis > ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetEnabledByRegistrationId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SQLite numbers a bare `?` one past the highest index used so far, so the placeholders
        // here are 1, 2, ?1 (slot 1 reused) and 3. SET expressions read the row's old values.
        // Example: old dayBefore = 1, alarm = 0, enabled = true gives NOT(1 AND 0) = 1, so the
        // revision goes up by 1. Both already on, or a disable, adds 0.
        final String _query = "UPDATE registered_events SET dayBeforeEnabled = ?, alarmEnabled = ?, snoozeAtMillis = 0, scheduleRevision = scheduleRevision + CASE WHEN ?1 AND NOT (dayBeforeEnabled AND alarmEnabled) THEN 1 ELSE 0 END WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNotificationOptionsByRegistrationId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Slots run 1 to 9 through the CASE expressions, ?2 and ?4 reuse the day-before and alarm
        // values, and the final bare ? is slot 10. The WHERE already limits rows to that
        // registration, so each CASE always takes its THEN branch. The revision goes up only when
        // a flag turns on that was off, for example dayBefore going from 0 to 1.
        final String _query = "UPDATE registered_events SET dayBeforeEnabled = CASE WHEN registrationId = ? THEN ? ELSE dayBeforeEnabled END, alarmEnabled = CASE WHEN registrationId = ? THEN ? ELSE alarmEnabled END, soundEnabled = CASE WHEN registrationId = ? THEN ? ELSE soundEnabled END, vibrationEnabled = CASE WHEN registrationId = ? THEN ? ELSE vibrationEnabled END, snoozeAtMillis = CASE WHEN registrationId = ? THEN 0 ELSE snoozeAtMillis END, scheduleRevision = scheduleRevision + CASE WHEN (?2 AND NOT dayBeforeEnabled) OR (?4 AND NOT alarmEnabled) THEN 1 ELSE 0 END WHERE registrationId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetEnabled = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Identity-keyed enable that sets both reminder flags and resets the snooze time. Unlike
        // the registrationId variant, it never changes scheduleRevision.
        final String _query = "UPDATE registered_events SET dayBeforeEnabled = ?, alarmEnabled = ?, snoozeAtMillis = 0 WHERE calendarId = ? AND eventId = ? AND beginMillis = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetNotificationOptions = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Identity-keyed write of all four option flags with a snooze reset. It has no revision
        // bump.
        final String _query = "UPDATE registered_events SET dayBeforeEnabled = ?, alarmEnabled = ?, soundEnabled = ?, vibrationEnabled = ?, snoozeAtMillis = 0 WHERE calendarId = ? AND eventId = ? AND beginMillis = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAllSound = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every event row gets the same sound flag. The count equals the
        // number of rows in the table.
        final String _query = "UPDATE registered_events SET soundEnabled = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetAllVibration = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Table-wide vibration flag, with the same no-WHERE behaviour as SetAllSound.
        final String _query = "UPDATE registered_events SET vibrationEnabled = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFollowSetting = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Writes only the singleton row with id 0 and advances generation by one. The `<
        // 9223372036854775807` test (Long.MAX_VALUE) stops the increment from overflowing: at the
        // maximum the update matches nothing and returns 0.
        final String _query = "UPDATE calendar_follow_settings SET enabled = ?, generation = generation + 1 WHERE id = 0 AND generation < 9223372036854775807";
        return _query;
      }
    };
  }

  // Inserts the whole list in one transaction. A plan that clashes under OR ABORT throws, and
  // endTransaction then runs without a success mark, so none of the list's plans are kept. An
  // empty list commits without writing anything.
  @Override
  public Object insertReservationPlans(final List<AlarmReservationPlan> plans, final Continuation<? super Unit> $completion) {
    // true sends the callable to Room's transaction dispatcher, so this write runs one at a time
    // with the other transactional work.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAlarmReservationPlan.insert(plans);
          // Reached only after every insert succeeds. An exception skips it, and the finally block
          // then rolls the transaction back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns every plan sorted by planId in text order. An empty table yields an empty list, never
  // null.
  @Override
  public Object getAllReservationPlans(final Continuation<? super List<AlarmReservationPlan>> $completion) {
    final String _sql = "SELECT * FROM alarm_reservation_plans ORDER BY planId";
    // The pooled query object is bound here, on the caller's side, and released in the finally
    // block once the cursor has been read. Each call therefore uses it exactly once.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the running SQLite query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false marks a plain read, so it runs on Room's ordinary query path rather than the
    // transaction dispatcher.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AlarmReservationPlan>>() {
      @Override
      @NonNull
      public List<AlarmReservationPlan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized up front from the cursor's row count, so adding the rows never has
          // to grow it.
          final List<AlarmReservationPlan> _result = new ArrayList<AlarmReservationPlan>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinAlarmReservationPlan(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          // Returns the query object to Room's pool. It must follow close and must not be used
          // after this point.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one plan by planId. An unknown id makes moveToFirst fail, so the result is null; if
  // several rows matched, only the first is read.
  @Override
  public Object getReservationPlan(final String planId, final Continuation<? super AlarmReservationPlan> $completion) {
    final String _sql = "SELECT * FROM alarm_reservation_plans WHERE planId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, planId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AlarmReservationPlan>() {
      @Override
      @Nullable
      public AlarmReservationPlan call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final AlarmReservationPlan _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinAlarmReservationPlan(_cursor);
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

  // All plans of one registration. There is no ORDER BY, so callers cannot rely on the order of
  // the list.
  @Override
  public Object getReservationPlans(final String registrationId, final Continuation<? super List<AlarmReservationPlan>> $completion) {
    final String _sql = "SELECT * FROM alarm_reservation_plans WHERE registrationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, registrationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AlarmReservationPlan>>() {
      @Override
      @NonNull
      public List<AlarmReservationPlan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AlarmReservationPlan> _result = new ArrayList<AlarmReservationPlan>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinAlarmReservationPlan(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Moves a plan from expectedState to nextState and stores error as lastError, returning 1 on
  // success and 0 otherwise. Zero covers both a wrong current state and an unknown planId, so a
  // caller cannot tell those two apart from the count alone.
  @Override
  public Object compareAndSetPlanState(final String planId, final String expectedState, final String nextState, final String error, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        // Borrows the shared compiled statement. It must be handed back by release in the outer
        // finally block.
        final SupportSQLiteStatement _stmt = __preparedStmtOfCompareAndSetPlanState.acquire();
        int _argIndex = 1;
        // Parameters follow the SQL text: the new values come first (state, then lastError), then
        // the WHERE keys (planId, then the expected state).
        _stmt.bindString(_argIndex, nextState);
        _argIndex = 2;
        // A null error writes SQL NULL, which clears any earlier message instead of keeping it.
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, planId);
        _argIndex = 4;
        _stmt.bindString(_argIndex, expectedState);
        // The outer finally returns the statement even if beginTransaction or the update throws.
        // Otherwise the cached statement would stay marked as in use, and every later acquire
        // would compile a new one.
        try {
          __db.beginTransaction();
          try {
            // executeUpdateDelete reports how many rows changed, which is exactly the
            // compare-and-set outcome the caller needs.
            final Integer _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfCompareAndSetPlanState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets cancelRequested on every plan of the registration. From then on those plans fail
  // claimAppliedDelivery, cannot be recorded as APPLIED by recordOsResult, drop out of
  // getRingingControlPlans and no longer count as orphans. An unknown registration changes
  // nothing, and the count is discarded.
  @Override
  public Object markPlansForCancellation(final String registrationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkPlansForCancellation.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationId);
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
          __preparedStmtOfMarkPlansForCancellation.release(_stmt);
        }
      }
    }, $completion);
  }

  // Plans still in PENDING or CANCEL_PENDING, earliest trigger first. planId breaks ties between
  // equal trigger times, so the order stays the same from call to call.
  @Override
  public Object getUnfinishedReservationPlans(final Continuation<? super List<AlarmReservationPlan>> $completion) {
    final String _sql = "SELECT * FROM alarm_reservation_plans WHERE state IN ('PENDING','CANCEL_PENDING') ORDER BY triggerAtMillis, planId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AlarmReservationPlan>>() {
      @Override
      @NonNull
      public List<AlarmReservationPlan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AlarmReservationPlan> _result = new ArrayList<AlarmReservationPlan>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinAlarmReservationPlan(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Adds the cleanup row only if an equal key is not already stored. Because of OR IGNORE, calling
  // it again never resets the existing row's state or its invalidated flag.
  @Override
  public Object insertCleanupIfMissing(final LegacyAlarmCleanup cleanup, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLegacyAlarmCleanup.insert(cleanup);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns rows in state PENDING only, sorted by calendar, event and then begin time. The
  // invalidated flag is not filtered, so invalidated rows that are still pending come back too.
  @Override
  public Object getUnfinishedLegacyCleanup(final Continuation<? super List<LegacyAlarmCleanup>> $completion) {
    final String _sql = "SELECT * FROM legacy_alarm_cleanup WHERE state = 'PENDING' ORDER BY calendarId, eventId, beginMillis";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LegacyAlarmCleanup>>() {
      @Override
      @NonNull
      public List<LegacyAlarmCleanup> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<LegacyAlarmCleanup> _result = new ArrayList<LegacyAlarmCleanup>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinLegacyAlarmCleanup(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Matches on the occurrence triple rather than registrationId, so cleanup rows from every
  // registration at that occurrence are returned. If none exist, the list is empty.
  @Override
  public Object getLegacyCleanupForKey(final long calendarId, final long eventId, final long beginMillis, final Continuation<? super List<LegacyAlarmCleanup>> $completion) {
    final String _sql = "SELECT * FROM legacy_alarm_cleanup WHERE calendarId = ? AND eventId = ? AND beginMillis = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, calendarId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, beginMillis);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<LegacyAlarmCleanup>>() {
      @Override
      @NonNull
      public List<LegacyAlarmCleanup> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<LegacyAlarmCleanup> _result = new ArrayList<LegacyAlarmCleanup>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinLegacyAlarmCleanup(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Flags all cleanup rows of the registration as invalidated and leaves their state unchanged.
  // The count is not returned.
  @Override
  public Object invalidateLegacyCleanup(final String registrationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfInvalidateLegacyCleanup.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationId);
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
          __preparedStmtOfInvalidateLegacyCleanup.release(_stmt);
        }
      }
    }, $completion);
  }

  // Moves one cleanup row, identified by all four key columns, from expectedState to nextState.
  // Example: the row is PENDING, the call expects PENDING, so it returns 1; a second caller with
  // the same expectation then gets 0.
  @Override
  public Object compareAndSetCleanupState(final String registrationId, final long calendarId, final long eventId, final long beginMillis, final String expectedState, final String nextState, final String error, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCompareAndSetCleanupState.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, nextState);
        _argIndex = 2;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, beginMillis);
        _argIndex = 7;
        _stmt.bindString(_argIndex, expectedState);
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
          __preparedStmtOfCompareAndSetCleanupState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Creates the cutover row only when the registration has none yet, leaving any stored state and
  // error as they are.
  @Override
  public Object insertCutoverIfMissing(final AlarmCutover cutover, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfAlarmCutover.insert(cutover);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Writes state and error without checking the current state, so it can override any cutover,
  // DELETED included. It changes nothing unless a row already exists for the id, and the count is
  // discarded.
  @Override
  public Object recordCutover(final String id, final String state, final String error, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRecordCutover.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, state);
        _argIndex = 2;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 3;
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
          __preparedStmtOfRecordCutover.release(_stmt);
        }
      }
    }, $completion);
  }

  // Conditional counterpart of recordCutover. It returns 1 only when the cutover was still in
  // expectedState, and 0 when the state differs or no row exists.
  @Override
  public Object compareAndSetCutoverState(final String registrationId, final String expectedState, final String nextState, final String error, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCompareAndSetCutoverState.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, nextState);
        _argIndex = 2;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 4;
        _stmt.bindString(_argIndex, expectedState);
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
          __preparedStmtOfCompareAndSetCutoverState.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the registration's cutover, or null when none has been inserted.
  @Override
  public Object getCutover(final String registrationId, final Continuation<? super AlarmCutover> $completion) {
    final String _sql = "SELECT * FROM alarm_cutovers WHERE registrationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, registrationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<AlarmCutover>() {
      @Override
      @Nullable
      public AlarmCutover call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final AlarmCutover _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinAlarmCutover(_cursor);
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

  // Lists every cutover whose state is not COMPLETE, sorted by registrationId. DELETED and error
  // states are therefore included.
  @Override
  public Object getUnfinishedCutovers(final Continuation<? super List<AlarmCutover>> $completion) {
    final String _sql = "SELECT * FROM alarm_cutovers WHERE state <> 'COMPLETE' ORDER BY registrationId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AlarmCutover>>() {
      @Override
      @NonNull
      public List<AlarmCutover> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AlarmCutover> _result = new ArrayList<AlarmCutover>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinAlarmCutover(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Puts the cutover in DELETED and clears lastError without removing the row. A registration with
  // no cutover row is unaffected.
  @Override
  public Object markCutoverDeleted(final String registrationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkCutoverDeleted.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationId);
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
          __preparedStmtOfMarkCutoverDeleted.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes state and error only if the plan's state, cancelRequested, deliveryClaimed and
  // lastError all still match what the caller read. A concurrent cancel, claim or error write
  // since that read makes the count 0. Example: the caller read PENDING/false/false/null, but
  // meanwhile cancellation was requested, so the update returns 0.
  @Override
  public Object compareAndSetOsResult(final String id, final String expectedState, final boolean expectedCancel, final boolean expectedClaim, final String expectedError, final String state, final String error, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCompareAndSetOsResult.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, state);
        _argIndex = 2;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, id);
        _argIndex = 4;
        _stmt.bindString(_argIndex, expectedState);
        _argIndex = 5;
        // Each expected flag is bound as 0 or 1, because the column stores booleans in that form.
        final int _tmp = expectedCancel ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 6;
        final int _tmp_1 = expectedClaim ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 7;
        // Null here pairs with `lastError IS ?`. That matches only rows whose lastError is NULL,
        // which a plain `=` comparison would never match.
        if (expectedError == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, expectedError);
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
          __preparedStmtOfCompareAndSetOsResult.release(_stmt);
        }
      }
    }, $completion);
  }

  // Completes one cleanup row if its state and invalidated flag still equal the expected values.
  // `id` is bound as the registrationId. The count is 1 when acknowledged and 0 when anything
  // differed.
  @Override
  public Object acknowledgeLegacyCleanup(final String id, final long calendarId, final long eventId, final long beginMillis, final String expectedState, final boolean expectedInvalidated, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfAcknowledgeLegacyCleanup.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, id);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, beginMillis);
        _argIndex = 5;
        _stmt.bindString(_argIndex, expectedState);
        _argIndex = 6;
        final int _tmp = expectedInvalidated ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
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
          __preparedStmtOfAcknowledgeLegacyCleanup.release(_stmt);
        }
      }
    }, $completion);
  }

  // Records a result for a plan still in PENDING or CANCEL_PENDING. A plan already in another
  // state is left as it is. APPLIED is refused while cancellation is requested, and because the
  // count is discarded the caller cannot see whether a guard blocked the write.
  @Override
  public Object recordOsResult(final String id, final String state, final String error, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfRecordOsResult.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, state);
        _argIndex = 2;
        if (error == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, error);
        }
        _argIndex = 3;
        _stmt.bindString(_argIndex, id);
        _argIndex = 4;
        // The target state is bound a second time, into the `? <> 'APPLIED'` test, which is what
        // makes the cancellation guard apply to APPLIED only.
        _stmt.bindString(_argIndex, state);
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
          __preparedStmtOfRecordOsResult.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits the full event list, sorted by calendar, event and begin time, each time
  // registered_events changes. Every re-run reads inside a transaction, so each emitted list comes
  // from one consistent read.
  @Override
  public Flow<List<RegisteredEvent>> observeAll() {
    final String _sql = "SELECT * FROM registered_events ORDER BY calendarId, eventId, beginMillis";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // true runs every re-query through the transaction dispatcher. The String array names the only
    // table whose changes trigger a new emission.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"registered_events"}, new Callable<List<RegisteredEvent>>() {
      @Override
      @NonNull
      public List<RegisteredEvent> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<RegisteredEvent> _result = new ArrayList<RegisteredEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              _result.add(__entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor));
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

      // The flow reuses the same bound query for every re-run, so the query is released only when
      // the callable itself is finalized rather than after each read.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // The one-shot form of observeAll, with the same query and ordering. The read also runs inside a
  // transaction.
  @Override
  public Object getAll(final Continuation<? super List<RegisteredEvent>> $completion) {
    final String _sql = "SELECT * FROM registered_events ORDER BY calendarId, eventId, beginMillis";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<RegisteredEvent>>() {
      @Override
      @NonNull
      public List<RegisteredEvent> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final List<RegisteredEvent> _result = new ArrayList<RegisteredEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              _result.add(__entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor));
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // Here the query is released after its single read, because no flow re-runs it.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the first event with this registrationId, or null when there is none. LIMIT 1 keeps
  // SQLite from producing further rows.
  @Override
  public Object getByRegistrationId(final String registrationId, final Continuation<? super RegisteredEvent> $completion) {
    final String _sql = "SELECT * FROM registered_events WHERE registrationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, registrationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RegisteredEvent>() {
      @Override
      @Nullable
      public RegisteredEvent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RegisteredEvent _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor);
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

  // Finds an event by its calendarId, eventId and beginMillis triple. If none exists, the result
  // is null.
  @Override
  public Object getByIdentity(final long calendarId, final long eventId, final long beginMillis, final Continuation<? super RegisteredEvent> $completion) {
    final String _sql = "SELECT * FROM registered_events WHERE calendarId = ? AND eventId = ? AND beginMillis = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, calendarId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, eventId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, beginMillis);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RegisteredEvent>() {
      @Override
      @Nullable
      public RegisteredEvent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RegisteredEvent _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor);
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

  // Events whose alarmProgress is exactly RINGING, ordered by begin time and then registrationId.
  // Expiry is not checked, so expired rows that are still ringing are included.
  @Override
  public Object getRingingEvents(final Continuation<? super List<RegisteredEvent>> $completion) {
    final String _sql = "SELECT * FROM registered_events WHERE alarmProgress = 'RINGING' ORDER BY beginMillis, registrationId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RegisteredEvent>>() {
      @Override
      @NonNull
      public List<RegisteredEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RegisteredEvent> _result = new ArrayList<RegisteredEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Events in SNOOZED, in the same order as getRingingEvents and likewise without an expiry check.
  @Override
  public Object getSnoozedEvents(final Continuation<? super List<RegisteredEvent>> $completion) {
    final String _sql = "SELECT * FROM registered_events WHERE alarmProgress = 'SNOOZED' ORDER BY beginMillis, registrationId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RegisteredEvent>>() {
      @Override
      @NonNull
      public List<RegisteredEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RegisteredEvent> _result = new ArrayList<RegisteredEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Plans that can control the alarm now ringing for this registration. They must be
  // thirty_minutes or snooze reminders at the event's current scheduleRevision, APPLIED, claimed
  // and not cancelled, and they are sorted by trigger time and planId. After receiveSnooze bumps
  // the revision, plans left at the old revision drop out. An unknown registration gives an empty
  // list.
  @Override
  public Object getRingingControlPlans(final String registrationId, final Continuation<? super List<AlarmReservationPlan>> $completion) {
    final String _sql = "SELECT p.* FROM alarm_reservation_plans p JOIN registered_events e ON e.registrationId = p.registrationId WHERE p.registrationId = ? AND p.scheduleRevision = e.scheduleRevision AND p.reminderType IN ('thirty_minutes','snooze') AND p.state = 'APPLIED' AND p.deliveryClaimed = 1 AND p.cancelRequested = 0 ORDER BY p.triggerAtMillis, p.planId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, registrationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<AlarmReservationPlan>>() {
      @Override
      @NonNull
      public List<AlarmReservationPlan> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<AlarmReservationPlan> _result = new ArrayList<AlarmReservationPlan>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinAlarmReservationPlan(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Inserts all events in one transaction and returns one row id per input, in input order. With
  // OR IGNORE, an event that clashes with an existing row is skipped, and Android reports -1 for
  // it in place of a row id.
  @Override
  public Object insertRows(final List<RegisteredEvent> events, final Continuation<? super List<Long>> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      @NonNull
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          final List<Long> _result = __insertionAdapterOfRegisteredEvent.insertAndReturnIdsList(events);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Inserts migration rows in one transaction. Rows whose key already exists are skipped and keep
  // their stored phase.
  @Override
  public Object insertLegacyMigrations(final List<LegacyAlarmMigration> rows, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfLegacyAlarmMigration.insert(rows);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the first migration row for the registration, or null.
  @Override
  public Object getLegacyMigration(final String registrationId, final Continuation<? super LegacyAlarmMigration> $completion) {
    final String _sql = "SELECT * FROM legacy_alarm_migrations WHERE registrationId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, registrationId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<LegacyAlarmMigration>() {
      @Override
      @Nullable
      public LegacyAlarmMigration call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final LegacyAlarmMigration _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinLegacyAlarmMigration(_cursor);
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

  // Removes the event row by registrationId. An unknown id is a silent no-op, because the count is
  // discarded.
  @Override
  public Object deleteRegistrationRow(final String registrationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRegistrationRow.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationId);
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
          __preparedStmtOfDeleteRegistrationRow.release(_stmt);
        }
      }
    }, $completion);
  }

  // Events with expiresAtMillis <= nowMillis, which is exactly the inverse of the `expiresAtMillis
  // > ?` guard in the delivery statements. Example: expiry 5000 and now 5000 lists the event here,
  // and receiveStop with now 5000 would change nothing. The list is unordered.
  @Override
  public Object getExpired(final long nowMillis, final Continuation<? super List<RegisteredEvent>> $completion) {
    final String _sql = "SELECT * FROM registered_events WHERE expiresAtMillis <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nowMillis);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<RegisteredEvent>>() {
      @Override
      @NonNull
      public List<RegisteredEvent> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<RegisteredEvent> _result = new ArrayList<RegisteredEvent>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(__entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor));
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Claims delivery for one plan. It returns 1 for the first claim of an APPLIED, uncancelled plan
  // and 0 for repeats, cancelled plans, plans not yet APPLIED or unknown ids.
  @Override
  public Object claimAppliedDelivery(final String planId, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClaimAppliedDelivery.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, planId);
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
          __preparedStmtOfClaimAppliedDelivery.release(_stmt);
        }
      }
    }, $completion);
  }

  // Ends a snooze for the identity triple. It returns 1 if the event was SNOOZED and 0 otherwise.
  @Override
  public Object completeSnooze(final long calendarId, final long eventId, final long beginMillis, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfCompleteSnooze.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, beginMillis);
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
          __preparedStmtOfCompleteSnooze.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns 1 the first time the day-before reminder is marked for a live event. It returns 0 when
  // it was already marked, when the event has expired or when the triple is unknown.
  @Override
  public Object markDayBeforeDelivered(final long calendarId, final long eventId, final long beginMillis, final long nowMillis, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkDayBeforeDelivered.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, beginMillis);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, nowMillis);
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
          __preparedStmtOfMarkDayBeforeDelivered.release(_stmt);
        }
      }
    }, $completion);
  }

  // RINGING becomes SNOOZED at snoozeAtMillis, keyed by the identity triple. The revision stays
  // the same, so plans tied to the current revision still match afterwards.
  @Override
  public Object markSnoozed(final long calendarId, final long eventId, final long beginMillis, final long snoozeAtMillis, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfMarkSnoozed.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, snoozeAtMillis);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, beginMillis);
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
          __preparedStmtOfMarkSnoozed.release(_stmt);
        }
      }
    }, $completion);
  }

  // Revision-checked form of markDayBeforeDelivered. A delivery carrying an outdated revision, an
  // already-delivered flag or an expired event all give 0.
  @Override
  public Object receiveDayBefore(final String registrationId, final long revision, final long now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfReceiveDayBefore.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, revision);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, now);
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
          __preparedStmtOfReceiveDayBefore.release(_stmt);
        }
      }
    }, $completion);
  }

  // Starts ringing only if progress equals `expected`, the revision matches and the event has not
  // expired. Example: expected PENDING when the row is already RINGING returns 0, so a duplicate
  // delivery does not restart the alarm.
  @Override
  public Object receiveRinging(final String registrationId, final long revision, final String expected, final long now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfReceiveRinging.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, revision);
        _argIndex = 3;
        _stmt.bindString(_argIndex, expected);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, now);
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
          __preparedStmtOfReceiveRinging.release(_stmt);
        }
      }
    }, $completion);
  }

  // Snoozes a ringing event and bumps its revision. It returns 1 on success. Because there is no
  // expiry test, a ringing event can be snoozed even after its expiry time.
  @Override
  public Object receiveSnooze(final String registrationId, final long revision, final long at, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfReceiveSnooze.acquire();
        int _argIndex = 1;
        // `at` fills the first placeholder because the SET clause comes before the WHERE keys in
        // the SQL.
        _stmt.bindLong(_argIndex, at);
        _argIndex = 2;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, revision);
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
          __preparedStmtOfReceiveSnooze.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stops a ringing event at the given revision before expiry, giving COMPLETED and a snooze time
  // of 0. A stale revision or an expired event gives 0.
  @Override
  public Object receiveStop(final String registrationId, final long revision, final long now, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfReceiveStop.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, revision);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, now);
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
          __preparedStmtOfReceiveStop.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes the sound and vibration flags for the identity triple without any condition. An unknown
  // triple is a silent no-op.
  @Override
  public Object setAlarmOptions(final long calendarId, final long eventId, final long beginMillis, final boolean soundEnabled, final boolean vibrationEnabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAlarmOptions.acquire();
        int _argIndex = 1;
        final int _tmp = soundEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final int _tmp_1 = vibrationEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, beginMillis);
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
          __preparedStmtOfSetAlarmOptions.release(_stmt);
        }
      }
    }, $completion);
  }

  // Overwrites alarmProgress with any string, skipping the expected-state and expiry checks that
  // transitionAlarmProgress applies.
  @Override
  public Object setAlarmProgress(final long calendarId, final long eventId, final long beginMillis, final String progress, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAlarmProgress.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, progress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, beginMillis);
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
          __preparedStmtOfSetAlarmProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Overwrites the snooze time for the identity triple. Progress is left unchanged.
  @Override
  public Object setSnoozeAt(final long calendarId, final long eventId, final long beginMillis, final long snoozeAtMillis, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetSnoozeAt.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, snoozeAtMillis);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, beginMillis);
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
          __preparedStmtOfSetSnoozeAt.release(_stmt);
        }
      }
    }, $completion);
  }

  // Compare-and-set on progress for the identity triple that also requires nowMillis to be before
  // expiry. It returns 1 when the transition happened and 0 when progress differed, the event had
  // expired or the triple is unknown.
  @Override
  public Object transitionAlarmProgress(final long calendarId, final long eventId, final long beginMillis, final String expectedProgress, final String newProgress, final long nowMillis, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfTransitionAlarmProgress.acquire();
        int _argIndex = 1;
        _stmt.bindString(_argIndex, newProgress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, beginMillis);
        _argIndex = 5;
        _stmt.bindString(_argIndex, expectedProgress);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, nowMillis);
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
          __preparedStmtOfTransitionAlarmProgress.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets both reminder flags to `enabled` and clears the snooze time. When enabling turns on a
  // flag that was off, scheduleRevision goes up by 1. Disabling never changes the revision.
  @Override
  public Object setEnabledByRegistrationId(final String registrationId, final boolean enabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetEnabledByRegistrationId.acquire();
        int _argIndex = 1;
        // The value is bound to slots 1 and 2 because both columns take it. Slot 1 is also what
        // `?1` reads in the revision CASE.
        final int _tmp = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final int _tmp_1 = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 3;
        _stmt.bindString(_argIndex, registrationId);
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
          __preparedStmtOfSetEnabledByRegistrationId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes all four option flags and clears the snooze time for one registration. scheduleRevision
  // goes up by 1 if day-before or alarm turns on from off. Example: old day-before 0 and alarm 1,
  // new values 1 and 1, gives +1; new values 0 and 0 gives +0. Sound and vibration never move the
  // revision.
  @Override
  public Object setNotificationOptionsByRegistrationId(final String registrationId, final boolean dayBeforeEnabled, final boolean alarmEnabled, final boolean soundEnabled, final boolean vibrationEnabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetNotificationOptionsByRegistrationId.acquire();
        int _argIndex = 1;
        // Ten slots in SQL order. Each flag's CASE takes registrationId then its value, the snooze
        // CASE takes one more registrationId, and slot 10 is the WHERE. Changing the SQL means
        // renumbering these binds.
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 2;
        final int _tmp = dayBeforeEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 4;
        final int _tmp_1 = alarmEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 5;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 6;
        final int _tmp_2 = soundEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        _argIndex = 7;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 8;
        final int _tmp_3 = vibrationEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_3);
        _argIndex = 9;
        _stmt.bindString(_argIndex, registrationId);
        _argIndex = 10;
        _stmt.bindString(_argIndex, registrationId);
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
          __preparedStmtOfSetNotificationOptionsByRegistrationId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Identity-keyed enable or disable of both reminder flags with a snooze reset. Unlike
  // setEnabledByRegistrationId, it never bumps scheduleRevision.
  @Override
  public Object setEnabled(final long calendarId, final long eventId, final long beginMillis, final boolean enabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetEnabled.acquire();
        int _argIndex = 1;
        final int _tmp = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final int _tmp_1 = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, beginMillis);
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
          __preparedStmtOfSetEnabled.release(_stmt);
        }
      }
    }, $completion);
  }

  // Identity-keyed write of all four option flags with a snooze reset, also without a revision
  // bump.
  @Override
  public Object setNotificationOptions(final long calendarId, final long eventId, final long beginMillis, final boolean dayBeforeEnabled, final boolean alarmEnabled, final boolean soundEnabled, final boolean vibrationEnabled, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetNotificationOptions.acquire();
        int _argIndex = 1;
        final int _tmp = dayBeforeEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final int _tmp_1 = alarmEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 3;
        final int _tmp_2 = soundEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_2);
        _argIndex = 4;
        final int _tmp_3 = vibrationEnabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_3);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, calendarId);
        _argIndex = 6;
        _stmt.bindLong(_argIndex, eventId);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, beginMillis);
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
          __preparedStmtOfSetNotificationOptions.release(_stmt);
        }
      }
    }, $completion);
  }

  // Applies one sound flag to every event and returns how many rows were written, which is the
  // whole table's row count.
  @Override
  public Object setAllSound(final boolean enabled, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllSound.acquire();
        int _argIndex = 1;
        final int _tmp = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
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
          __preparedStmtOfSetAllSound.release(_stmt);
        }
      }
    }, $completion);
  }

  // Applies one vibration flag to every event and returns the row count, the same way setAllSound
  // does.
  @Override
  public Object setAllVibration(final boolean enabled, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetAllVibration.acquire();
        int _argIndex = 1;
        final int _tmp = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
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
          __preparedStmtOfSetAllVibration.release(_stmt);
        }
      }
    }, $completion);
  }

  // Emits the singleton row with id 0 each time calendar_follow_settings changes. Until that row
  // is inserted, the emitted value is null.
  @Override
  public Flow<CalendarFollowSettings> observeFollowSettings() {
    final String _sql = "SELECT * FROM calendar_follow_settings WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"calendar_follow_settings"}, new Callable<CalendarFollowSettings>() {
      @Override
      @Nullable
      public CalendarFollowSettings call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarFollowSettings _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarFollowSettings(_cursor);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound query lives as long as the flow's callable, so it is released only at
      // finalization.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot read of the id 0 settings row. It returns null if the row has never been inserted.
  @Override
  public Object readFollowSettings(final Continuation<? super CalendarFollowSettings> $completion) {
    final String _sql = "SELECT * FROM calendar_follow_settings WHERE id = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarFollowSettings>() {
      @Override
      @Nullable
      public CalendarFollowSettings call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarFollowSettings _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarFollowSettings(_cursor);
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

  // Seeds the settings row. If a row with that id exists, OR IGNORE keeps the stored enabled flag
  // and generation.
  @Override
  public Object insertFollowSettings(final CalendarFollowSettings settings, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarFollowSettings.insert(settings);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets the flag on row 0 and advances the generation. Example: generation 5 becomes 6 and the
  // call returns 1. It returns 0 if row 0 is missing or the generation already sits at
  // Long.MAX_VALUE, so callers must check the count.
  @Override
  public Object updateFollowSetting(final boolean enabled, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFollowSetting.acquire();
        int _argIndex = 1;
        final int _tmp = enabled ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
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
          __preparedStmtOfUpdateFollowSetting.release(_stmt);
        }
      }
    }, $completion);
  }

  // Replaces the stored record that has the same registrationId with every field of `record`. It
  // returns the number of rows updated: 1 on success and 0 when no record exists.
  @Override
  public Object updateReconciliation(final CalendarReconciliationRecord record, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // The adapter's handle returns the number of rows the update changed. That number is
          // added into the total and becomes the method's result.
          int _total = 0;
          _total += __updateAdapterOfCalendarReconciliationRecord.handle(record);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Creates the record only if none exists for its key. An existing record is left as it is,
  // because updateReconciliation is the path that overwrites.
  @Override
  public Object ensureReconciliation(final CalendarReconciliationRecord record, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarReconciliationRecord.insert(record);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the reconciliation record for the registrationId, or null.
  @Override
  public Object getReconciliation(final String id, final Continuation<? super CalendarReconciliationRecord> $completion) {
    final String _sql = "SELECT * FROM calendar_reconciliations WHERE registrationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarReconciliationRecord>() {
      @Override
      @Nullable
      public CalendarReconciliationRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarReconciliationRecord _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarReconciliationRecord(_cursor);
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

  // Reads the event for a registrationId and returns only the first row, or null. The query has no
  // LIMIT, but any further rows are never read.
  @Override
  public Object findFollowRegistration(final String id, final Continuation<? super RegisteredEvent> $completion) {
    final String _sql = "SELECT * FROM registered_events WHERE registrationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RegisteredEvent>() {
      @Override
      @Nullable
      public RegisteredEvent call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final RegisteredEvent _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor);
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

  // Inserts a baseline in its own transaction. Under OR ABORT, a row that clashes with a unique
  // key throws and nothing is written.
  @Override
  public Object insertRegistrationBaseline(final CalendarRegistrationBaseline baseline, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCalendarRegistrationBaseline.insert(baseline);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns the first baseline stored for the registrationId, or null.
  @Override
  public Object getRegistrationBaseline(final String id, final Continuation<? super CalendarRegistrationBaseline> $completion) {
    final String _sql = "SELECT * FROM calendar_registration_baselines WHERE registrationId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<CalendarRegistrationBaseline>() {
      @Override
      @Nullable
      public CalendarRegistrationBaseline call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final CalendarRegistrationBaseline _result;
          if (_cursor.moveToFirst()) {
            _result = __entityCursorConverter_comExampleYobirinCalendarRegistrationBaseline(_cursor);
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

  // Emits one snapshot per event, ordered by begin time and registrationId. Each snapshot carries
  // the event's plans, cutovers, cleanup rows and calendar update jobs. The event rows and all
  // four related sets are read inside one transaction, so a snapshot never mixes states from
  // before and after a write.
  @Override
  public Flow<List<AlarmStatusSnapshot>> observeAlarmStatus() {
    final String _sql = "SELECT * FROM registered_events ORDER BY beginMillis, registrationId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // A change to any of these five tables triggers a re-run, so a snapshot refreshes when a
    // related row changes even if the event row itself did not.
    return CoroutinesRoom.createFlow(__db, true, new String[] {"alarm_reservation_plans", "alarm_cutovers", "legacy_alarm_cleanup", "calendar_update_jobs", "registered_events"}, new Callable<List<AlarmStatusSnapshot>>() {
      @Override
      @NonNull
      public List<AlarmStatusSnapshot> call() throws Exception {
        __db.beginTransaction();
        try {
          // The true argument lets DBUtil copy the rows into memory where that is needed, so the
          // cursor can be rewound for the second pass below.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
            // One map per related table, keyed by registrationId. The first pass over the events
            // fills in their keys, and the fetch helpers fill the lists.
            final HashMap<String, ArrayList<AlarmReservationPlan>> _collectionPlans = new HashMap<String, ArrayList<AlarmReservationPlan>>();
            final HashMap<String, ArrayList<AlarmCutover>> _collectionCutovers = new HashMap<String, ArrayList<AlarmCutover>>();
            final HashMap<String, ArrayList<LegacyAlarmCleanup>> _collectionCleanup = new HashMap<String, ArrayList<LegacyAlarmCleanup>>();
            final HashMap<String, ArrayList<CalendarUpdateJob>> _collectionJobs = new HashMap<String, ArrayList<CalendarUpdateJob>>();
            // First pass: collect every event's registrationId and give each one an empty list per
            // table. Events sharing an id share a single entry.
            while (_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfRegistrationId);
              if (!_collectionPlans.containsKey(_tmpKey)) {
                _collectionPlans.put(_tmpKey, new ArrayList<AlarmReservationPlan>());
              }
              if (!_collectionCutovers.containsKey(_tmpKey)) {
                _collectionCutovers.put(_tmpKey, new ArrayList<AlarmCutover>());
              }
              if (!_collectionCleanup.containsKey(_tmpKey)) {
                _collectionCleanup.put(_tmpKey, new ArrayList<LegacyAlarmCleanup>());
              }
              if (!_collectionJobs.containsKey(_tmpKey)) {
                _collectionJobs.put(_tmpKey, new ArrayList<CalendarUpdateJob>());
              }
            }
            // Rewinds to before the first row, so the second loop's moveToNext starts again at row
            // 0. Without the rewind, the loop would see no rows and the result would be empty.
            _cursor.moveToPosition(-1);
            // Each helper runs one IN query for all collected keys, not one query per event. It
            // adds each matching row to the list under its key.
            __fetchRelationshipalarmreservationplansAscomExampleYobirinAlarmReservationPlan(_collectionPlans);
            __fetchRelationshipalarmcutoversAscomExampleYobirinAlarmCutover(_collectionCutovers);
            __fetchRelationshiplegacyalarmcleanupAscomExampleYobirinLegacyAlarmCleanup(_collectionCleanup);
            __fetchRelationshipcalendarupdatejobsAscomExampleYobirinCalendarUpdateJob(_collectionJobs);
            final List<AlarmStatusSnapshot> _result = new ArrayList<AlarmStatusSnapshot>(_cursor.getCount());
            // Second pass: rebuild each event from the cursor and attach its lists, looked up by
            // registrationId.
            while (_cursor.moveToNext()) {
              final RegisteredEvent _tmpEvent = __entityCursorConverter_comExampleYobirinRegisteredEvent(_cursor);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfRegistrationId);
              final ArrayList<AlarmReservationPlan> _tmpPlansCollection = _collectionPlans.get(_tmpKey_1);
              final ArrayList<AlarmCutover> _tmpCutoversCollection = _collectionCutovers.get(_tmpKey_1);
              final ArrayList<LegacyAlarmCleanup> _tmpCleanupCollection = _collectionCleanup.get(_tmpKey_1);
              final ArrayList<CalendarUpdateJob> _tmpJobsCollection = _collectionJobs.get(_tmpKey_1);
              // Every key was given lists in the first pass, so an event with no related rows gets
              // empty lists, never null. Events that share a registrationId receive the same list
              // objects.
              _result.add(new AlarmStatusSnapshot(_tmpEvent,_tmpPlansCollection,_tmpCutoversCollection,_tmpCleanupCollection,_tmpJobsCollection));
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Emits, on each change to plans, events or update jobs, how many plans are neither cancelled
  // nor claimed but no longer fit a live registration.
  @Override
  public Flow<Integer> observeOrphanedAlarmCleanupCount() {
    // The LEFT JOIN keeps plans whose registration is gone, and `e.registrationId IS NULL` counts
    // them. Otherwise a plan counts if its event is disabled, ends before it begins, has an
    // unrecognised progress, has an update job in DB_COMMITTED, OS_PENDING or RETRYABLE, or sits
    // at another scheduleRevision. Example: a plan at revision 3 under an event now at 4 is
    // counted.
    final String _sql = "SELECT COUNT(*) FROM alarm_reservation_plans ap LEFT JOIN registered_events e ON e.registrationId=ap.registrationId WHERE ap.cancelRequested=0 AND ap.deliveryClaimed=0 AND (e.registrationId IS NULL OR e.isEnabled=0 OR e.endMillis < e.beginMillis OR e.alarmProgress NOT IN ('PENDING', 'RINGING', 'SNOOZED', 'COMPLETED') OR EXISTS (SELECT 1 FROM calendar_update_jobs j WHERE j.registrationId=e.registrationId AND j.state IN ('DB_COMMITTED','OS_PENDING','RETRYABLE')) OR e.scheduleRevision<>ap.scheduleRevision)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(__db, false, new String[] {"alarm_reservation_plans", "registered_events", "calendar_update_jobs"}, new Callable<Integer>() {
      @Override
      @NonNull
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _result;
          // COUNT(*) always yields exactly one row, so the 0 fallback is reached only if the
          // cursor is unexpectedly empty.
          if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
          } else {
            _result = 0;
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

  // Returns an empty list because every column here maps straight to a primitive, String or boxed
  // type, so no type converters are required.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds a RegisteredEvent from the cursor's current row. Callers must have positioned the
  // cursor on a row before calling it.
  @NonNull
  private RegisteredEvent __entityCursorConverter_comExampleYobirinRegisteredEvent(@NonNull final Cursor cursor) {
    // Column indexes are looked up by name for every row converted. A result missing any of these
    // columns makes getColumnIndexOrThrow throw rather than return a half-filled entity.
    final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
    final int _cursorIndexOfBeginMillis = CursorUtil.getColumnIndexOrThrow(cursor, "beginMillis");
    final int _cursorIndexOfEndMillis = CursorUtil.getColumnIndexOrThrow(cursor, "endMillis");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
    final int _cursorIndexOfIsAllDay = CursorUtil.getColumnIndexOrThrow(cursor, "isAllDay");
    final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "isEnabled");
    final int _cursorIndexOfSortMillis = CursorUtil.getColumnIndexOrThrow(cursor, "sortMillis");
    final int _cursorIndexOfExpiresAtMillis = CursorUtil.getColumnIndexOrThrow(cursor, "expiresAtMillis");
    final int _cursorIndexOfSoundEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "soundEnabled");
    final int _cursorIndexOfVibrationEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "vibrationEnabled");
    final int _cursorIndexOfAlarmProgress = CursorUtil.getColumnIndexOrThrow(cursor, "alarmProgress");
    final int _cursorIndexOfSnoozeAtMillis = CursorUtil.getColumnIndexOrThrow(cursor, "snoozeAtMillis");
    final int _cursorIndexOfDayBeforeEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "dayBeforeEnabled");
    final int _cursorIndexOfAlarmEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "alarmEnabled");
    final int _cursorIndexOfDayBeforeDelivered = CursorUtil.getColumnIndexOrThrow(cursor, "dayBeforeDelivered");
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfSourceSeriesEventId = CursorUtil.getColumnIndexOrThrow(cursor, "sourceSeriesEventId");
    final int _cursorIndexOfSourceOriginalInstanceTime = CursorUtil.getColumnIndexOrThrow(cursor, "sourceOriginalInstanceTime");
    final int _cursorIndexOfSourceOriginalAllDay = CursorUtil.getColumnIndexOrThrow(cursor, "sourceOriginalAllDay");
    final int _cursorIndexOfSourceOccurrenceKey = CursorUtil.getColumnIndexOrThrow(cursor, "sourceOccurrenceKey");
    final int _cursorIndexOfSourceIdentityState = CursorUtil.getColumnIndexOrThrow(cursor, "sourceIdentityState");
    final int _cursorIndexOfScheduleRevision = CursorUtil.getColumnIndexOrThrow(cursor, "scheduleRevision");
    final long _tmpCalendarId;
    _tmpCalendarId = cursor.getLong(_cursorIndexOfCalendarId);
    final long _tmpEventId;
    _tmpEventId = cursor.getLong(_cursorIndexOfEventId);
    final long _tmpBeginMillis;
    _tmpBeginMillis = cursor.getLong(_cursorIndexOfBeginMillis);
    final long _tmpEndMillis;
    _tmpEndMillis = cursor.getLong(_cursorIndexOfEndMillis);
    final String _tmpTitle;
    _tmpTitle = cursor.getString(_cursorIndexOfTitle);
    final boolean _tmpIsAllDay;
    final int _tmp;
    _tmp = cursor.getInt(_cursorIndexOfIsAllDay);
    // Any nonzero integer counts as true. This matches the 0/1 encoding the inserter writes.
    _tmpIsAllDay = _tmp != 0;
    final boolean _tmpIsEnabled;
    final int _tmp_1;
    _tmp_1 = cursor.getInt(_cursorIndexOfIsEnabled);
    _tmpIsEnabled = _tmp_1 != 0;
    final long _tmpSortMillis;
    _tmpSortMillis = cursor.getLong(_cursorIndexOfSortMillis);
    final long _tmpExpiresAtMillis;
    _tmpExpiresAtMillis = cursor.getLong(_cursorIndexOfExpiresAtMillis);
    final boolean _tmpSoundEnabled;
    final int _tmp_2;
    _tmp_2 = cursor.getInt(_cursorIndexOfSoundEnabled);
    _tmpSoundEnabled = _tmp_2 != 0;
    final boolean _tmpVibrationEnabled;
    final int _tmp_3;
    _tmp_3 = cursor.getInt(_cursorIndexOfVibrationEnabled);
    _tmpVibrationEnabled = _tmp_3 != 0;
    final String _tmpAlarmProgress;
    _tmpAlarmProgress = cursor.getString(_cursorIndexOfAlarmProgress);
    final long _tmpSnoozeAtMillis;
    _tmpSnoozeAtMillis = cursor.getLong(_cursorIndexOfSnoozeAtMillis);
    final boolean _tmpDayBeforeEnabled;
    final int _tmp_4;
    _tmp_4 = cursor.getInt(_cursorIndexOfDayBeforeEnabled);
    _tmpDayBeforeEnabled = _tmp_4 != 0;
    final boolean _tmpAlarmEnabled;
    final int _tmp_5;
    _tmp_5 = cursor.getInt(_cursorIndexOfAlarmEnabled);
    _tmpAlarmEnabled = _tmp_5 != 0;
    final boolean _tmpDayBeforeDelivered;
    final int _tmp_6;
    _tmp_6 = cursor.getInt(_cursorIndexOfDayBeforeDelivered);
    _tmpDayBeforeDelivered = _tmp_6 != 0;
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final Long _tmpSourceSeriesEventId;
    if (cursor.isNull(_cursorIndexOfSourceSeriesEventId)) {
      _tmpSourceSeriesEventId = null;
    } else {
      // An SQL NULL yields null rather than getLong's 0, so a missing series id stays
      // distinguishable from id 0.
      _tmpSourceSeriesEventId = cursor.getLong(_cursorIndexOfSourceSeriesEventId);
    }
    final Long _tmpSourceOriginalInstanceTime;
    if (cursor.isNull(_cursorIndexOfSourceOriginalInstanceTime)) {
      _tmpSourceOriginalInstanceTime = null;
    } else {
      _tmpSourceOriginalInstanceTime = cursor.getLong(_cursorIndexOfSourceOriginalInstanceTime);
    }
    final Boolean _tmpSourceOriginalAllDay;
    final Integer _tmp_7;
    if (cursor.isNull(_cursorIndexOfSourceOriginalAllDay)) {
      _tmp_7 = null;
    } else {
      _tmp_7 = cursor.getInt(_cursorIndexOfSourceOriginalAllDay);
    }
    // Three-way decode: NULL gives null, 0 gives false, and any other value gives true.
    _tmpSourceOriginalAllDay = _tmp_7 == null ? null : _tmp_7 != 0;
    final String _tmpSourceOccurrenceKey;
    if (cursor.isNull(_cursorIndexOfSourceOccurrenceKey)) {
      _tmpSourceOccurrenceKey = null;
    } else {
      _tmpSourceOccurrenceKey = cursor.getString(_cursorIndexOfSourceOccurrenceKey);
    }
    final String _tmpSourceIdentityState;
    _tmpSourceIdentityState = cursor.getString(_cursorIndexOfSourceIdentityState);
    final long _tmpScheduleRevision;
    _tmpScheduleRevision = cursor.getLong(_cursorIndexOfScheduleRevision);
    return new RegisteredEvent(_tmpCalendarId,_tmpEventId,_tmpBeginMillis,_tmpEndMillis,_tmpTitle,_tmpIsAllDay,_tmpIsEnabled,_tmpSortMillis,_tmpExpiresAtMillis,_tmpSoundEnabled,_tmpVibrationEnabled,_tmpAlarmProgress,_tmpSnoozeAtMillis,_tmpDayBeforeEnabled,_tmpAlarmEnabled,_tmpDayBeforeDelivered,_tmpRegistrationId,_tmpSourceSeriesEventId,_tmpSourceOriginalInstanceTime,_tmpSourceOriginalAllDay,_tmpSourceOccurrenceKey,_tmpSourceIdentityState,_tmpScheduleRevision);
  }

  // Builds a plan from the current row. getRingingControlPlans also calls it on `SELECT p.*` rows,
  // which carry only plan columns, so every name below resolves.
  @NonNull
  private AlarmReservationPlan __entityCursorConverter_comExampleYobirinAlarmReservationPlan(@NonNull final Cursor cursor) {
    final int _cursorIndexOfPlanId = CursorUtil.getColumnIndexOrThrow(cursor, "planId");
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfReminderType = CursorUtil.getColumnIndexOrThrow(cursor, "reminderType");
    final int _cursorIndexOfScheduleRevision = CursorUtil.getColumnIndexOrThrow(cursor, "scheduleRevision");
    final int _cursorIndexOfTriggerAtMillis = CursorUtil.getColumnIndexOrThrow(cursor, "triggerAtMillis");
    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
    final int _cursorIndexOfDeliveryClaimed = CursorUtil.getColumnIndexOrThrow(cursor, "deliveryClaimed");
    final int _cursorIndexOfCancelRequested = CursorUtil.getColumnIndexOrThrow(cursor, "cancelRequested");
    final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(cursor, "lastError");
    final String _tmpPlanId;
    _tmpPlanId = cursor.getString(_cursorIndexOfPlanId);
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final String _tmpReminderType;
    _tmpReminderType = cursor.getString(_cursorIndexOfReminderType);
    final long _tmpScheduleRevision;
    _tmpScheduleRevision = cursor.getLong(_cursorIndexOfScheduleRevision);
    final long _tmpTriggerAtMillis;
    _tmpTriggerAtMillis = cursor.getLong(_cursorIndexOfTriggerAtMillis);
    final String _tmpState;
    _tmpState = cursor.getString(_cursorIndexOfState);
    final boolean _tmpDeliveryClaimed;
    final int _tmp;
    _tmp = cursor.getInt(_cursorIndexOfDeliveryClaimed);
    _tmpDeliveryClaimed = _tmp != 0;
    final boolean _tmpCancelRequested;
    final int _tmp_1;
    _tmp_1 = cursor.getInt(_cursorIndexOfCancelRequested);
    _tmpCancelRequested = _tmp_1 != 0;
    final String _tmpLastError;
    // A NULL lastError comes back as null, which is the value compareAndSetOsResult callers pass
    // back as their expected error.
    if (cursor.isNull(_cursorIndexOfLastError)) {
      _tmpLastError = null;
    } else {
      _tmpLastError = cursor.getString(_cursorIndexOfLastError);
    }
    return new AlarmReservationPlan(_tmpPlanId,_tmpRegistrationId,_tmpReminderType,_tmpScheduleRevision,_tmpTriggerAtMillis,_tmpState,_tmpDeliveryClaimed,_tmpCancelRequested,_tmpLastError);
  }

  // Builds a cutover from the current row, with lastError kept null when it is SQL NULL.
  @NonNull
  private AlarmCutover __entityCursorConverter_comExampleYobirinAlarmCutover(@NonNull final Cursor cursor) {
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
    final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(cursor, "lastError");
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final String _tmpState;
    _tmpState = cursor.getString(_cursorIndexOfState);
    final String _tmpLastError;
    if (cursor.isNull(_cursorIndexOfLastError)) {
      _tmpLastError = null;
    } else {
      _tmpLastError = cursor.getString(_cursorIndexOfLastError);
    }
    return new AlarmCutover(_tmpRegistrationId,_tmpState,_tmpLastError);
  }

  // Builds a cleanup row, decoding invalidated from its integer form.
  @NonNull
  private LegacyAlarmCleanup __entityCursorConverter_comExampleYobirinLegacyAlarmCleanup(@NonNull final Cursor cursor) {
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
    final int _cursorIndexOfBeginMillis = CursorUtil.getColumnIndexOrThrow(cursor, "beginMillis");
    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
    final int _cursorIndexOfInvalidated = CursorUtil.getColumnIndexOrThrow(cursor, "invalidated");
    final int _cursorIndexOfLastError = CursorUtil.getColumnIndexOrThrow(cursor, "lastError");
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final long _tmpCalendarId;
    _tmpCalendarId = cursor.getLong(_cursorIndexOfCalendarId);
    final long _tmpEventId;
    _tmpEventId = cursor.getLong(_cursorIndexOfEventId);
    final long _tmpBeginMillis;
    _tmpBeginMillis = cursor.getLong(_cursorIndexOfBeginMillis);
    final String _tmpState;
    _tmpState = cursor.getString(_cursorIndexOfState);
    final boolean _tmpInvalidated;
    final int _tmp;
    _tmp = cursor.getInt(_cursorIndexOfInvalidated);
    _tmpInvalidated = _tmp != 0;
    final String _tmpLastError;
    if (cursor.isNull(_cursorIndexOfLastError)) {
      _tmpLastError = null;
    } else {
      _tmpLastError = cursor.getString(_cursorIndexOfLastError);
    }
    return new LegacyAlarmCleanup(_tmpRegistrationId,_tmpCalendarId,_tmpEventId,_tmpBeginMillis,_tmpState,_tmpInvalidated,_tmpLastError);
  }

  // Builds a migration row. All of its columns are read as non-null.
  @NonNull
  private LegacyAlarmMigration __entityCursorConverter_comExampleYobirinLegacyAlarmMigration(@NonNull final Cursor cursor) {
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
    final int _cursorIndexOfBeginMillis = CursorUtil.getColumnIndexOrThrow(cursor, "beginMillis");
    final int _cursorIndexOfPhase = CursorUtil.getColumnIndexOrThrow(cursor, "phase");
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final long _tmpCalendarId;
    _tmpCalendarId = cursor.getLong(_cursorIndexOfCalendarId);
    final long _tmpEventId;
    _tmpEventId = cursor.getLong(_cursorIndexOfEventId);
    final long _tmpBeginMillis;
    _tmpBeginMillis = cursor.getLong(_cursorIndexOfBeginMillis);
    final String _tmpPhase;
    _tmpPhase = cursor.getString(_cursorIndexOfPhase);
    return new LegacyAlarmMigration(_tmpRegistrationId,_tmpCalendarId,_tmpEventId,_tmpBeginMillis,_tmpPhase);
  }

  // Builds the follow-settings row. id is read as an int and generation as a long, to match the
  // inserter's bindings.
  @NonNull
  private CalendarFollowSettings __entityCursorConverter_comExampleYobirinCalendarFollowSettings(@NonNull final Cursor cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(cursor, "enabled");
    final int _cursorIndexOfGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "generation");
    final int _tmpId;
    _tmpId = cursor.getInt(_cursorIndexOfId);
    final boolean _tmpEnabled;
    final int _tmp;
    _tmp = cursor.getInt(_cursorIndexOfEnabled);
    _tmpEnabled = _tmp != 0;
    final long _tmpGeneration;
    _tmpGeneration = cursor.getLong(_cursorIndexOfGeneration);
    return new CalendarFollowSettings(_tmpId,_tmpEnabled,_tmpGeneration);
  }

  // Builds a reconciliation record. Only the first six columns are always present, and every later
  // column maps SQL NULL to null.
  @NonNull
  private CalendarReconciliationRecord __entityCursorConverter_comExampleYobirinCalendarReconciliationRecord(@NonNull final Cursor cursor) {
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfScheduleRevision = CursorUtil.getColumnIndexOrThrow(cursor, "scheduleRevision");
    final int _cursorIndexOfSettingsGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "settingsGeneration");
    final int _cursorIndexOfIdentityState = CursorUtil.getColumnIndexOrThrow(cursor, "identityState");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
    final int _cursorIndexOfDeferredReason = CursorUtil.getColumnIndexOrThrow(cursor, "deferredReason");
    final int _cursorIndexOfLastAttemptMillis = CursorUtil.getColumnIndexOrThrow(cursor, "lastAttemptMillis");
    final int _cursorIndexOfLastSuccessMillis = CursorUtil.getColumnIndexOrThrow(cursor, "lastSuccessMillis");
    final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(cursor, "accountName");
    final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(cursor, "accountType");
    final int _cursorIndexOfCalendarSyncId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarSyncId");
    final int _cursorIndexOfObservedEventId = CursorUtil.getColumnIndexOrThrow(cursor, "observedEventId");
    final int _cursorIndexOfSourceUid = CursorUtil.getColumnIndexOrThrow(cursor, "sourceUid");
    final int _cursorIndexOfSourceSyncId = CursorUtil.getColumnIndexOrThrow(cursor, "sourceSyncId");
    final int _cursorIndexOfOriginalSyncId = CursorUtil.getColumnIndexOrThrow(cursor, "originalSyncId");
    final int _cursorIndexOfOriginalId = CursorUtil.getColumnIndexOrThrow(cursor, "originalId");
    final int _cursorIndexOfOriginalInstanceTime = CursorUtil.getColumnIndexOrThrow(cursor, "originalInstanceTime");
    final int _cursorIndexOfOriginalAllDay = CursorUtil.getColumnIndexOrThrow(cursor, "originalAllDay");
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final long _tmpScheduleRevision;
    _tmpScheduleRevision = cursor.getLong(_cursorIndexOfScheduleRevision);
    final long _tmpSettingsGeneration;
    _tmpSettingsGeneration = cursor.getLong(_cursorIndexOfSettingsGeneration);
    final String _tmpIdentityState;
    _tmpIdentityState = cursor.getString(_cursorIndexOfIdentityState);
    final String _tmpStatus;
    _tmpStatus = cursor.getString(_cursorIndexOfStatus);
    final String _tmpDeferredReason;
    _tmpDeferredReason = cursor.getString(_cursorIndexOfDeferredReason);
    final Long _tmpLastAttemptMillis;
    if (cursor.isNull(_cursorIndexOfLastAttemptMillis)) {
      _tmpLastAttemptMillis = null;
    } else {
      _tmpLastAttemptMillis = cursor.getLong(_cursorIndexOfLastAttemptMillis);
    }
    final Long _tmpLastSuccessMillis;
    if (cursor.isNull(_cursorIndexOfLastSuccessMillis)) {
      _tmpLastSuccessMillis = null;
    } else {
      _tmpLastSuccessMillis = cursor.getLong(_cursorIndexOfLastSuccessMillis);
    }
    final String _tmpAccountName;
    if (cursor.isNull(_cursorIndexOfAccountName)) {
      _tmpAccountName = null;
    } else {
      _tmpAccountName = cursor.getString(_cursorIndexOfAccountName);
    }
    final String _tmpAccountType;
    if (cursor.isNull(_cursorIndexOfAccountType)) {
      _tmpAccountType = null;
    } else {
      _tmpAccountType = cursor.getString(_cursorIndexOfAccountType);
    }
    final String _tmpCalendarSyncId;
    if (cursor.isNull(_cursorIndexOfCalendarSyncId)) {
      _tmpCalendarSyncId = null;
    } else {
      _tmpCalendarSyncId = cursor.getString(_cursorIndexOfCalendarSyncId);
    }
    final Long _tmpObservedEventId;
    if (cursor.isNull(_cursorIndexOfObservedEventId)) {
      _tmpObservedEventId = null;
    } else {
      _tmpObservedEventId = cursor.getLong(_cursorIndexOfObservedEventId);
    }
    final String _tmpSourceUid;
    if (cursor.isNull(_cursorIndexOfSourceUid)) {
      _tmpSourceUid = null;
    } else {
      _tmpSourceUid = cursor.getString(_cursorIndexOfSourceUid);
    }
    final String _tmpSourceSyncId;
    if (cursor.isNull(_cursorIndexOfSourceSyncId)) {
      _tmpSourceSyncId = null;
    } else {
      _tmpSourceSyncId = cursor.getString(_cursorIndexOfSourceSyncId);
    }
    final String _tmpOriginalSyncId;
    if (cursor.isNull(_cursorIndexOfOriginalSyncId)) {
      _tmpOriginalSyncId = null;
    } else {
      _tmpOriginalSyncId = cursor.getString(_cursorIndexOfOriginalSyncId);
    }
    final Long _tmpOriginalId;
    if (cursor.isNull(_cursorIndexOfOriginalId)) {
      _tmpOriginalId = null;
    } else {
      _tmpOriginalId = cursor.getLong(_cursorIndexOfOriginalId);
    }
    final Long _tmpOriginalInstanceTime;
    if (cursor.isNull(_cursorIndexOfOriginalInstanceTime)) {
      _tmpOriginalInstanceTime = null;
    } else {
      _tmpOriginalInstanceTime = cursor.getLong(_cursorIndexOfOriginalInstanceTime);
    }
    final Boolean _tmpOriginalAllDay;
    final Integer _tmp;
    if (cursor.isNull(_cursorIndexOfOriginalAllDay)) {
      _tmp = null;
    } else {
      _tmp = cursor.getInt(_cursorIndexOfOriginalAllDay);
    }
    // Three-way decode of originalAllDay, mirroring the nullable Integer used when it is written.
    _tmpOriginalAllDay = _tmp == null ? null : _tmp != 0;
    return new CalendarReconciliationRecord(_tmpRegistrationId,_tmpScheduleRevision,_tmpSettingsGeneration,_tmpIdentityState,_tmpStatus,_tmpDeferredReason,_tmpLastAttemptMillis,_tmpLastSuccessMillis,_tmpAccountName,_tmpAccountType,_tmpCalendarSyncId,_tmpObservedEventId,_tmpSourceUid,_tmpSourceSyncId,_tmpOriginalSyncId,_tmpOriginalId,_tmpOriginalInstanceTime,_tmpOriginalAllDay);
  }

  // Builds a baseline. snapshotAllDay is decoded as a plain boolean, while originalAllDay keeps
  // its null state.
  @NonNull
  private CalendarRegistrationBaseline __entityCursorConverter_comExampleYobirinCalendarRegistrationBaseline(@NonNull final Cursor cursor) {
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
    final int _cursorIndexOfEventId = CursorUtil.getColumnIndexOrThrow(cursor, "eventId");
    final int _cursorIndexOfCapturedAtMillis = CursorUtil.getColumnIndexOrThrow(cursor, "capturedAtMillis");
    final int _cursorIndexOfSnapshotTitle = CursorUtil.getColumnIndexOrThrow(cursor, "snapshotTitle");
    final int _cursorIndexOfSnapshotBeginMillis = CursorUtil.getColumnIndexOrThrow(cursor, "snapshotBeginMillis");
    final int _cursorIndexOfSnapshotEndMillis = CursorUtil.getColumnIndexOrThrow(cursor, "snapshotEndMillis");
    final int _cursorIndexOfSnapshotAllDay = CursorUtil.getColumnIndexOrThrow(cursor, "snapshotAllDay");
    final int _cursorIndexOfSourceKind = CursorUtil.getColumnIndexOrThrow(cursor, "sourceKind");
    final int _cursorIndexOfEvidenceLevel = CursorUtil.getColumnIndexOrThrow(cursor, "evidenceLevel");
    final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(cursor, "reason");
    final int _cursorIndexOfAccountName = CursorUtil.getColumnIndexOrThrow(cursor, "accountName");
    final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(cursor, "accountType");
    final int _cursorIndexOfCalendarSyncId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarSyncId");
    final int _cursorIndexOfSourceUid = CursorUtil.getColumnIndexOrThrow(cursor, "sourceUid");
    final int _cursorIndexOfSourceSyncId = CursorUtil.getColumnIndexOrThrow(cursor, "sourceSyncId");
    final int _cursorIndexOfOriginalSyncId = CursorUtil.getColumnIndexOrThrow(cursor, "originalSyncId");
    final int _cursorIndexOfOriginalId = CursorUtil.getColumnIndexOrThrow(cursor, "originalId");
    final int _cursorIndexOfOriginalInstanceTime = CursorUtil.getColumnIndexOrThrow(cursor, "originalInstanceTime");
    final int _cursorIndexOfOriginalAllDay = CursorUtil.getColumnIndexOrThrow(cursor, "originalAllDay");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final long _tmpCalendarId;
    _tmpCalendarId = cursor.getLong(_cursorIndexOfCalendarId);
    final long _tmpEventId;
    _tmpEventId = cursor.getLong(_cursorIndexOfEventId);
    final long _tmpCapturedAtMillis;
    _tmpCapturedAtMillis = cursor.getLong(_cursorIndexOfCapturedAtMillis);
    final String _tmpSnapshotTitle;
    _tmpSnapshotTitle = cursor.getString(_cursorIndexOfSnapshotTitle);
    final long _tmpSnapshotBeginMillis;
    _tmpSnapshotBeginMillis = cursor.getLong(_cursorIndexOfSnapshotBeginMillis);
    final long _tmpSnapshotEndMillis;
    _tmpSnapshotEndMillis = cursor.getLong(_cursorIndexOfSnapshotEndMillis);
    final boolean _tmpSnapshotAllDay;
    final int _tmp;
    _tmp = cursor.getInt(_cursorIndexOfSnapshotAllDay);
    _tmpSnapshotAllDay = _tmp != 0;
    final String _tmpSourceKind;
    _tmpSourceKind = cursor.getString(_cursorIndexOfSourceKind);
    final String _tmpEvidenceLevel;
    _tmpEvidenceLevel = cursor.getString(_cursorIndexOfEvidenceLevel);
    final String _tmpReason;
    _tmpReason = cursor.getString(_cursorIndexOfReason);
    final String _tmpAccountName;
    if (cursor.isNull(_cursorIndexOfAccountName)) {
      _tmpAccountName = null;
    } else {
      _tmpAccountName = cursor.getString(_cursorIndexOfAccountName);
    }
    final String _tmpAccountType;
    if (cursor.isNull(_cursorIndexOfAccountType)) {
      _tmpAccountType = null;
    } else {
      _tmpAccountType = cursor.getString(_cursorIndexOfAccountType);
    }
    final String _tmpCalendarSyncId;
    if (cursor.isNull(_cursorIndexOfCalendarSyncId)) {
      _tmpCalendarSyncId = null;
    } else {
      _tmpCalendarSyncId = cursor.getString(_cursorIndexOfCalendarSyncId);
    }
    final String _tmpSourceUid;
    if (cursor.isNull(_cursorIndexOfSourceUid)) {
      _tmpSourceUid = null;
    } else {
      _tmpSourceUid = cursor.getString(_cursorIndexOfSourceUid);
    }
    final String _tmpSourceSyncId;
    if (cursor.isNull(_cursorIndexOfSourceSyncId)) {
      _tmpSourceSyncId = null;
    } else {
      _tmpSourceSyncId = cursor.getString(_cursorIndexOfSourceSyncId);
    }
    final String _tmpOriginalSyncId;
    if (cursor.isNull(_cursorIndexOfOriginalSyncId)) {
      _tmpOriginalSyncId = null;
    } else {
      _tmpOriginalSyncId = cursor.getString(_cursorIndexOfOriginalSyncId);
    }
    final Long _tmpOriginalId;
    if (cursor.isNull(_cursorIndexOfOriginalId)) {
      _tmpOriginalId = null;
    } else {
      _tmpOriginalId = cursor.getLong(_cursorIndexOfOriginalId);
    }
    final Long _tmpOriginalInstanceTime;
    if (cursor.isNull(_cursorIndexOfOriginalInstanceTime)) {
      _tmpOriginalInstanceTime = null;
    } else {
      _tmpOriginalInstanceTime = cursor.getLong(_cursorIndexOfOriginalInstanceTime);
    }
    final Boolean _tmpOriginalAllDay;
    final Integer _tmp_1;
    if (cursor.isNull(_cursorIndexOfOriginalAllDay)) {
      _tmp_1 = null;
    } else {
      _tmp_1 = cursor.getInt(_cursorIndexOfOriginalAllDay);
    }
    _tmpOriginalAllDay = _tmp_1 == null ? null : _tmp_1 != 0;
    final String _tmpStatus;
    _tmpStatus = cursor.getString(_cursorIndexOfStatus);
    return new CalendarRegistrationBaseline(_tmpRegistrationId,_tmpCalendarId,_tmpEventId,_tmpCapturedAtMillis,_tmpSnapshotTitle,_tmpSnapshotBeginMillis,_tmpSnapshotEndMillis,_tmpSnapshotAllDay,_tmpSourceKind,_tmpEvidenceLevel,_tmpReason,_tmpAccountName,_tmpAccountType,_tmpCalendarSyncId,_tmpSourceUid,_tmpSourceSyncId,_tmpOriginalSyncId,_tmpOriginalId,_tmpOriginalInstanceTime,_tmpOriginalAllDay,_tmpStatus);
  }

  // Builds an update job from the current row. In this class it is used only by the relation fetch
  // for observeAlarmStatus, since no method here writes calendar_update_jobs.
  @NonNull
  private CalendarUpdateJob __entityCursorConverter_comExampleYobirinCalendarUpdateJob(@NonNull final Cursor cursor) {
    final int _cursorIndexOfUpdateId = CursorUtil.getColumnIndexOrThrow(cursor, "updateId");
    final int _cursorIndexOfRegistrationId = CursorUtil.getColumnIndexOrThrow(cursor, "registrationId");
    final int _cursorIndexOfCalendarId = CursorUtil.getColumnIndexOrThrow(cursor, "calendarId");
    final int _cursorIndexOfExpectedContentVersion = CursorUtil.getColumnIndexOrThrow(cursor, "expectedContentVersion");
    final int _cursorIndexOfExpectedScheduleRevision = CursorUtil.getColumnIndexOrThrow(cursor, "expectedScheduleRevision");
    final int _cursorIndexOfExpectedSettingsGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "expectedSettingsGeneration");
    final int _cursorIndexOfExpectedScopeEpoch = CursorUtil.getColumnIndexOrThrow(cursor, "expectedScopeEpoch");
    final int _cursorIndexOfExpectedRegistrationFingerprint = CursorUtil.getColumnIndexOrThrow(cursor, "expectedRegistrationFingerprint");
    final int _cursorIndexOfExpectedBaselineFingerprint = CursorUtil.getColumnIndexOrThrow(cursor, "expectedBaselineFingerprint");
    final int _cursorIndexOfTargetTitle = CursorUtil.getColumnIndexOrThrow(cursor, "targetTitle");
    final int _cursorIndexOfTargetBeginMillis = CursorUtil.getColumnIndexOrThrow(cursor, "targetBeginMillis");
    final int _cursorIndexOfTargetEndMillis = CursorUtil.getColumnIndexOrThrow(cursor, "targetEndMillis");
    final int _cursorIndexOfPlannedScheduleRevision = CursorUtil.getColumnIndexOrThrow(cursor, "plannedScheduleRevision");
    final int _cursorIndexOfPlannedContentVersion = CursorUtil.getColumnIndexOrThrow(cursor, "plannedContentVersion");
    final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(cursor, "state");
    final int _cursorIndexOfReason = CursorUtil.getColumnIndexOrThrow(cursor, "reason");
    final int _cursorIndexOfCreatedAtMillis = CursorUtil.getColumnIndexOrThrow(cursor, "createdAtMillis");
    final String _tmpUpdateId;
    _tmpUpdateId = cursor.getString(_cursorIndexOfUpdateId);
    final String _tmpRegistrationId;
    _tmpRegistrationId = cursor.getString(_cursorIndexOfRegistrationId);
    final long _tmpCalendarId;
    _tmpCalendarId = cursor.getLong(_cursorIndexOfCalendarId);
    final long _tmpExpectedContentVersion;
    _tmpExpectedContentVersion = cursor.getLong(_cursorIndexOfExpectedContentVersion);
    final long _tmpExpectedScheduleRevision;
    _tmpExpectedScheduleRevision = cursor.getLong(_cursorIndexOfExpectedScheduleRevision);
    final long _tmpExpectedSettingsGeneration;
    _tmpExpectedSettingsGeneration = cursor.getLong(_cursorIndexOfExpectedSettingsGeneration);
    final long _tmpExpectedScopeEpoch;
    _tmpExpectedScopeEpoch = cursor.getLong(_cursorIndexOfExpectedScopeEpoch);
    final String _tmpExpectedRegistrationFingerprint;
    _tmpExpectedRegistrationFingerprint = cursor.getString(_cursorIndexOfExpectedRegistrationFingerprint);
    final String _tmpExpectedBaselineFingerprint;
    _tmpExpectedBaselineFingerprint = cursor.getString(_cursorIndexOfExpectedBaselineFingerprint);
    final String _tmpTargetTitle;
    _tmpTargetTitle = cursor.getString(_cursorIndexOfTargetTitle);
    final long _tmpTargetBeginMillis;
    _tmpTargetBeginMillis = cursor.getLong(_cursorIndexOfTargetBeginMillis);
    final long _tmpTargetEndMillis;
    _tmpTargetEndMillis = cursor.getLong(_cursorIndexOfTargetEndMillis);
    final long _tmpPlannedScheduleRevision;
    _tmpPlannedScheduleRevision = cursor.getLong(_cursorIndexOfPlannedScheduleRevision);
    final long _tmpPlannedContentVersion;
    _tmpPlannedContentVersion = cursor.getLong(_cursorIndexOfPlannedContentVersion);
    final String _tmpState;
    _tmpState = cursor.getString(_cursorIndexOfState);
    final String _tmpReason;
    // reason is the job's only nullable column, so SQL NULL stays null here.
    if (cursor.isNull(_cursorIndexOfReason)) {
      _tmpReason = null;
    } else {
      _tmpReason = cursor.getString(_cursorIndexOfReason);
    }
    final long _tmpCreatedAtMillis;
    _tmpCreatedAtMillis = cursor.getLong(_cursorIndexOfCreatedAtMillis);
    return new CalendarUpdateJob(_tmpUpdateId,_tmpRegistrationId,_tmpCalendarId,_tmpExpectedContentVersion,_tmpExpectedScheduleRevision,_tmpExpectedSettingsGeneration,_tmpExpectedScopeEpoch,_tmpExpectedRegistrationFingerprint,_tmpExpectedBaselineFingerprint,_tmpTargetTitle,_tmpTargetBeginMillis,_tmpTargetEndMillis,_tmpPlannedScheduleRevision,_tmpPlannedContentVersion,_tmpState,_tmpReason,_tmpCreatedAtMillis);
  }

  // Fills the given map's lists with plans whose registrationId is a key of the map. The map is
  // changed in place, and nothing is returned.
  private void __fetchRelationshipalarmreservationplansAscomExampleYobirinAlarmReservationPlan(@NonNull final HashMap<String, ArrayList<AlarmReservationPlan>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no events there are no keys, so the method returns before building a query with an
    // empty IN list.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // When the key count exceeds Room's bind-parameter limit, RelationUtil splits the map into
    // smaller maps and calls this method back once for each, so no single query carries too many
    // placeholders.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshipalarmreservationplansAscomExampleYobirinAlarmReservationPlan(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds `... IN (?,?,...)` with one placeholder per key. The query object is acquired with
    // that exact count.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `alarm_reservation_plans` WHERE `registrationId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Keys are bound in the key set's iteration order. The order does not matter, because each
    // result row is routed back by its own registrationId.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      while (_cursor.moveToNext()) {
        final ArrayList<AlarmReservationPlan> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        // The null check skips any row whose key has no list in the map, so stray rows are dropped
        // instead of causing an error.
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comExampleYobirinAlarmReservationPlan(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads cutovers for the map's keys, with the same empty-map, chunking and IN-query steps as the
  // plan fetch.
  private void __fetchRelationshipalarmcutoversAscomExampleYobirinAlarmCutover(@NonNull final HashMap<String, ArrayList<AlarmCutover>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshipalarmcutoversAscomExampleYobirinAlarmCutover(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `alarm_cutovers` WHERE `registrationId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      while (_cursor.moveToNext()) {
        final ArrayList<AlarmCutover> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comExampleYobirinAlarmCutover(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads cleanup rows for the map's keys. A registration can have several rows, one per
  // occurrence, and all of them land in its list.
  private void __fetchRelationshiplegacyalarmcleanupAscomExampleYobirinLegacyAlarmCleanup(@NonNull final HashMap<String, ArrayList<LegacyAlarmCleanup>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshiplegacyalarmcleanupAscomExampleYobirinLegacyAlarmCleanup(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `legacy_alarm_cleanup` WHERE `registrationId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      while (_cursor.moveToNext()) {
        final ArrayList<LegacyAlarmCleanup> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comExampleYobirinLegacyAlarmCleanup(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads calendar update jobs for the map's keys, so each snapshot can include the jobs of its
  // registration.
  private void __fetchRelationshipcalendarupdatejobsAscomExampleYobirinCalendarUpdateJob(@NonNull final HashMap<String, ArrayList<CalendarUpdateJob>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchHashMap(_map, true, (map) -> {
        __fetchRelationshipcalendarupdatejobsAscomExampleYobirinCalendarUpdateJob(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM `calendar_update_jobs` WHERE `registrationId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationId");
      while (_cursor.moveToNext()) {
        final ArrayList<CalendarUpdateJob> _tmpRelation = _map.get(_cursor.getString(_itemKeyIndex));
        if (_tmpRelation != null) {
          _tmpRelation.add(__entityCursorConverter_comExampleYobirinCalendarUpdateJob(_cursor));
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Runs the interface's insertAll body inside one withTransaction block. The DAO calls it makes
  // join that transaction, and an exception rolls all of them back together.
  @Override
  public Object insertAll(final List<RegisteredEvent> events, final Continuation<? super List<Long>> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.insertAll(events, __cont), $completion);
  }

  // Runs insertAllWithBaselines as one transaction, so the event inserts and baseline inserts are
  // committed together or not at all.
  @Override
  public Object insertAllWithBaselines(final List<RegisteredEvent> events, final List<CalendarRegistrationBaseline> baselines, final Continuation<? super List<Long>> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.insertAllWithBaselines(events, baselines, __cont), $completion);
  }

  // Runs the interface's deleteByRegistrationId body atomically, so its writes across tables
  // commit or roll back together.
  @Override
  public Object deleteByRegistrationId(final String registrationId, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.deleteByRegistrationId(registrationId, __cont), $completion);
  }

  // Runs the identity-keyed delete body inside one transaction.
  @Override
  public Object delete(final long calendarId, final long eventId, final long beginMillis, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.delete(calendarId, eventId, beginMillis, __cont), $completion);
  }

  // Runs deleteAllConfirmed in one transaction, so the events it returns reflect the same
  // transaction that performed its writes.
  @Override
  public Object deleteAllConfirmed(final Set<String> expectedIds, final Continuation<? super List<RegisteredEvent>> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.deleteAllConfirmed(expectedIds, __cont), $completion);
  }

  // Runs deleteExpired in one transaction. Any read of expired rows and the writes that follow it
  // therefore see the same state.
  @Override
  public Object deleteExpired(final long nowMillis, final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.deleteExpired(nowMillis, __cont), $completion);
  }

  // Runs the followSettings body in a transaction, so any read and seed it performs happen without
  // another writer in between.
  @Override
  public Object followSettings(final Continuation<? super CalendarFollowSettings> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.followSettings(__cont), $completion);
  }

  // Runs recordDeferredObservation in one transaction, so its reads of generation and revision and
  // its write commit together. A Boolean result reports the body's decision.
  @Override
  public Object recordDeferredObservation(final String id, final long generation, final long revision, final long attemptedAt, final String reason, final CalendarIdentityCandidate candidate, final Continuation<? super Boolean> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.recordDeferredObservation(id, generation, revision, attemptedAt, reason, candidate, __cont), $completion);
  }

  // Runs setCalendarFollowEnabled in one transaction, so the settings it returns match the write
  // it made.
  @Override
  public Object setCalendarFollowEnabled(final boolean enabled, final Continuation<? super CalendarFollowSettings> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> RegisteredEventDao.super.setCalendarFollowEnabled(enabled, __cont), $completion);
  }
}
