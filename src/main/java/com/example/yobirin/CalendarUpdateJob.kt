/*
 * One planned update to a registration: the content version, revisions, settings generation, scope
 * epoch and fingerprints it expected when prepared, and the title, times and revisions it plans to
 * write. state and reason change through the DAO's conditional updates.
 */
package com.example.yobirin

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The state index backs the DAO's state-filtered selects and updates.
 */
@Entity(tableName = "calendar_update_jobs", indices = [Index("state"), Index("registrationId")])
data class CalendarUpdateJob(
    @PrimaryKey val updateId: String,
    val registrationId: String,
    val calendarId: Long,
    val expectedContentVersion: Long,
    val expectedScheduleRevision: Long,
    val expectedSettingsGeneration: Long,
    val expectedScopeEpoch: Long,
    val expectedRegistrationFingerprint: String,
    val expectedBaselineFingerprint: String,
    val targetTitle: String,
    val targetBeginMillis: Long,
    val targetEndMillis: Long,
    val plannedScheduleRevision: Long,
    val plannedContentVersion: Long,
    val state: String,
    val reason: String?,
    val createdAtMillis: Long,
)
