/*
 * Defines the Room database that holds registered events and the calendar follow and alarm tables,
 * and hands out one shared instance built with every schema migration from version 1 to 10.
 * Migrations 1 to 4 add columns with defaults to registered_events. The 4 to 5 step rebuilds that
 * table around a random registrationId primary key and seeds legacy_alarm_migrations from it.
 * Later steps are delegated to separate Migration objects. getInstance builds the database once
 * under a lock, registers the whole migration chain and starts the widget observer on the new
 * database.
 */
package com.example.yobirin

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import java.util.UUID

@Database(
    entities = [
        RegisteredEvent::class, LegacyAlarmMigration::class, LegacyAlarmCleanup::class, AlarmCutover::class,
        AlarmReservationPlan::class, CalendarFollowSettings::class, CalendarReconciliationRecord::class,
        CalendarRegistrationBaseline::class, CalendarFollowHead::class, CalendarScopeSession::class,
        CalendarUpdateJob::class, CalendarAutoConsent::class, CalendarFollowRequest::class,
        CalendarStableObservation::class
    ],
    version = 10
)
/**
 * Room generates the concrete subclass and the DAO implementations behind these abstract
 * accessors; the entity list and version above must match what the migrations produce.
 */
abstract class RegisteredEventDatabase : RoomDatabase() {
    abstract fun registeredEventDao(): RegisteredEventDao
    abstract fun calendarUpdateDao(): CalendarUpdateDao
    abstract fun calendarAutoDao(): CalendarAutoDao

    companion object {
        /**
         * Volatile lets a thread that reads instance outside the lock see a reference another
         * thread has fully assigned.
         */
        @Volatile
        private var instance: RegisteredEventDatabase? = null

        /**
         * ALTER TABLE cannot add a NOT NULL column without a default, so existing rows get sound
         * and vibration on (1) and alarmProgress 'PENDING'.
         */
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE registered_events ADD COLUMN soundEnabled INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE registered_events ADD COLUMN vibrationEnabled INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE registered_events ADD COLUMN alarmProgress TEXT NOT NULL DEFAULT 'PENDING'"
                )
            }
        }

        /**
         * Existing rows start with snoozeAtMillis 0.
         */
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE registered_events ADD COLUMN snoozeAtMillis INTEGER NOT NULL DEFAULT 0"
                )
            }
        }

        /**
         * New flags default to enabled for existing rows, dayBeforeDelivered starts at 0, and
         * all-day rows are then switched off.
         */
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "ALTER TABLE registered_events ADD COLUMN dayBeforeEnabled INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE registered_events ADD COLUMN alarmEnabled INTEGER NOT NULL DEFAULT 1"
                )
                database.execSQL(
                    "ALTER TABLE registered_events ADD COLUMN dayBeforeDelivered INTEGER NOT NULL DEFAULT 0"
                )
                // This must run after the ALTER statements above because it writes the new
                // alarmEnabled column. It leaves timed events at 1 but sets alarm, sound and
                // vibration to 0 for rows with isAllDay = 1.
                database.execSQL("UPDATE registered_events SET alarmEnabled = 0, soundEnabled = 0, vibrationEnabled = 0 WHERE isAllDay = 1")
            }
        }

        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rebuild the table keyed by a fresh registration id for every existing row.
                database.execSQL(
                    "CREATE TABLE registered_events_v5 (" +
                        "calendarId INTEGER NOT NULL, " +
                        "eventId INTEGER NOT NULL, " +
                        "beginMillis INTEGER NOT NULL, " +
                        "endMillis INTEGER NOT NULL, " +
                        "title TEXT NOT NULL, " +
                        "isAllDay INTEGER NOT NULL, " +
                        "isEnabled INTEGER NOT NULL, " +
                        "sortMillis INTEGER NOT NULL, " +
                        "expiresAtMillis INTEGER NOT NULL, " +
                        "soundEnabled INTEGER NOT NULL, " +
                        "vibrationEnabled INTEGER NOT NULL, " +
                        "alarmProgress TEXT NOT NULL, " +
                        "snoozeAtMillis INTEGER NOT NULL, " +
                        "dayBeforeEnabled INTEGER NOT NULL, " +
                        "alarmEnabled INTEGER NOT NULL, " +
                        "dayBeforeDelivered INTEGER NOT NULL, " +
                        "registrationId TEXT NOT NULL PRIMARY KEY, " +
                        "sourceSeriesEventId INTEGER, " +
                        "sourceOriginalInstanceTime INTEGER, " +
                        "sourceOriginalAllDay INTEGER, " +
                        "sourceOccurrenceKey TEXT, " +
                        "sourceIdentityState TEXT NOT NULL DEFAULT 'UNRESOLVED', " +
                        "scheduleRevision INTEGER NOT NULL DEFAULT 0" +
                        ")"
                )
                // Rows are copied one at a time so each gets its own UUID registrationId. Each row
                // is located by its calendarId, eventId and beginMillis. The added source columns
                // stay null, sourceIdentityState becomes 'UNRESOLVED' and scheduleRevision becomes
                // 0 through the table defaults.
                database.query(
                    "SELECT calendarId,eventId,beginMillis FROM registered_events"
                ).use { cursor ->
                    while (cursor.moveToNext()) {
                        database.execSQL(
                            "INSERT INTO registered_events_v5 (" +
                                "calendarId,eventId,beginMillis,endMillis,title,isAllDay," +
                                "isEnabled,sortMillis,expiresAtMillis,soundEnabled," +
                                "vibrationEnabled,alarmProgress,snoozeAtMillis," +
                                "dayBeforeEnabled,alarmEnabled,dayBeforeDelivered" +
                                ",registrationId) SELECT " +
                                "calendarId,eventId,beginMillis,endMillis,title,isAllDay," +
                                "isEnabled,sortMillis,expiresAtMillis,soundEnabled," +
                                "vibrationEnabled,alarmProgress,snoozeAtMillis," +
                                "dayBeforeEnabled,alarmEnabled,dayBeforeDelivered" +
                                ",? FROM registered_events " +
                                "WHERE calendarId=? AND eventId=? AND beginMillis=?",
                            arrayOf<Any>(
                                UUID.randomUUID().toString(),
                                cursor.getLong(0),
                                cursor.getLong(1),
                                cursor.getLong(2)
                            )
                        )
                    }
                }
                // The comparison yields 1 only when both tables hold the same number of rows.
                // Anything else throws before the old table is dropped, so Room aborts the
                // migration instead of losing data.
                database.query(
                    "SELECT (SELECT COUNT(*) FROM registered_events) = " +
                        "(SELECT COUNT(*) FROM registered_events_v5)"
                ).use { cursor ->
                    if (!cursor.moveToFirst() || cursor.getInt(0) != 1) {
                        throw IllegalStateException("v4 row count changed during migration")
                    }
                }
                // The indexes are created after the rename so their names and target refer to the
                // final registered_events table.
                database.execSQL("DROP TABLE registered_events")
                database.execSQL("ALTER TABLE registered_events_v5 RENAME TO registered_events")
                database.execSQL(
                    "CREATE UNIQUE INDEX index_registered_events_calendarId_eventId_beginMillis " +
                        "ON registered_events(calendarId,eventId,beginMillis)"
                )
                // Every migrated row has a null sourceOccurrenceKey, and SQLite treats NULLs as
                // distinct in a unique index, so building this index over existing rows cannot
                // conflict.
                database.execSQL(
                    "CREATE UNIQUE INDEX index_registered_events_sourceOccurrenceKey " +
                        "ON registered_events(sourceOccurrenceKey)"
                )
                // Each legacy row is tied to one registration and is declared to be deleted along
                // with its registered_events row.
                database.execSQL(
                    "CREATE TABLE legacy_alarm_migrations (" +
                        "registrationId TEXT NOT NULL PRIMARY KEY, " +
                        "calendarId INTEGER NOT NULL, " +
                        "eventId INTEGER NOT NULL, " +
                        "beginMillis INTEGER NOT NULL, " +
                        "phase TEXT NOT NULL DEFAULT 'LEGACY_ACTIVE', " +
                        "FOREIGN KEY(registrationId) REFERENCES registered_events(registrationId) " +
                        "ON UPDATE NO ACTION ON DELETE CASCADE)"
                )
                database.execSQL(
                    "CREATE UNIQUE INDEX index_legacy_alarm_migrations_calendarId_eventId_beginMillis " +
                        "ON legacy_alarm_migrations(calendarId,eventId,beginMillis)"
                )
                // This runs after the rebuild, so each migrated registration gets one legacy row
                // carrying its new registrationId, with phase left at the default 'LEGACY_ACTIVE'.
                database.execSQL(
                    "INSERT INTO legacy_alarm_migrations " +
                        "(registrationId,calendarId,eventId,beginMillis) " +
                        "SELECT registrationId,calendarId,eventId,beginMillis " +
                        "FROM registered_events"
                )
            }
        }

        /**
         * Steps 5 through 10 are separate Migration objects; they are exposed here so getInstance
         * can list the complete chain.
         */
        val MIGRATION_5_6: Migration = Migration5To6

        val MIGRATION_6_7: Migration = Migration6To7

        val MIGRATION_7_8: Migration = Migration7To8

        val MIGRATION_8_9: Migration = Migration8To9

        val MIGRATION_9_10: Migration = Migration9To10

        /**
         * Double-checked locking: the unlocked read is the fast path, and the second check inside
         * synchronized lets only one thread build. The application context keeps the singleton
         * from holding a short-lived context.
         */
        fun getInstance(context: Context): RegisteredEventDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    RegisteredEventDatabase::class.java,
                    "yobirin.db"
                ).addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10
                ).build().also { database ->
                    instance = database
                    // The widget observer is attached only by the call that actually builds the
                    // database, so it starts once per process.
                    NextEventWidgetUpdates.observe(context, database)
                }
            }
        }
    }
}
