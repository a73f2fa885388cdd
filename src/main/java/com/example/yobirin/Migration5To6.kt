/*
 * Upgrades the Room schema from version 5 to 6 by creating three alarm bookkeeping tables and
 * filling them from the existing legacy_alarm_migrations and registered_events tables. Tables and
 * indexes are created first, because every later statement writes into them. Cleanup and cutover
 * rows are then copied with plain SQL. Last, each registered event is read back through a cursor,
 * rebuilt as a RegisteredEvent and passed to InitialAlarmPlans.forEvent, and the plans it returns
 * become rows of alarm_reservation_plans. Copied rows take their state and flags from the column
 * defaults.
 */
package com.example.yobirin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration5To6 : Migration(5, 6) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Rows are keyed by the full four-column combination, so one registration can own several
        // cleanup rows; each copied row starts with state 'PENDING', invalidated 0 and a null
        // lastError.
        database.execSQL(
            "CREATE TABLE legacy_alarm_cleanup (" +
                "registrationId TEXT NOT NULL, " +
                "calendarId INTEGER NOT NULL, " +
                "eventId INTEGER NOT NULL, " +
                "beginMillis INTEGER NOT NULL, " +
                "state TEXT NOT NULL DEFAULT 'PENDING', " +
                "invalidated INTEGER NOT NULL DEFAULT 0, " +
                "lastError TEXT, " +
                "PRIMARY KEY(registrationId,calendarId,eventId,beginMillis))"
        )
        // Secondary index for lookups by calendar, event and start time that do not begin with the
        // registrationId prefix of the primary key.
        database.execSQL(
            "CREATE INDEX index_legacy_alarm_cleanup_calendarId_eventId_beginMillis " +
                "ON legacy_alarm_cleanup(calendarId,eventId,beginMillis)"
        )
        // One row per registration; lastError stays null until a failure is written.
        database.execSQL(
            "CREATE TABLE alarm_cutovers (" +
                "registrationId TEXT NOT NULL PRIMARY KEY, " +
                "state TEXT NOT NULL DEFAULT 'PENDING', " +
                "lastError TEXT)"
        )
        database.execSQL(
            "CREATE TABLE alarm_reservation_plans (" +
                "planId TEXT NOT NULL PRIMARY KEY, " +
                "registrationId TEXT NOT NULL, " +
                "reminderType TEXT NOT NULL, " +
                "scheduleRevision INTEGER NOT NULL, " +
                "triggerAtMillis INTEGER NOT NULL, " +
                "state TEXT NOT NULL DEFAULT 'PENDING', " +
                "deliveryClaimed INTEGER NOT NULL DEFAULT 0, " +
                "cancelRequested INTEGER NOT NULL DEFAULT 0, " +
                "lastError TEXT)"
        )
        // Unique across registration, reminder type, revision and trigger time, so inserting a
        // second plan with the same four values raises a constraint error and aborts the
        // migration.
        database.execSQL(
            "CREATE UNIQUE INDEX " +
                "index_alarm_reservation_plans_registrationId_reminderType_scheduleRevision_triggerAtMillis " +
                "ON alarm_reservation_plans(registrationId,reminderType,scheduleRevision,triggerAtMillis)"
        )

        database.execSQL(
            "INSERT INTO legacy_alarm_cleanup " +
                "(registrationId, calendarId, eventId, beginMillis) " +
                "SELECT registrationId, calendarId, eventId, beginMillis " +
                "FROM legacy_alarm_migrations"
        )
        // OR IGNORE skips any registered event whose four key values were already copied from
        // legacy_alarm_migrations, so each combination is stored once and the legacy row is the
        // one kept.
        database.execSQL(
            "INSERT OR IGNORE INTO legacy_alarm_cleanup " +
                "(registrationId, calendarId, eventId, beginMillis) " +
                "SELECT registrationId, calendarId, eventId, beginMillis " +
                "FROM registered_events"
        )
        // Every existing registration receives exactly one cutover row, starting in state
        // 'PENDING'.
        database.execSQL(
            "INSERT INTO alarm_cutovers (registrationId) " +
                "SELECT registrationId FROM registered_events"
        )

        database.query(
            "SELECT registrationId, calendarId, eventId, beginMillis, endMillis, title, " +
                "isAllDay, isEnabled, sortMillis, expiresAtMillis, soundEnabled, vibrationEnabled, " +
                "alarmProgress, snoozeAtMillis, dayBeforeEnabled, alarmEnabled, dayBeforeDelivered, " +
                "scheduleRevision FROM registered_events"
        ).use { cursor ->
            while (cursor.moveToNext()) {
                // Cursor indexes follow the SELECT list above, so adding or reordering a selected
                // column needs the same change here; integer flags read as true for any non-zero
                // value.
                val event = RegisteredEvent(
                    registrationId = cursor.getString(0),
                    calendarId = cursor.getLong(1),
                    eventId = cursor.getLong(2),
                    beginMillis = cursor.getLong(3),
                    endMillis = cursor.getLong(4),
                    title = cursor.getString(5),
                    isAllDay = cursor.getInt(6) != 0,
                    isEnabled = cursor.getInt(7) != 0,
                    sortMillis = cursor.getLong(8),
                    expiresAtMillis = cursor.getLong(9),
                    soundEnabled = cursor.getInt(10) != 0,
                    vibrationEnabled = cursor.getInt(11) != 0,
                    alarmProgress = cursor.getString(12),
                    snoozeAtMillis = cursor.getLong(13),
                    dayBeforeEnabled = cursor.getInt(14) != 0,
                    alarmEnabled = cursor.getInt(15) != 0,
                    dayBeforeDelivered = cursor.getInt(16) != 0,
                    scheduleRevision = cursor.getLong(17)
                )
                // Each plan row takes the defaults state 'PENDING', deliveryClaimed 0 and
                // cancelRequested 0; values are bound as arguments rather than concatenated into
                // the SQL.
                InitialAlarmPlans.forEvent(event).forEach { plan ->
                    database.execSQL(
                        "INSERT INTO alarm_reservation_plans " +
                            "(planId, registrationId, reminderType, scheduleRevision, triggerAtMillis) " +
                            "VALUES (?, ?, ?, ?, ?)",
                        arrayOf<Any>(
                            plan.planId,
                            plan.registrationId,
                            plan.reminderType,
                            plan.scheduleRevision,
                            plan.triggerAtMillis
                        )
                    )
                }
            }
        }
    }
}
