/*
 * Upgrades the schema from version 8 to 9 by creating three empty tables: follow heads per
 * registration, scope sessions per calendar and update jobs per registration. No rows are copied,
 * and only the follow heads table references registered_events.
 */
package com.example.yobirin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration8To9 : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Stores one head per registration, holding a content version, the snapshot fields and a
        // baseline fingerprint; every column is required and the row cascades away with its
        // registration.
        db.execSQL(
            "CREATE TABLE calendar_follow_heads (" +
                "registrationId TEXT NOT NULL PRIMARY KEY, " +
                "contentVersion INTEGER NOT NULL, " +
                "snapshotTitle TEXT NOT NULL, " +
                "snapshotBeginMillis INTEGER NOT NULL, " +
                "snapshotEndMillis INTEGER NOT NULL, " +
                "snapshotAllDay INTEGER NOT NULL, " +
                "baselineCapturedAtMillis INTEGER NOT NULL, " +
                "baselineFingerprint TEXT NOT NULL, " +
                "FOREIGN KEY(registrationId) REFERENCES registered_events(registrationId) " +
                "ON UPDATE NO ACTION ON DELETE CASCADE)"
        )
        // Keyed by calendarId, so each calendar has at most one session row, carrying its epoch
        // and state.
        db.execSQL(
            "CREATE TABLE calendar_scope_sessions (" +
                "calendarId INTEGER NOT NULL PRIMARY KEY, " +
                "epoch INTEGER NOT NULL, state TEXT NOT NULL, " +
                "approvedProfileVersion TEXT, invalidationReason TEXT)"
        )
        // Expected columns record the versions, generations, epoch and fingerprints a job was
        // built against, and the planned columns record the revision and content version it will
        // produce. No foreign key is declared, so a job row stays when its registration is
        // deleted.
        db.execSQL(
            "CREATE TABLE calendar_update_jobs (" +
                "updateId TEXT NOT NULL PRIMARY KEY, registrationId TEXT NOT NULL, " +
                "calendarId INTEGER NOT NULL, " +
                "expectedContentVersion INTEGER NOT NULL, " +
                "expectedScheduleRevision INTEGER NOT NULL, " +
                "expectedSettingsGeneration INTEGER NOT NULL, " +
                "expectedScopeEpoch INTEGER NOT NULL, " +
                "expectedRegistrationFingerprint TEXT NOT NULL, " +
                "expectedBaselineFingerprint TEXT NOT NULL, " +
                "targetTitle TEXT NOT NULL, targetBeginMillis INTEGER NOT NULL, " +
                "targetEndMillis INTEGER NOT NULL, " +
                "plannedScheduleRevision INTEGER NOT NULL, " +
                "plannedContentVersion INTEGER NOT NULL, " +
                "state TEXT NOT NULL, reason TEXT, " +
                "createdAtMillis INTEGER NOT NULL)"
        )
        // At most one job per registration; a second insert for the same registrationId raises a
        // constraint error.
        db.execSQL(
            "CREATE UNIQUE INDEX " +
                "index_calendar_update_jobs_registrationId " +
                "ON calendar_update_jobs(registrationId)"
        )
    }
}
