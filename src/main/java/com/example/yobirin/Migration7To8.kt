/*
 * Upgrades the schema from version 7 to 8 by adding one table of captured calendar baselines per
 * registration. Nothing is backfilled, so existing registrations start with no baseline row.
 */
package com.example.yobirin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration7To8 : Migration(7, 8) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Snapshot, source, evidence and reason columns are required on insert, while the account
        // and origin fields may be null; status defaults to 'DEFERRED'. When foreign keys are
        // enforced, deleting the registered event removes its baseline row.
        db.execSQL(
            "CREATE TABLE calendar_registration_baselines (" +
                "registrationId TEXT NOT NULL PRIMARY KEY, " +
                "calendarId INTEGER NOT NULL, " +
                "eventId INTEGER NOT NULL, " +
                "capturedAtMillis INTEGER NOT NULL, " +
                "snapshotTitle TEXT NOT NULL, " +
                "snapshotBeginMillis INTEGER NOT NULL, " +
                "snapshotEndMillis INTEGER NOT NULL, " +
                "snapshotAllDay INTEGER NOT NULL, " +
                "sourceKind TEXT NOT NULL, " +
                "evidenceLevel TEXT NOT NULL, " +
                "reason TEXT NOT NULL, " +
                "accountName TEXT, " +
                "accountType TEXT, " +
                "calendarSyncId TEXT, " +
                "sourceUid TEXT, " +
                "sourceSyncId TEXT, " +
                "originalSyncId TEXT, " +
                "originalId INTEGER, " +
                "originalInstanceTime INTEGER, " +
                "originalAllDay INTEGER, " +
                "status TEXT NOT NULL DEFAULT 'DEFERRED', " +
                "FOREIGN KEY(registrationId) REFERENCES registered_events(registrationId) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE)"
        )
    }
}
