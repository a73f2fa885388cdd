/*
 * Upgrades the schema from version 6 to 7. It adds a single-row calendar follow settings table,
 * seeded with its only row, and a per-registration reconciliation table that is backfilled from
 * registered_events.
 */
package com.example.yobirin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration6To7 : Migration(6, 7) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Holds one settings row with id 0; enabled and generation default to 0.
        db.execSQL(
            "CREATE TABLE calendar_follow_settings (" +
                "id INTEGER NOT NULL PRIMARY KEY, " +
                "enabled INTEGER NOT NULL DEFAULT 0, " +
                "generation INTEGER NOT NULL DEFAULT 0)"
        )
        // Seeds the only row as disabled with generation 0, so readers can expect id 0 to be
        // present.
        db.execSQL(
            "INSERT INTO calendar_follow_settings (id,enabled,generation) " +
                "VALUES (0,0,0)"
        )
        // Defaults mark a new row as deferred with an unresolved identity that has not been
        // captured; when foreign keys are enforced, deleting the registered event deletes its row.
        db.execSQL(
            "CREATE TABLE calendar_reconciliations (" +
                "registrationId TEXT NOT NULL PRIMARY KEY, " +
                "scheduleRevision INTEGER NOT NULL, " +
                "settingsGeneration INTEGER NOT NULL DEFAULT 0, " +
                "identityState TEXT NOT NULL DEFAULT 'UNRESOLVED', " +
                "status TEXT NOT NULL DEFAULT 'DEFERRED', " +
                "deferredReason TEXT NOT NULL DEFAULT 'IDENTITY_NOT_CAPTURED', " +
                "lastAttemptMillis INTEGER, " +
                "lastSuccessMillis INTEGER, " +
                "accountName TEXT, " +
                "accountType TEXT, " +
                "calendarSyncId TEXT, " +
                "observedEventId INTEGER, " +
                "sourceUid TEXT, " +
                "sourceSyncId TEXT, " +
                "originalSyncId TEXT, " +
                "originalId INTEGER, " +
                "originalInstanceTime INTEGER, " +
                "originalAllDay INTEGER, " +
                "FOREIGN KEY(registrationId) REFERENCES registered_events(registrationId) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE)"
        )
        // Copies each registration's current scheduleRevision; every other column takes its
        // default or stays null.
        db.execSQL(
            "INSERT INTO calendar_reconciliations (registrationId,scheduleRevision) " +
                "SELECT registrationId,scheduleRevision FROM registered_events"
        )
    }
}
