/*
 * Upgrades the schema from version 9 to 10 by adding calendar auto-consent, follow request and
 * stable observation tables, then seeding the consent row. The tables are created only if absent,
 * and none of their columns has a default.
 */
package com.example.yobirin

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object Migration9To10 : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Single-row consent state; every column must be supplied on insert.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS calendar_auto_consent (" +
                "id INTEGER NOT NULL PRIMARY KEY, enabled INTEGER NOT NULL, " +
                "generation INTEGER NOT NULL, " +
                "followGeneration INTEGER NOT NULL)"
        )
        // No row is seeded here, so readers of this table must handle it being empty.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS calendar_follow_requests (" +
                "id INTEGER NOT NULL PRIMARY KEY, requested INTEGER NOT NULL, " +
                "processed INTEGER NOT NULL, active INTEGER NOT NULL, " +
                "cursor TEXT NOT NULL, " +
                "consentGeneration INTEGER NOT NULL, " +
                "followGeneration INTEGER NOT NULL, " +
                "lastAttemptMillis INTEGER NOT NULL, " +
                "lastCompletedMillis INTEGER NOT NULL, " +
                "reason TEXT)"
        )
        // One observation per registration; scopeEpoch and candidateFingerprint may be null, and
        // the row cascades away with its registered event.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS calendar_stable_observations (" +
                "registrationId TEXT NOT NULL PRIMARY KEY, " +
                "consentGeneration INTEGER NOT NULL, " +
                "followGeneration INTEGER NOT NULL, " +
                "registrationFingerprint TEXT NOT NULL, " +
                "scopeEpoch INTEGER, candidateFingerprint TEXT, " +
                "firstSeenMillis INTEGER NOT NULL, " +
                "lastSeenMillis INTEGER NOT NULL, " +
                "status TEXT NOT NULL, reason TEXT, " +
                "stable INTEGER NOT NULL, " +
                "FOREIGN KEY(registrationId) REFERENCES registered_events" +
                "(registrationId) ON UPDATE NO ACTION ON DELETE CASCADE)"
        )
        // Seeds id 0 as disabled with generation 0 and followGeneration -1.
        db.execSQL(
            "INSERT INTO calendar_auto_consent " +
                "(id,enabled,generation,followGeneration) VALUES (0,0,0,-1)"
        )
    }
}
