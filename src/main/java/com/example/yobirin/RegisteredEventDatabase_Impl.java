/*
 * Defines the SQLite schema for registered calendar events and for the alarm, cleanup and
 * calendar-follow tables tied to them, opens the database through a RoomOpenHelper, and hands out
 * the three DAO objects. When the file is created, upgraded or opened, the library calls the
 * delegate's createAllTables, dropAllTables, onOpen and onValidateSchema hooks. Those hooks,
 * clearAllTables and the invalidation tracker all name the same fourteen tables, so adding or
 * removing a table means editing each list. Five child tables reference registered_events with ON
 * DELETE CASCADE, and that cascade takes effect only after onOpen turns foreign keys on. Each DAO
 * getter builds its object once and caches it in a volatile field that is shared across threads.
 */
package com.example.yobirin;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Final subclass that answers the base class's requests for an open helper, an invalidation
 * tracker, a converter map and DAO instances. One instance serves every thread, so the DAO fields
 * below are volatile and are guarded by this object's monitor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RegisteredEventDatabase_Impl extends RegisteredEventDatabase {
  // Null until registeredEventDao() first runs. It is volatile so that a thread reading it outside
  // the synchronized block sees a fully built object once another thread has published it.
  private volatile RegisteredEventDao _registeredEventDao;

  // Cached CalendarUpdateDao. Like the field above, it is null until first use and is published
  // under this object's monitor.
  private volatile CalendarUpdateDao _calendarUpdateDao;

  // Cached CalendarAutoDao. It follows the same lazy, volatile, lock-guarded pattern as the other
  // two DAO fields.
  private volatile CalendarAutoDao _calendarAutoDao;

  // Called by the base class during initialisation, and the returned helper does not open the file
  // yet. On first open, the RoomOpenHelper callback decides whether to create tables, migrate or
  // only check them. It compares the hash stored in room_master_table with the first hash string
  // passed at the end of this call, and also accepts the second one.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 10 is the schema version. A file with a lower user_version needs a migration path from the
    // configuration. Without one, the open either fails or, if destructive fallback is allowed,
    // resets through dropAllTables and createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
      // Builds the whole schema on a new file or after a destructive reset. Every statement uses
      // IF NOT EXISTS, so running it again skips objects already present. The DDL must agree,
      // column for column and default for default, with the expectations in onValidateSchema,
      // because a migrated file is checked against those expectations.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // registrationId TEXT is the primary key. Only the four columns sourceSeriesEventId,
        // sourceOriginalInstanceTime, sourceOriginalAllDay and sourceOccurrenceKey may be NULL.
        // sourceIdentityState and scheduleRevision carry DEFAULTs, so an insert that leaves them
        // out stores 'UNRESOLVED' and 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `registered_events` (`calendarId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `beginMillis` INTEGER NOT NULL, `endMillis` INTEGER NOT NULL, `title` TEXT NOT NULL, `isAllDay` INTEGER NOT NULL, `isEnabled` INTEGER NOT NULL, `sortMillis` INTEGER NOT NULL, `expiresAtMillis` INTEGER NOT NULL, `soundEnabled` INTEGER NOT NULL, `vibrationEnabled` INTEGER NOT NULL, `alarmProgress` TEXT NOT NULL, `snoozeAtMillis` INTEGER NOT NULL, `dayBeforeEnabled` INTEGER NOT NULL, `alarmEnabled` INTEGER NOT NULL, `dayBeforeDelivered` INTEGER NOT NULL, `registrationId` TEXT NOT NULL, `sourceSeriesEventId` INTEGER, `sourceOriginalInstanceTime` INTEGER, `sourceOriginalAllDay` INTEGER, `sourceOccurrenceKey` TEXT, `sourceIdentityState` TEXT NOT NULL DEFAULT 'UNRESOLVED', `scheduleRevision` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`registrationId`))");
        // Keeps the triple unique across registrations: once (3, 77, 5000) is stored, a second row
        // with calendarId 3, eventId 77 and beginMillis 5000 fails with a constraint error even if
        // its registrationId differs.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_registered_events_calendarId_eventId_beginMillis` ON `registered_events` (`calendarId`, `eventId`, `beginMillis`)");
        // sourceOccurrenceKey is nullable, and SQLite treats NULLs as distinct in a unique index.
        // Any number of rows may therefore lack a key, while two rows with the same non-null key
        // collide.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_registered_events_sourceOccurrenceKey` ON `registered_events` (`sourceOccurrenceKey`)");
        // One row per registration, keyed by its parent's registrationId. Deleting the
        // registered_events row removes this row through ON DELETE CASCADE, but only on a
        // connection with foreign keys enabled, which onOpen arranges. phase defaults to
        // 'LEGACY_ACTIVE'.
        db.execSQL("CREATE TABLE IF NOT EXISTS `legacy_alarm_migrations` (`registrationId` TEXT NOT NULL, `calendarId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `beginMillis` INTEGER NOT NULL, `phase` TEXT NOT NULL DEFAULT 'LEGACY_ACTIVE', PRIMARY KEY(`registrationId`), FOREIGN KEY(`registrationId`) REFERENCES `registered_events`(`registrationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique triple, as in registered_events: two migration rows cannot share calendarId,
        // eventId and beginMillis, even under different registrationIds.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_legacy_alarm_migrations_calendarId_eventId_beginMillis` ON `legacy_alarm_migrations` (`calendarId`, `eventId`, `beginMillis`)");
        // A four-column primary key and no foreign key. The same registrationId may appear with
        // several triples, and rows here outlive deletion of the matching registered_events row.
        // state defaults to 'PENDING' and invalidated to 0, and lastError is the only nullable
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `legacy_alarm_cleanup` (`registrationId` TEXT NOT NULL, `calendarId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `beginMillis` INTEGER NOT NULL, `state` TEXT NOT NULL DEFAULT 'PENDING', `invalidated` INTEGER NOT NULL DEFAULT 0, `lastError` TEXT, PRIMARY KEY(`registrationId`, `calendarId`, `eventId`, `beginMillis`))");
        // A plain, non-unique index, matching the false unique flag given for it in
        // onValidateSchema. Several cleanup rows may share one triple as long as their
        // registrationId differs.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_legacy_alarm_cleanup_calendarId_eventId_beginMillis` ON `legacy_alarm_cleanup` (`calendarId`, `eventId`, `beginMillis`)");
        // Keyed by registrationId but carrying no reference to registered_events, so its rows are
        // not removed by cascade. state defaults to 'PENDING'.
        db.execSQL("CREATE TABLE IF NOT EXISTS `alarm_cutovers` (`registrationId` TEXT NOT NULL, `state` TEXT NOT NULL DEFAULT 'PENDING', `lastError` TEXT, PRIMARY KEY(`registrationId`))");
        // planId is the key, and registrationId here has no foreign key. deliveryClaimed and
        // cancelRequested default to 0 and state to 'PENDING'. scheduleRevision and
        // triggerAtMillis have no default and must be supplied.
        db.execSQL("CREATE TABLE IF NOT EXISTS `alarm_reservation_plans` (`planId` TEXT NOT NULL, `registrationId` TEXT NOT NULL, `reminderType` TEXT NOT NULL, `scheduleRevision` INTEGER NOT NULL, `triggerAtMillis` INTEGER NOT NULL, `state` TEXT NOT NULL DEFAULT 'PENDING', `deliveryClaimed` INTEGER NOT NULL DEFAULT 0, `cancelRequested` INTEGER NOT NULL DEFAULT 0, `lastError` TEXT, PRIMARY KEY(`planId`))");
        // At most one plan per registration, reminder type, revision and trigger time. A second
        // plan matching all four values fails even with a new planId, while the same trigger time
        // under revision 5 instead of 4 is accepted.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_alarm_reservation_plans_registrationId_reminderType_scheduleRevision_triggerAtMillis` ON `alarm_reservation_plans` (`registrationId`, `reminderType`, `scheduleRevision`, `triggerAtMillis`)");
        // The INTEGER PRIMARY KEY id is an alias for SQLite's rowid. enabled and generation
        // default to 0, so a row inserted with only an id starts as 0 and 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_follow_settings` (`id` INTEGER NOT NULL, `enabled` INTEGER NOT NULL DEFAULT 0, `generation` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // Cascades from registered_events. Inserts must supply registrationId and
        // scheduleRevision. Omitted columns take settingsGeneration 0, identityState 'UNRESOLVED',
        // status 'DEFERRED' and deferredReason 'IDENTITY_NOT_CAPTURED'. The ten identity columns
        // from accountName to originalAllDay are all nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_reconciliations` (`registrationId` TEXT NOT NULL, `scheduleRevision` INTEGER NOT NULL, `settingsGeneration` INTEGER NOT NULL DEFAULT 0, `identityState` TEXT NOT NULL DEFAULT 'UNRESOLVED', `status` TEXT NOT NULL DEFAULT 'DEFERRED', `deferredReason` TEXT NOT NULL DEFAULT 'IDENTITY_NOT_CAPTURED', `lastAttemptMillis` INTEGER, `lastSuccessMillis` INTEGER, `accountName` TEXT, `accountType` TEXT, `calendarSyncId` TEXT, `observedEventId` INTEGER, `sourceUid` TEXT, `sourceSyncId` TEXT, `originalSyncId` TEXT, `originalId` INTEGER, `originalInstanceTime` INTEGER, `originalAllDay` INTEGER, PRIMARY KEY(`registrationId`), FOREIGN KEY(`registrationId`) REFERENCES `registered_events`(`registrationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Cascades from registered_events. Eleven NOT NULL columns, from registrationId through
        // reason, have no default and must be supplied, while status defaults to 'DEFERRED'. The
        // nullable identity columns are those of calendar_reconciliations without observedEventId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_registration_baselines` (`registrationId` TEXT NOT NULL, `calendarId` INTEGER NOT NULL, `eventId` INTEGER NOT NULL, `capturedAtMillis` INTEGER NOT NULL, `snapshotTitle` TEXT NOT NULL, `snapshotBeginMillis` INTEGER NOT NULL, `snapshotEndMillis` INTEGER NOT NULL, `snapshotAllDay` INTEGER NOT NULL, `sourceKind` TEXT NOT NULL, `evidenceLevel` TEXT NOT NULL, `reason` TEXT NOT NULL, `accountName` TEXT, `accountType` TEXT, `calendarSyncId` TEXT, `sourceUid` TEXT, `sourceSyncId` TEXT, `originalSyncId` TEXT, `originalId` INTEGER, `originalInstanceTime` INTEGER, `originalAllDay` INTEGER, `status` TEXT NOT NULL DEFAULT 'DEFERRED', PRIMARY KEY(`registrationId`), FOREIGN KEY(`registrationId`) REFERENCES `registered_events`(`registrationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Cascades from registered_events. All eight columns are NOT NULL with no defaults, so
        // every insert must give each one.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_follow_heads` (`registrationId` TEXT NOT NULL, `contentVersion` INTEGER NOT NULL, `snapshotTitle` TEXT NOT NULL, `snapshotBeginMillis` INTEGER NOT NULL, `snapshotEndMillis` INTEGER NOT NULL, `snapshotAllDay` INTEGER NOT NULL, `baselineCapturedAtMillis` INTEGER NOT NULL, `baselineFingerprint` TEXT NOT NULL, PRIMARY KEY(`registrationId`), FOREIGN KEY(`registrationId`) REFERENCES `registered_events`(`registrationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // One row per calendarId, with no foreign key. approvedProfileVersion and
        // invalidationReason are its only nullable columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_scope_sessions` (`calendarId` INTEGER NOT NULL, `epoch` INTEGER NOT NULL, `state` TEXT NOT NULL, `approvedProfileVersion` TEXT, `invalidationReason` TEXT, PRIMARY KEY(`calendarId`))");
        // Keyed by updateId, with no reference to registered_events, so jobs are not removed by
        // cascade. Every column except reason is NOT NULL with no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_update_jobs` (`updateId` TEXT NOT NULL, `registrationId` TEXT NOT NULL, `calendarId` INTEGER NOT NULL, `expectedContentVersion` INTEGER NOT NULL, `expectedScheduleRevision` INTEGER NOT NULL, `expectedSettingsGeneration` INTEGER NOT NULL, `expectedScopeEpoch` INTEGER NOT NULL, `expectedRegistrationFingerprint` TEXT NOT NULL, `expectedBaselineFingerprint` TEXT NOT NULL, `targetTitle` TEXT NOT NULL, `targetBeginMillis` INTEGER NOT NULL, `targetEndMillis` INTEGER NOT NULL, `plannedScheduleRevision` INTEGER NOT NULL, `plannedContentVersion` INTEGER NOT NULL, `state` TEXT NOT NULL, `reason` TEXT, `createdAtMillis` INTEGER NOT NULL, PRIMARY KEY(`updateId`))");
        // Unique on registrationId alone: a second job for the same registration violates this
        // whatever its updateId or state.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_calendar_update_jobs_registrationId` ON `calendar_update_jobs` (`registrationId`)");
        // All four columns are NOT NULL and have no DEFAULT, unlike calendar_follow_settings,
        // whose enabled and generation fall back to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_auto_consent` (`id` INTEGER NOT NULL, `enabled` INTEGER NOT NULL, `generation` INTEGER NOT NULL, `followGeneration` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // reason is the only nullable column. Every other value, including the TEXT cursor, must
        // be given on insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_follow_requests` (`id` INTEGER NOT NULL, `requested` INTEGER NOT NULL, `processed` INTEGER NOT NULL, `active` INTEGER NOT NULL, `cursor` TEXT NOT NULL, `consentGeneration` INTEGER NOT NULL, `followGeneration` INTEGER NOT NULL, `lastAttemptMillis` INTEGER NOT NULL, `lastCompletedMillis` INTEGER NOT NULL, `reason` TEXT, PRIMARY KEY(`id`))");
        // Cascades from registered_events. scopeEpoch, candidateFingerprint and reason may be
        // NULL, and stable, like the other columns, has no default.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendar_stable_observations` (`registrationId` TEXT NOT NULL, `consentGeneration` INTEGER NOT NULL, `followGeneration` INTEGER NOT NULL, `registrationFingerprint` TEXT NOT NULL, `scopeEpoch` INTEGER, `candidateFingerprint` TEXT, `firstSeenMillis` INTEGER NOT NULL, `lastSeenMillis` INTEGER NOT NULL, `status` TEXT NOT NULL, `reason` TEXT, `stable` INTEGER NOT NULL, PRIMARY KEY(`registrationId`), FOREIGN KEY(`registrationId`) REFERENCES `registered_events`(`registrationId`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Bookkeeping table the library reads on open. It is created here in the same pass as the
        // app tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under key 42 however often creation runs. The hash
        // must equal the first hash argument passed to RoomOpenHelper, or the next open rejects
        // the file.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '610e7d22878a8d15faf61bdc6e5c44a0')");
      }

      // Used for destructive resets. Each of the fourteen app tables is dropped, then every
      // registered callback receives onDestructiveMigration. room_master_table is left in place
      // because the later createAllTables replaces its row.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `registered_events`");
        db.execSQL("DROP TABLE IF EXISTS `legacy_alarm_migrations`");
        db.execSQL("DROP TABLE IF EXISTS `legacy_alarm_cleanup`");
        db.execSQL("DROP TABLE IF EXISTS `alarm_cutovers`");
        db.execSQL("DROP TABLE IF EXISTS `alarm_reservation_plans`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_follow_settings`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_reconciliations`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_registration_baselines`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_follow_heads`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_scope_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_update_jobs`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_auto_consent`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_follow_requests`");
        db.execSQL("DROP TABLE IF EXISTS `calendar_stable_observations`");
        // mCallbacks is null when no callbacks were registered, which is why it is checked before
        // the loop. Callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks can seed rows into tables that
      // already exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // The order matters. The handle is stored, foreign keys are enabled and change tracking is
      // installed before any callback runs, so callbacks work against a fully prepared connection.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the live handle on the base class, which uses it to report the database as open
        // and to run its own statements.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables named in
        // createInvalidationTracker. Observers of query results depend on it.
        internalInitInvalidationTracker(db);
        // Callbacks run last, in list order, and see enforcement and tracking already active.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Runs before the migration steps and removes any FTS sync triggers the library maintains,
      // so that migrations can alter tables without those triggers firing.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Runs after the migrations have passed validation. This schema needs no follow-up step, so
      // the body is empty.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds, table by table, the layout the entities expect and compares it with what
      // TableInfo.read finds in the file. It returns at the first mismatch with an Expected/Found
      // message, so later tables go unchecked until that one passes. After migrations,
      // RoomOpenHelper turns a false result into an exception, so a missed column, default, index
      // or foreign key stops the open.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The capacity of 23 equals the column count. The Column arguments are name, declared
        // type, NOT NULL flag, position in the primary key (0 when the column is not part of it),
        // DEFAULT text and origin.
        final HashMap<String, TableInfo.Column> _columnsRegisteredEvents = new HashMap<String, TableInfo.Column>(23);
        _columnsRegisteredEvents.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("beginMillis", new TableInfo.Column("beginMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("endMillis", new TableInfo.Column("endMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("isAllDay", new TableInfo.Column("isAllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("sortMillis", new TableInfo.Column("sortMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("expiresAtMillis", new TableInfo.Column("expiresAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("soundEnabled", new TableInfo.Column("soundEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("vibrationEnabled", new TableInfo.Column("vibrationEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("alarmProgress", new TableInfo.Column("alarmProgress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("snoozeAtMillis", new TableInfo.Column("snoozeAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("dayBeforeEnabled", new TableInfo.Column("dayBeforeEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("alarmEnabled", new TableInfo.Column("alarmEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("dayBeforeDelivered", new TableInfo.Column("dayBeforeDelivered", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 1 marks registrationId as the only primary-key column. legacy_alarm_cleanup
        // below uses positions 1 to 4 for its composite key.
        _columnsRegisteredEvents.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("sourceSeriesEventId", new TableInfo.Column("sourceSeriesEventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("sourceOriginalInstanceTime", new TableInfo.Column("sourceOriginalInstanceTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("sourceOriginalAllDay", new TableInfo.Column("sourceOriginalAllDay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("sourceOccurrenceKey", new TableInfo.Column("sourceOccurrenceKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default keeps its SQL quotes, 'UNRESOLVED' rather than UNRESOLVED, because it is
        // compared with the DEFAULT clause as SQLite reports it. A migration that adds this column
        // must declare the same default text, or validation fails.
        _columnsRegisteredEvents.put("sourceIdentityState", new TableInfo.Column("sourceIdentityState", "TEXT", true, 0, "'UNRESOLVED'", TableInfo.CREATED_FROM_ENTITY));
        _columnsRegisteredEvents.put("scheduleRevision", new TableInfo.Column("scheduleRevision", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // registered_events references no other table, so the expected foreign-key set is empty.
        // Its two indices follow.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegisteredEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegisteredEvents = new HashSet<TableInfo.Index>(2);
        // The Index arguments are name, unique flag, columns and sort orders. The names must match
        // the CREATE INDEX statements exactly, since an index under another name counts as a
        // mismatch.
        _indicesRegisteredEvents.add(new TableInfo.Index("index_registered_events_calendarId_eventId_beginMillis", true, Arrays.asList("calendarId", "eventId", "beginMillis"), Arrays.asList("ASC", "ASC", "ASC")));
        _indicesRegisteredEvents.add(new TableInfo.Index("index_registered_events_sourceOccurrenceKey", true, Arrays.asList("sourceOccurrenceKey"), Arrays.asList("ASC")));
        final TableInfo _infoRegisteredEvents = new TableInfo("registered_events", _columnsRegisteredEvents, _foreignKeysRegisteredEvents, _indicesRegisteredEvents);
        // Reads the columns, foreign keys and indices of the live table. A missing table yields an
        // info with no columns, which fails the comparison and prints as the Found half of the
        // message.
        final TableInfo _existingRegisteredEvents = TableInfo.read(db, "registered_events");
        if (!_infoRegisteredEvents.equals(_existingRegisteredEvents)) {
          // The message names the table and its entity class, then prints both layouts, so a
          // failed open shows exactly which attribute differs.
          return new RoomOpenHelper.ValidationResult(false, "registered_events(com.example.yobirin.RegisteredEvent).\n"
                  + " Expected:\n" + _infoRegisteredEvents + "\n"
                  + " Found:\n" + _existingRegisteredEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsLegacyAlarmMigrations = new HashMap<String, TableInfo.Column>(5);
        _columnsLegacyAlarmMigrations.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmMigrations.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmMigrations.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmMigrations.put("beginMillis", new TableInfo.Column("beginMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmMigrations.put("phase", new TableInfo.Column("phase", "TEXT", true, 0, "'LEGACY_ACTIVE'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLegacyAlarmMigrations = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are parent table, ON DELETE action, ON UPDATE action, child
        // columns and parent columns. They must match the CASCADE and NO ACTION pair in the DDL.
        _foreignKeysLegacyAlarmMigrations.add(new TableInfo.ForeignKey("registered_events", "CASCADE", "NO ACTION", Arrays.asList("registrationId"), Arrays.asList("registrationId")));
        final HashSet<TableInfo.Index> _indicesLegacyAlarmMigrations = new HashSet<TableInfo.Index>(1);
        _indicesLegacyAlarmMigrations.add(new TableInfo.Index("index_legacy_alarm_migrations_calendarId_eventId_beginMillis", true, Arrays.asList("calendarId", "eventId", "beginMillis"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoLegacyAlarmMigrations = new TableInfo("legacy_alarm_migrations", _columnsLegacyAlarmMigrations, _foreignKeysLegacyAlarmMigrations, _indicesLegacyAlarmMigrations);
        final TableInfo _existingLegacyAlarmMigrations = TableInfo.read(db, "legacy_alarm_migrations");
        if (!_infoLegacyAlarmMigrations.equals(_existingLegacyAlarmMigrations)) {
          return new RoomOpenHelper.ValidationResult(false, "legacy_alarm_migrations(com.example.yobirin.LegacyAlarmMigration).\n"
                  + " Expected:\n" + _infoLegacyAlarmMigrations + "\n"
                  + " Found:\n" + _existingLegacyAlarmMigrations);
        }
        final HashMap<String, TableInfo.Column> _columnsLegacyAlarmCleanup = new HashMap<String, TableInfo.Column>(7);
        _columnsLegacyAlarmCleanup.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Positions 2 to 4 place calendarId, eventId and beginMillis after registrationId,
        // matching PRIMARY KEY(registrationId, calendarId, eventId, beginMillis). Reordering the
        // key in the DDL would shift these positions and fail validation.
        _columnsLegacyAlarmCleanup.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmCleanup.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmCleanup.put("beginMillis", new TableInfo.Column("beginMillis", "INTEGER", true, 4, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmCleanup.put("state", new TableInfo.Column("state", "TEXT", true, 0, "'PENDING'", TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmCleanup.put("invalidated", new TableInfo.Column("invalidated", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsLegacyAlarmCleanup.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLegacyAlarmCleanup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLegacyAlarmCleanup = new HashSet<TableInfo.Index>(1);
        // false here matches the plain CREATE INDEX. This is the only non-unique index in the
        // schema.
        _indicesLegacyAlarmCleanup.add(new TableInfo.Index("index_legacy_alarm_cleanup_calendarId_eventId_beginMillis", false, Arrays.asList("calendarId", "eventId", "beginMillis"), Arrays.asList("ASC", "ASC", "ASC")));
        final TableInfo _infoLegacyAlarmCleanup = new TableInfo("legacy_alarm_cleanup", _columnsLegacyAlarmCleanup, _foreignKeysLegacyAlarmCleanup, _indicesLegacyAlarmCleanup);
        final TableInfo _existingLegacyAlarmCleanup = TableInfo.read(db, "legacy_alarm_cleanup");
        if (!_infoLegacyAlarmCleanup.equals(_existingLegacyAlarmCleanup)) {
          return new RoomOpenHelper.ValidationResult(false, "legacy_alarm_cleanup(com.example.yobirin.LegacyAlarmCleanup).\n"
                  + " Expected:\n" + _infoLegacyAlarmCleanup + "\n"
                  + " Found:\n" + _existingLegacyAlarmCleanup);
        }
        final HashMap<String, TableInfo.Column> _columnsAlarmCutovers = new HashMap<String, TableInfo.Column>(3);
        _columnsAlarmCutovers.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmCutovers.put("state", new TableInfo.Column("state", "TEXT", true, 0, "'PENDING'", TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmCutovers.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmCutovers = new HashSet<TableInfo.ForeignKey>(0);
        // alarm_cutovers has neither foreign keys nor indices, so only its three columns are
        // compared.
        final HashSet<TableInfo.Index> _indicesAlarmCutovers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarmCutovers = new TableInfo("alarm_cutovers", _columnsAlarmCutovers, _foreignKeysAlarmCutovers, _indicesAlarmCutovers);
        final TableInfo _existingAlarmCutovers = TableInfo.read(db, "alarm_cutovers");
        if (!_infoAlarmCutovers.equals(_existingAlarmCutovers)) {
          return new RoomOpenHelper.ValidationResult(false, "alarm_cutovers(com.example.yobirin.AlarmCutover).\n"
                  + " Expected:\n" + _infoAlarmCutovers + "\n"
                  + " Found:\n" + _existingAlarmCutovers);
        }
        final HashMap<String, TableInfo.Column> _columnsAlarmReservationPlans = new HashMap<String, TableInfo.Column>(9);
        _columnsAlarmReservationPlans.put("planId", new TableInfo.Column("planId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmReservationPlans.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmReservationPlans.put("reminderType", new TableInfo.Column("reminderType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Unlike registered_events.scheduleRevision, this column has no default, so the expected
        // default is null.
        _columnsAlarmReservationPlans.put("scheduleRevision", new TableInfo.Column("scheduleRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmReservationPlans.put("triggerAtMillis", new TableInfo.Column("triggerAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmReservationPlans.put("state", new TableInfo.Column("state", "TEXT", true, 0, "'PENDING'", TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmReservationPlans.put("deliveryClaimed", new TableInfo.Column("deliveryClaimed", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmReservationPlans.put("cancelRequested", new TableInfo.Column("cancelRequested", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAlarmReservationPlans.put("lastError", new TableInfo.Column("lastError", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmReservationPlans = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmReservationPlans = new HashSet<TableInfo.Index>(1);
        // All four columns, in this order, make up the unique index. Changing the order in the DDL
        // would fail the comparison.
        _indicesAlarmReservationPlans.add(new TableInfo.Index("index_alarm_reservation_plans_registrationId_reminderType_scheduleRevision_triggerAtMillis", true, Arrays.asList("registrationId", "reminderType", "scheduleRevision", "triggerAtMillis"), Arrays.asList("ASC", "ASC", "ASC", "ASC")));
        final TableInfo _infoAlarmReservationPlans = new TableInfo("alarm_reservation_plans", _columnsAlarmReservationPlans, _foreignKeysAlarmReservationPlans, _indicesAlarmReservationPlans);
        final TableInfo _existingAlarmReservationPlans = TableInfo.read(db, "alarm_reservation_plans");
        if (!_infoAlarmReservationPlans.equals(_existingAlarmReservationPlans)) {
          return new RoomOpenHelper.ValidationResult(false, "alarm_reservation_plans(com.example.yobirin.AlarmReservationPlan).\n"
                  + " Expected:\n" + _infoAlarmReservationPlans + "\n"
                  + " Found:\n" + _existingAlarmReservationPlans);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarFollowSettings = new HashMap<String, TableInfo.Column>(3);
        _columnsCalendarFollowSettings.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Numeric defaults are compared as the bare text 0, without quotes, matching DEFAULT 0 in
        // the DDL.
        _columnsCalendarFollowSettings.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowSettings.put("generation", new TableInfo.Column("generation", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarFollowSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarFollowSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarFollowSettings = new TableInfo("calendar_follow_settings", _columnsCalendarFollowSettings, _foreignKeysCalendarFollowSettings, _indicesCalendarFollowSettings);
        final TableInfo _existingCalendarFollowSettings = TableInfo.read(db, "calendar_follow_settings");
        if (!_infoCalendarFollowSettings.equals(_existingCalendarFollowSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_follow_settings(com.example.yobirin.CalendarFollowSettings).\n"
                  + " Expected:\n" + _infoCalendarFollowSettings + "\n"
                  + " Found:\n" + _existingCalendarFollowSettings);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarReconciliations = new HashMap<String, TableInfo.Column>(18);
        _columnsCalendarReconciliations.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // No default here, while settingsGeneration on the next line expects "0".
        _columnsCalendarReconciliations.put("scheduleRevision", new TableInfo.Column("scheduleRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("settingsGeneration", new TableInfo.Column("settingsGeneration", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("identityState", new TableInfo.Column("identityState", "TEXT", true, 0, "'UNRESOLVED'", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("status", new TableInfo.Column("status", "TEXT", true, 0, "'DEFERRED'", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("deferredReason", new TableInfo.Column("deferredReason", "TEXT", true, 0, "'IDENTITY_NOT_CAPTURED'", TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("lastAttemptMillis", new TableInfo.Column("lastAttemptMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("lastSuccessMillis", new TableInfo.Column("lastSuccessMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("accountName", new TableInfo.Column("accountName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("accountType", new TableInfo.Column("accountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("calendarSyncId", new TableInfo.Column("calendarSyncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("observedEventId", new TableInfo.Column("observedEventId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("sourceUid", new TableInfo.Column("sourceUid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("sourceSyncId", new TableInfo.Column("sourceSyncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("originalSyncId", new TableInfo.Column("originalSyncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("originalId", new TableInfo.Column("originalId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("originalInstanceTime", new TableInfo.Column("originalInstanceTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarReconciliations.put("originalAllDay", new TableInfo.Column("originalAllDay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarReconciliations = new HashSet<TableInfo.ForeignKey>(1);
        // This is the same cascade as legacy_alarm_migrations. Removing the clause from the DDL
        // would fail validation here.
        _foreignKeysCalendarReconciliations.add(new TableInfo.ForeignKey("registered_events", "CASCADE", "NO ACTION", Arrays.asList("registrationId"), Arrays.asList("registrationId")));
        final HashSet<TableInfo.Index> _indicesCalendarReconciliations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarReconciliations = new TableInfo("calendar_reconciliations", _columnsCalendarReconciliations, _foreignKeysCalendarReconciliations, _indicesCalendarReconciliations);
        final TableInfo _existingCalendarReconciliations = TableInfo.read(db, "calendar_reconciliations");
        if (!_infoCalendarReconciliations.equals(_existingCalendarReconciliations)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_reconciliations(com.example.yobirin.CalendarReconciliationRecord).\n"
                  + " Expected:\n" + _infoCalendarReconciliations + "\n"
                  + " Found:\n" + _existingCalendarReconciliations);
        }
        // The capacity of 21 equals this table's column count, including the trailing status
        // column.
        final HashMap<String, TableInfo.Column> _columnsCalendarRegistrationBaselines = new HashMap<String, TableInfo.Column>(21);
        _columnsCalendarRegistrationBaselines.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("capturedAtMillis", new TableInfo.Column("capturedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("snapshotTitle", new TableInfo.Column("snapshotTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("snapshotBeginMillis", new TableInfo.Column("snapshotBeginMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("snapshotEndMillis", new TableInfo.Column("snapshotEndMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("snapshotAllDay", new TableInfo.Column("snapshotAllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("sourceKind", new TableInfo.Column("sourceKind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("evidenceLevel", new TableInfo.Column("evidenceLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("accountName", new TableInfo.Column("accountName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("accountType", new TableInfo.Column("accountType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("calendarSyncId", new TableInfo.Column("calendarSyncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("sourceUid", new TableInfo.Column("sourceUid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("sourceSyncId", new TableInfo.Column("sourceSyncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("originalSyncId", new TableInfo.Column("originalSyncId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("originalId", new TableInfo.Column("originalId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("originalInstanceTime", new TableInfo.Column("originalInstanceTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarRegistrationBaselines.put("originalAllDay", new TableInfo.Column("originalAllDay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // status is the only column in this table with a default, and its quoted text matches the
        // DDL.
        _columnsCalendarRegistrationBaselines.put("status", new TableInfo.Column("status", "TEXT", true, 0, "'DEFERRED'", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarRegistrationBaselines = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCalendarRegistrationBaselines.add(new TableInfo.ForeignKey("registered_events", "CASCADE", "NO ACTION", Arrays.asList("registrationId"), Arrays.asList("registrationId")));
        final HashSet<TableInfo.Index> _indicesCalendarRegistrationBaselines = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarRegistrationBaselines = new TableInfo("calendar_registration_baselines", _columnsCalendarRegistrationBaselines, _foreignKeysCalendarRegistrationBaselines, _indicesCalendarRegistrationBaselines);
        final TableInfo _existingCalendarRegistrationBaselines = TableInfo.read(db, "calendar_registration_baselines");
        if (!_infoCalendarRegistrationBaselines.equals(_existingCalendarRegistrationBaselines)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_registration_baselines(com.example.yobirin.CalendarRegistrationBaseline).\n"
                  + " Expected:\n" + _infoCalendarRegistrationBaselines + "\n"
                  + " Found:\n" + _existingCalendarRegistrationBaselines);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarFollowHeads = new HashMap<String, TableInfo.Column>(8);
        _columnsCalendarFollowHeads.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowHeads.put("contentVersion", new TableInfo.Column("contentVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowHeads.put("snapshotTitle", new TableInfo.Column("snapshotTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowHeads.put("snapshotBeginMillis", new TableInfo.Column("snapshotBeginMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowHeads.put("snapshotEndMillis", new TableInfo.Column("snapshotEndMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowHeads.put("snapshotAllDay", new TableInfo.Column("snapshotAllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowHeads.put("baselineCapturedAtMillis", new TableInfo.Column("baselineCapturedAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // baselineFingerprint is NOT NULL with no default, like every column of
        // calendar_follow_heads.
        _columnsCalendarFollowHeads.put("baselineFingerprint", new TableInfo.Column("baselineFingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarFollowHeads = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysCalendarFollowHeads.add(new TableInfo.ForeignKey("registered_events", "CASCADE", "NO ACTION", Arrays.asList("registrationId"), Arrays.asList("registrationId")));
        final HashSet<TableInfo.Index> _indicesCalendarFollowHeads = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarFollowHeads = new TableInfo("calendar_follow_heads", _columnsCalendarFollowHeads, _foreignKeysCalendarFollowHeads, _indicesCalendarFollowHeads);
        final TableInfo _existingCalendarFollowHeads = TableInfo.read(db, "calendar_follow_heads");
        if (!_infoCalendarFollowHeads.equals(_existingCalendarFollowHeads)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_follow_heads(com.example.yobirin.CalendarFollowHead).\n"
                  + " Expected:\n" + _infoCalendarFollowHeads + "\n"
                  + " Found:\n" + _existingCalendarFollowHeads);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarScopeSessions = new HashMap<String, TableInfo.Column>(5);
        // calendarId is both the key and an INTEGER, so at most one session row exists per
        // calendar.
        _columnsCalendarScopeSessions.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarScopeSessions.put("epoch", new TableInfo.Column("epoch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarScopeSessions.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarScopeSessions.put("approvedProfileVersion", new TableInfo.Column("approvedProfileVersion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarScopeSessions.put("invalidationReason", new TableInfo.Column("invalidationReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarScopeSessions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarScopeSessions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarScopeSessions = new TableInfo("calendar_scope_sessions", _columnsCalendarScopeSessions, _foreignKeysCalendarScopeSessions, _indicesCalendarScopeSessions);
        final TableInfo _existingCalendarScopeSessions = TableInfo.read(db, "calendar_scope_sessions");
        if (!_infoCalendarScopeSessions.equals(_existingCalendarScopeSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_scope_sessions(com.example.yobirin.CalendarScopeSession).\n"
                  + " Expected:\n" + _infoCalendarScopeSessions + "\n"
                  + " Found:\n" + _existingCalendarScopeSessions);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarUpdateJobs = new HashMap<String, TableInfo.Column>(17);
        _columnsCalendarUpdateJobs.put("updateId", new TableInfo.Column("updateId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("expectedContentVersion", new TableInfo.Column("expectedContentVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("expectedScheduleRevision", new TableInfo.Column("expectedScheduleRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("expectedSettingsGeneration", new TableInfo.Column("expectedSettingsGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("expectedScopeEpoch", new TableInfo.Column("expectedScopeEpoch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("expectedRegistrationFingerprint", new TableInfo.Column("expectedRegistrationFingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("expectedBaselineFingerprint", new TableInfo.Column("expectedBaselineFingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("targetTitle", new TableInfo.Column("targetTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("targetBeginMillis", new TableInfo.Column("targetBeginMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("targetEndMillis", new TableInfo.Column("targetEndMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("plannedScheduleRevision", new TableInfo.Column("plannedScheduleRevision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("plannedContentVersion", new TableInfo.Column("plannedContentVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // state has no default in calendar_update_jobs, unlike the 'PENDING' default of the alarm
        // tables.
        _columnsCalendarUpdateJobs.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarUpdateJobs.put("createdAtMillis", new TableInfo.Column("createdAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarUpdateJobs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarUpdateJobs = new HashSet<TableInfo.Index>(1);
        // The unique index on registrationId alone enforces one job per registration.
        _indicesCalendarUpdateJobs.add(new TableInfo.Index("index_calendar_update_jobs_registrationId", true, Arrays.asList("registrationId"), Arrays.asList("ASC")));
        final TableInfo _infoCalendarUpdateJobs = new TableInfo("calendar_update_jobs", _columnsCalendarUpdateJobs, _foreignKeysCalendarUpdateJobs, _indicesCalendarUpdateJobs);
        final TableInfo _existingCalendarUpdateJobs = TableInfo.read(db, "calendar_update_jobs");
        if (!_infoCalendarUpdateJobs.equals(_existingCalendarUpdateJobs)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_update_jobs(com.example.yobirin.CalendarUpdateJob).\n"
                  + " Expected:\n" + _infoCalendarUpdateJobs + "\n"
                  + " Found:\n" + _existingCalendarUpdateJobs);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarAutoConsent = new HashMap<String, TableInfo.Column>(4);
        _columnsCalendarAutoConsent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // None of the four columns expects a default, matching the DDL, which declares none.
        _columnsCalendarAutoConsent.put("enabled", new TableInfo.Column("enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAutoConsent.put("generation", new TableInfo.Column("generation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarAutoConsent.put("followGeneration", new TableInfo.Column("followGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarAutoConsent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarAutoConsent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarAutoConsent = new TableInfo("calendar_auto_consent", _columnsCalendarAutoConsent, _foreignKeysCalendarAutoConsent, _indicesCalendarAutoConsent);
        final TableInfo _existingCalendarAutoConsent = TableInfo.read(db, "calendar_auto_consent");
        if (!_infoCalendarAutoConsent.equals(_existingCalendarAutoConsent)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_auto_consent(com.example.yobirin.CalendarAutoConsent).\n"
                  + " Expected:\n" + _infoCalendarAutoConsent + "\n"
                  + " Found:\n" + _existingCalendarAutoConsent);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarFollowRequests = new HashMap<String, TableInfo.Column>(10);
        _columnsCalendarFollowRequests.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("requested", new TableInfo.Column("requested", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("processed", new TableInfo.Column("processed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // cursor is TEXT NOT NULL without a default, so the expectation carries null for the
        // default value.
        _columnsCalendarFollowRequests.put("cursor", new TableInfo.Column("cursor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("consentGeneration", new TableInfo.Column("consentGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("followGeneration", new TableInfo.Column("followGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("lastAttemptMillis", new TableInfo.Column("lastAttemptMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("lastCompletedMillis", new TableInfo.Column("lastCompletedMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarFollowRequests.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarFollowRequests = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendarFollowRequests = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarFollowRequests = new TableInfo("calendar_follow_requests", _columnsCalendarFollowRequests, _foreignKeysCalendarFollowRequests, _indicesCalendarFollowRequests);
        final TableInfo _existingCalendarFollowRequests = TableInfo.read(db, "calendar_follow_requests");
        if (!_infoCalendarFollowRequests.equals(_existingCalendarFollowRequests)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_follow_requests(com.example.yobirin.CalendarFollowRequest).\n"
                  + " Expected:\n" + _infoCalendarFollowRequests + "\n"
                  + " Found:\n" + _existingCalendarFollowRequests);
        }
        final HashMap<String, TableInfo.Column> _columnsCalendarStableObservations = new HashMap<String, TableInfo.Column>(11);
        _columnsCalendarStableObservations.put("registrationId", new TableInfo.Column("registrationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("consentGeneration", new TableInfo.Column("consentGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("followGeneration", new TableInfo.Column("followGeneration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("registrationFingerprint", new TableInfo.Column("registrationFingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // scopeEpoch is nullable, and the false flag must stay in step with the missing NOT NULL
        // in the DDL.
        _columnsCalendarStableObservations.put("scopeEpoch", new TableInfo.Column("scopeEpoch", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("candidateFingerprint", new TableInfo.Column("candidateFingerprint", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("firstSeenMillis", new TableInfo.Column("firstSeenMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("lastSeenMillis", new TableInfo.Column("lastSeenMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("reason", new TableInfo.Column("reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarStableObservations.put("stable", new TableInfo.Column("stable", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarStableObservations = new HashSet<TableInfo.ForeignKey>(1);
        // This is the fifth and last cascading reference to registered_events.
        _foreignKeysCalendarStableObservations.add(new TableInfo.ForeignKey("registered_events", "CASCADE", "NO ACTION", Arrays.asList("registrationId"), Arrays.asList("registrationId")));
        final HashSet<TableInfo.Index> _indicesCalendarStableObservations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendarStableObservations = new TableInfo("calendar_stable_observations", _columnsCalendarStableObservations, _foreignKeysCalendarStableObservations, _indicesCalendarStableObservations);
        final TableInfo _existingCalendarStableObservations = TableInfo.read(db, "calendar_stable_observations");
        if (!_infoCalendarStableObservations.equals(_existingCalendarStableObservations)) {
          return new RoomOpenHelper.ValidationResult(false, "calendar_stable_observations(com.example.yobirin.CalendarStableObservation).\n"
                  + " Expected:\n" + _infoCalendarStableObservations + "\n"
                  + " Found:\n" + _existingCalendarStableObservations);
        }
        // Reached only when all fourteen tables match. A null message accompanies the valid
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "610e7d22878a8d15faf61bdc6e5c44a0", "17315b820ce1e458c77be821d057ee06");
    // config.name is passed through unchanged. A null name, as an in-memory configuration gives,
    // makes the helper open an unnamed in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory from the configuration creates the helper, so a builder-supplied factory takes
    // the place of the default SQLite one.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the fourteen tables whose writes observers can watch. A table left out here would change
  // without notifying queries that read it. Both maps are empty because the schema has no FTS
  // shadow tables and no views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "registered_events","legacy_alarm_migrations","legacy_alarm_cleanup","alarm_cutovers","alarm_reservation_plans","calendar_follow_settings","calendar_reconciliations","calendar_registration_baselines","calendar_follow_heads","calendar_scope_sessions","calendar_update_jobs","calendar_auto_consent","calendar_follow_requests","calendar_stable_observations");
  }

  // Empties every app table in one transaction, then checkpoints and compacts the file. The schema
  // and room_master_table are kept.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // since the deletes and VACUUM can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the base class's transaction methods instead of _db.beginTransaction, so the
      // invalidation tracker learns of the changes when the transaction ends.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `registered_events`");
      _db.execSQL("DELETE FROM `legacy_alarm_migrations`");
      _db.execSQL("DELETE FROM `legacy_alarm_cleanup`");
      _db.execSQL("DELETE FROM `alarm_cutovers`");
      _db.execSQL("DELETE FROM `alarm_reservation_plans`");
      _db.execSQL("DELETE FROM `calendar_follow_settings`");
      _db.execSQL("DELETE FROM `calendar_reconciliations`");
      _db.execSQL("DELETE FROM `calendar_registration_baselines`");
      _db.execSQL("DELETE FROM `calendar_follow_heads`");
      _db.execSQL("DELETE FROM `calendar_scope_sessions`");
      _db.execSQL("DELETE FROM `calendar_update_jobs`");
      _db.execSQL("DELETE FROM `calendar_auto_consent`");
      _db.execSQL("DELETE FROM `calendar_follow_requests`");
      _db.execSQL("DELETE FROM `calendar_stable_observations`");
      // Skipped if any DELETE throws, so endTransaction then rolls all tables back together.
      super.setTransactionSuccessful();
    } finally {
      // Runs in every case, and the checkpoint and VACUUM below follow even after a rollback.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller still holds an outer
      // transaction, the rebuild is skipped and the freed pages stay in the file.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. The base class
  // checks these against the converters given to the builder and fails when a listed one is
  // absent.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RegisteredEventDao.class, RegisteredEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarUpdateDao.class, CalendarUpdateDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarAutoDao.class, CalendarAutoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Empty because no auto-migration specs are declared, so the builder need not supply any.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no auto-migrations. Version upgrades therefore depend only on Migration objects or on
  // the fallback settings in the DatabaseConfiguration.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  // Double-checked locking. The unsynchronized read serves the common case, and the second null
  // test inside the lock stops two threads that both saw null from building two DAOs. The lock is
  // this database object, shared with the other two getters, so first calls to different getters
  // briefly wait on each other.
  @Override
  public RegisteredEventDao registeredEventDao() {
    if (_registeredEventDao != null) {
      return _registeredEventDao;
    } else {
      synchronized(this) {
        if(_registeredEventDao == null) {
          _registeredEventDao = new RegisteredEventDao_Impl(this);
        }
        return _registeredEventDao;
      }
    }
  }

  // Same lazy pattern as registeredEventDao: built once under this object's monitor and then
  // returned from the volatile field without locking.
  @Override
  public CalendarUpdateDao calendarUpdateDao() {
    if (_calendarUpdateDao != null) {
      return _calendarUpdateDao;
    } else {
      synchronized(this) {
        if(_calendarUpdateDao == null) {
          _calendarUpdateDao = new CalendarUpdateDao_Impl(this);
        }
        return _calendarUpdateDao;
      }
    }
  }

  // Same lazy pattern as the other getters. The CalendarAutoDao_Impl receives this database, as
  // the other DAOs do.
  @Override
  public CalendarAutoDao calendarAutoDao() {
    if (_calendarAutoDao != null) {
      return _calendarAutoDao;
    } else {
      synchronized(this) {
        if(_calendarAutoDao == null) {
          _calendarAutoDao = new CalendarAutoDao_Impl(this);
        }
        return _calendarAutoDao;
      }
    }
  }
}
